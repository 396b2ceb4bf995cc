/*
 * Relative layout that passes its width measure spec for both dimensions.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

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

	// Height follows the width spec to keep the layout square
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, an exact width spec of 300 px also gives an exact height spec of 300 px.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
