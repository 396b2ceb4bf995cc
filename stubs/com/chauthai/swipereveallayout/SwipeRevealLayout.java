// Stand-in for SwipeRevealLayout (chauthai): of its two children the first (secondary) view sits at the
// right edge under the second (main) view; a left swipe slides the main view left to reveal it, a right
// swipe or close() slides it back.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    ViewBinderHelper helper;
    String key;
    private boolean opened;
    private float downX;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The animation flag is ignored here and the main view jumps shut at once, whereas the
     * library's close(true) slides it closed.
     */
    public void close(boolean animation) { setOpened(false); }

    void setOpened(boolean opened) {
        this.opened = opened;
        place();
        if (helper != null) helper.stateChanged(this, opened);
    }

    private void place() {
        if (getChildCount() < 2) return;
        View secondary = getChildAt(0);
        getChildAt(1).setTranslationX(opened ? -secondary.getWidth() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() < 2) return;
        View secondary = getChildAt(0);
        secondary.layout(getWidth() - secondary.getMeasuredWidth(), secondary.getTop(), getWidth(), secondary.getBottom());
        place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downX = e.getX();
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && swiped(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downX = e.getX();
        else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && swiped(e)) setOpened(e.getX() < downX);
        return true;
    }

    private boolean swiped(MotionEvent e) {
        return Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
}
