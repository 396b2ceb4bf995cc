/*
 * GridView that takes the full height of its content when measured. onMeasure replaces the height
 * spec with AT_MOST Integer.MAX_VALUE >> 2, a size that fits in MeasureSpec's size bits. All rows
 * are therefore measured, so the grid can sit inside a list row without scrolling.
 */
package com.galsarel.city;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FxtMyGridView extends GridView {

    public FxtMyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxtMyGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
