// Stand-in for SlidingMenu (jeremyfeinstein): the content view slides right to show the menu (behind)
// view on its left, leaving behindOffset of the content in sight; toggle/showContent or a horizontal
// drag (anywhere with TOUCHMODE_FULLSCREEN, else from the left edge) opens and closes it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0, TOUCHMODE_FULLSCREEN = 1;
    private View behind, content;
    private int mode = LEFT, touchModeAbove, behindOffset;
    private float fadeDegree, scrollScale, downX;
    private boolean slidingEnabled = true, open, dragging;
    private OnOpenListener openListener;

    public SlidingMenu(Context context) {
        super(context);
    }

    public interface OnOpenListener {
        void onOpen();
    }

    /**
     * The mode is stored but never read, so the menu always opens on the left, while the library
     * also puts it on the right for its other modes.
     */
    public void setMode(int mode) { this.mode = mode; }
    public void setSlidingEnabled(boolean enabled) { slidingEnabled = enabled; }
    public void setTouchModeAbove(int mode) { touchModeAbove = mode; }
    public void setBehindOffsetRes(int resId) { behindOffset = getResources().getDimensionPixelSize(resId); requestLayout(); }
    public void setFadeDegree(float degree) { fadeDegree = degree; }
    public void setBehindScrollScale(float scale) { scrollScale = scale; }
    public void setOnOpenListener(OnOpenListener listener) { openListener = listener; }

    public void showContent() { show(false); }

    public void toggle() { show(!open); }

    /** The behind view, set by SlidingFragmentActivity.setBehindContentView. */
    public void setMenu(View view) {
        if (behind != null) removeView(behind);
        behind = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        place();
    }

    /** The content (above) view, moved here from the activity's content frame. */
    public void setContent(View view) {
        if (content != null) removeView(content);
        content = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        place();
    }

    /**
     * Opening and closing jump straight to the end position here, whereas the library's toggle()
     * and showContent() animate the slide.
     */
    private void show(boolean open) {
        boolean opening = open && !this.open;
        this.open = open;
        place();
        if (opening && openListener != null) openListener.onOpen();
    }

    private void place() {
        int width = Math.max(0, getWidth() - behindOffset);
        if (content != null) content.setTranslationX(open ? width : 0);
        if (behind != null) {
            behind.setVisibility(open ? VISIBLE : INVISIBLE);
            behind.setTranslationX(open ? 0 : -width * scrollScale);
            behind.setAlpha(open ? 1 : 1 - fadeDegree);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (behind != null) behind.getLayoutParams().width = Math.max(0, MeasureSpec.getSize(widthSpec) - behindOffset);
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        place();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (!slidingEnabled) return false;
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            dragging = open || touchModeAbove == TOUCHMODE_FULLSCREEN || downX < getWidth() / 10f;
            return false;
        }
        return dragging && e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (slidingEnabled && dragging && e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            show(e.getX() > downX);
            dragging = false;
        }
        return true;
    }
}
