/*
 * Converts dp to pixels and rounds by adding 0.5 before truncating: 1 dp at density 1.5 gives 2.
 */
package com.evleno.cloudsurvey.hybird.utils.dialog;

import android.content.Context;

public class DensityUtils {

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
