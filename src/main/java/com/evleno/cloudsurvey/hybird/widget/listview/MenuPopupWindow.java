/*
 * Builds a full-width popup menu shown at the bottom of the screen, from an inflated layout with
 * six label buttons and a cancel button. The constructor stores the labels and listener, inflates
 * the layout and wires cancel to dismiss. It then runs setupButtons, which shows one button per
 * label up to six and hides the rest, and configureWindow, which sets size, focus, animation,
 * background and tap-above-to-close. The view, button, label and count fields are static, so
 * building a second popup replaces what every instance refers to, including the view
 * setButtonTextColor searches.
 */
package com.evleno.cloudsurvey.hybird.widget.listview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.evleno.cloudsurvey.hybird.R;

public class MenuPopupWindow extends PopupWindow {

    /**
     * Static and overwritten by each constructor, so it always points to the most recently
     * inflated layout.
     */
    public static View popupView;
    /**
     * Number of label buttons to show: the label count, clamped to 0..6 in setupButtons.
     */
    public static int buttonCount;
    public static Button firstButton;
    public static Button secondButton;
    public static Button thirdButton;
    public static Button fourthButton;
    public static Button fifthButton;
    public static Button sixthButton;
    public static Button cancelButton;
    public static String[] labels;
    public View.OnClickListener clickListener;

    public MenuPopupWindow(Context context,
                           View.OnClickListener clickListener, String[] labels) {
        super(context);
        MenuPopupWindow.labels = labels;
        this.clickListener = clickListener;
        // Null or empty labels give 0, leaving only the cancel button visible.
        if (labels == null || labels.length <= 0) {
            buttonCount = 0;
        } else {
            buttonCount = labels.length;
        }
        LayoutInflater newInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = newInflater.inflate(R.layout.popupwindow_menu_button_layout,
                null);
        // Cancel only closes the window; clickListener is not called for it.
        cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Order matters: setupButtons needs popupView and clickListener already set, and
        // configureWindow installs popupView as the content.
        setupButtons();
        configureWindow();
    }

    private void setupButtons() {
        firstButton = (Button) popupView.findViewById(R.id.btn_1);
        secondButton = (Button) popupView.findViewById(R.id.btn_2);
        thirdButton = (Button) popupView.findViewById(R.id.btn_3);
        fourthButton = (Button) popupView.findViewById(R.id.btn_4);
        fifthButton = (Button) popupView.findViewById(R.id.btn_5);
        sixthButton = (Button) popupView.findViewById(R.id.btn_6);
        // All six buttons, hidden ones included, share the caller's listener, which must tell them
        // apart from the view it receives.
        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        fifthButton.setOnClickListener(clickListener);
        sixthButton.setOnClickListener(clickListener);
        // Extra labels are dropped: 8 labels give buttonCount 6, so labels[6] and labels[7] are
        // never shown.
        if (buttonCount > 6) {
            buttonCount = 6;
        } else if (buttonCount < 1) {
            buttonCount = 0;
        }
        // Each case shows btn_1 to btn_n with labels[0] to labels[n-1] and sets the rest to GONE
        // so they take no space; with 3 labels, btn_1 to btn_3 show and btn_4 to btn_6 are gone.
        switch (buttonCount) {
            case 0:
                firstButton.setVisibility(View.GONE);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);
                fifthButton.setVisibility(View.GONE);
                sixthButton.setVisibility(View.GONE);
                break;
            case 1:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(labels[0]);
                secondButton.setVisibility(View.GONE);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);
                fifthButton.setVisibility(View.GONE);
                sixthButton.setVisibility(View.GONE);
                break;
            case 2:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(labels[0]);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(labels[1]);
                thirdButton.setVisibility(View.GONE);
                fourthButton.setVisibility(View.GONE);
                fifthButton.setVisibility(View.GONE);
                sixthButton.setVisibility(View.GONE);
                break;
            case 3:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(labels[0]);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(labels[1]);
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(labels[2]);
                fourthButton.setVisibility(View.GONE);
                fifthButton.setVisibility(View.GONE);
                sixthButton.setVisibility(View.GONE);
                break;
            case 4:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(labels[0]);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(labels[1]);
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(labels[2]);
                fourthButton.setVisibility(View.VISIBLE);
                fourthButton.setText(labels[3]);
                fifthButton.setVisibility(View.GONE);
                sixthButton.setVisibility(View.GONE);
                break;
            case 5:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(labels[0]);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(labels[1]);
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(labels[2]);
                fourthButton.setVisibility(View.VISIBLE);
                fourthButton.setText(labels[3]);
                fifthButton.setVisibility(View.VISIBLE);
                fifthButton.setText(labels[4]);
                sixthButton.setVisibility(View.GONE);
                break;
            case 6:
                firstButton.setVisibility(View.VISIBLE);
                firstButton.setText(labels[0]);
                secondButton.setVisibility(View.VISIBLE);
                secondButton.setText(labels[1]);
                thirdButton.setVisibility(View.VISIBLE);
                thirdButton.setText(labels[2]);
                fourthButton.setVisibility(View.VISIBLE);
                fourthButton.setText(labels[3]);
                fifthButton.setVisibility(View.VISIBLE);
                fifthButton.setText(labels[4]);
                sixthButton.setVisibility(View.VISIBLE);
                sixthButton.setText(labels[5]);
                break;
        }
    }

    private void configureWindow() {
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes input focus from the window beneath while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // 半透明黑色背景
        ColorDrawable black = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(black);
        // 点击弹出区域以上的位置时关闭
        popupView.setOnTouchListener((v, event) -> {
            // pop_layout's top, in popupView's coordinates, is where the menu panel starts. A
            // release above it closes the popup: with a top of 400, lifting at y 250 dismisses it,
            // while lifting at 500 keeps it open.
            int height = popupView.findViewById(R.id.pop_layout).getTop();
            int y = (int) event.getY();
            // Only ACTION_UP is checked, so the popup closes when the finger lifts, not on press.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            // Returning true consumes every touch that reaches this listener, so it does not pass
            // further.
            return true;
        });
    }

    public void dismissPopup() {
        dismiss();
    }

    /**
     * resourceId is a view id searched within popupView, and button is the color value handed to
     * setTextColor.
     */
    public void setButtonTextColor(int resourceId, int button) {
        Button btn = (Button) popupView.findViewById(resourceId);
        btn.setTextColor(button);
        btn.invalidate();
    }

    /**
     * Anchors the popup to the bottom edge, centred horizontally with no offset; v only supplies
     * the window to attach to.
     */
    public void showAtBottom(View v) {
        this.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
