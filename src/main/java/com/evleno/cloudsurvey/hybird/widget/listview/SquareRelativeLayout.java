/*
 * A RelativeLayout that measures its height with the same constraint as its width, ignoring the
 * height its parent offers.
 */
package com.evleno.cloudsurvey.hybird.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 1:1 比例的相对布局
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both axes, so an exact 300px width also gives an exact
        // 300px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // 高度和宽度一样
    }

}
