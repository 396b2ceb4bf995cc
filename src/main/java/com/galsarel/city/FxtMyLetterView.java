/*
 * Vertical index bar. onDraw splits the view's height into equal slots for the 24 labels and
 * centres each label in its slot. onTouchEvent maps the touch's y position to a slot. On press or
 * move into a new slot, it reports the label to the listener, records the slot and shows it in the
 * optional tip view. On release it clears the selection and hides the tip. pressed drives a
 * translucent dark background while a finger is down.
 */
package com.galsarel.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class FxtMyLetterView extends View {

    // 无点击时要显示的状态，也就是几个字母，多语言的字母不一样，因此可以设一个数组
    private String[] letters = new String[]{"定位", "开通", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
            "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z"};
    // 点击之后背景色
    private boolean pressed = false;
    // 当前选中的位置
    private int selectedIndex = -1;
    // 点击之后文字的监听器
    private LetterSelectListener listener;
    // 画笔
    private Paint paint;
    // 弹出文字的view，在点击之前不可见，点击时才可见
    private TextView tipView;

    public FxtMyLetterView(Context context) {
        super(context);
        initPaint();
    }

    public FxtMyLetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FxtMyLetterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Paint text size is in pixels, so the labels do not scale with screen density.
        paint.setTextSize(26);
        paint.setColor(Color.parseColor("#8c8c8c"));
    }

    public void setTipView(TextView tipView) {
        this.tipView = tipView;
    }

    public void setListener(LetterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            // 按下时整个背景的颜色
            canvas.drawColor(Color.parseColor("#40000000"));
        }
        // Integer division happens before the conversion to float. For example, a height of 500
        // gives slots of 20, and the last 20 pixels stay empty.
        float letterHeight = getHeight() / letters.length;
        int w = getWidth();
        for (int i = 0; i < letters.length; i++) {
            String text = letters[i];
            float x = w / 2 - paint.measureText(text) / 2.0f;
            // The y value is the text baseline, placed at the bottom edge of slot i, which spans
            // i*h to (i+1)*h.
            float y = i * letterHeight + letterHeight;
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        final float y = event.getY();
        int length = letters.length;
        // Example: with a height of 480, y = 100 gives 100/480*24 = 5, which is "D".
        final int index = (int) (y / getHeight() * length);
        final int lastIndex = selectedIndex;
        switch (action) {
            // An index outside 0..23, from dragging above or below the view, reports nothing but
            // still redraws.
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                if (lastIndex != index && listener != null) {
                    if (index < letters.length && index >= 0) {
                        listener.onLetterSelected(letters[index]);
                        selectedIndex = index;
                        if (tipView != null) {
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(letters[index]);
                        }
                    }
                    invalidate();
                }
                break;
            // Resetting selectedIndex to -1 makes the next press report its label even if it is
            // the same one as before.
            case MotionEvent.ACTION_UP:
                pressed = false;
                selectedIndex = -1;
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                if (lastIndex != index && listener != null) {
                    // Unlike ACTION_MOVE, index 0 is excluded here, so pressing on the first label
                    // reports nothing until a move event arrives.
                    if (index < letters.length && index > 0) {
                        listener.onLetterSelected(letters[index]);
                        selectedIndex = index;
                        if (tipView != null) {
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(letters[index]);
                        }
                    }
                    invalidate();
                }
                break;
        }
        // Returning true consumes the down event, which is what makes the view receive the move
        // and up events that follow.
        return true;
    }
}
