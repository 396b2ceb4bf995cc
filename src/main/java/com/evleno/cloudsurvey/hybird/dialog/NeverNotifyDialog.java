/*
 * Shows a dialog sized to 80% of the display width, with a title, a message, confirm and cancel
 * buttons, and a checkbox that lets the user opt out of a repeated notice. The checkbox listener
 * keeps neverNotify in step with the box. Either button stores that flag under noticeKey in the
 * default preferences when a key is given, passes the flag to the matching callback, and then
 * dismisses the dialog. onCreate sets the content view and window size before initViews looks up
 * and wires the views. Each listener builds a join point and hands it to an analytics aspect in a
 * finally block.
 */
package com.evleno.cloudsurvey.hybird.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.PreferencesManager;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class NeverNotifyDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives the checkbox state when a button closes the dialog; true means the box was ticked.
     */
    public interface NeverNotifyCallback {
        void onResult(boolean neverNotify);
    }

    /**
     * Filled once by initStaticParts from the static block, so they are set before any listener
     * can build a join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;
    private static JoinPoint.StaticPart onCheckedChangedStaticPart = null;
    /**
     * Changes only through the checkbox listener, so a box that is never touched reports false.
     */
    private boolean neverNotify = false;
    /**
     * When null or empty, nothing is written to preferences, but the callbacks still run.
     */
    private String noticeKey;
    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    /**
     * Either callback may be null; onClick checks each one before calling it.
     */
    private NeverNotifyCallback confirmListener;
    private NeverNotifyCallback cancelListener;

    static {
        initStaticParts();
    }

    public NeverNotifyDialog(Context context, String title, String message, String confirm, String cancel, String noticeKey, NeverNotifyCallback confirmListener, NeverNotifyCallback cancelListener) {
        super(context, R.style.dialog);
        this.title = title;
        this.message = message;
        this.confirmText = confirm;
        this.cancelText = cancel;
        this.noticeKey = noticeKey;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * Must run after setContentView, because findViewById searches the dialog's content; onCreate
     * calls it last.
     */
    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.never_notify_dialog_title);
        TextView messageText = (TextView) findViewById(R.id.never_notify_dialog_message);
        TextView confirmText = (TextView) findViewById(R.id.never_notify_dialog_confirm);
        TextView cancelText = (TextView) findViewById(R.id.never_notify_dialog_cancle);
        CheckBox neverNotifyCheckBox = (CheckBox) findViewById(R.id.never_notify_dialog_check);
        // A null or empty title or button label leaves the text that the layout already has.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if (!TextUtils.isEmpty(this.confirmText)) {
            confirmText.setText(this.confirmText);
        }

        if (!TextUtils.isEmpty(this.cancelText)) {
            cancelText.setText(this.cancelText);
        }
        // The message is set even when empty, so the layout's own message text is always replaced.
        messageText.setText(message);
        neverNotifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The join point records the anonymous listener as the target, along with the
                // boxed checked state, for the checkbox aspect.
                JoinPoint joinPoint = Factory.makeJP(onCheckedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
                try {
                    neverNotify = isChecked;
                } finally {
                    // The aspect call is in finally, so the event is reported even if the body
                    // throws.
                    CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(joinPoint);
                }
            }
        });
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    // Join point descriptions used by the analytics aspects
    private static void initStaticParts() {
        Factory factory = new Factory("NeverNotifyDialog.java", NeverNotifyDialog.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.evleno.cloudsurvey.hybird.dialog.NeverNotifyDialog", "android.view.View", "v",
                "", "void"), 105);
        onCheckedChangedStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCheckedChanged", "com.evleno.cloudsurvey.hybird.dialog.NeverNotifyDialog$1",
                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 96);
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        try {
            // Both buttons save and report the same flag; only the callback differs. A click on
            // any other view only reaches the aspect call.
            switch (v.getId()) {
                case R.id.never_notify_dialog_confirm:
                    if (!TextUtils.isEmpty(noticeKey)) {
                        PreferencesManager.getDefault().setBoolean(noticeKey, neverNotify);
                    }
                    if (this.confirmListener != null) {
                        this.confirmListener.onResult(neverNotify);
                    }
                    // Dismissal comes after the callback, so the callback runs while the dialog is
                    // still showing.
                    this.dismiss();
                    break;
                case R.id.never_notify_dialog_cancle:
                    if (!TextUtils.isEmpty(noticeKey)) {
                        PreferencesManager.getDefault().setBoolean(noticeKey, neverNotify);
                    }
                    if (this.cancelListener != null) {
                        this.cancelListener.onResult(neverNotify);
                    }
                    this.dismiss();
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_never_notify);
        // A touch outside closes the dialog without going through onClick, so no flag is stored
        // and no callback runs.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // The width is truncated to an int; for example, a 1080-pixel-wide display gives 864.
        p.width = (int) (d.getWidth() * 0.8);
        window.setAttributes(p);
        initViews();
    }
}
