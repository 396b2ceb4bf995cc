/*
 * Opens a named file from the app's assets and decodes it into a BitmapDrawable, returning null
 * when the asset cannot be opened.
 */
package com.galsarel.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public class AssetDrawableLoader {

	public static Drawable loadAssetDrawable(Context context, String name) {
		Drawable d = null;
		try {
			InputStream is = context.getAssets().open(name);
			d = new BitmapDrawable( BitmapFactory.decodeStream(is));
		} catch (IOException e) {
		}
		return d;
	}
}
