/*
 * Reads a content Uri twice: once for the image bounds only, then again to decode at a
 * power-of-two sample size.
 */
package com.galsarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class UriBitmapLoader {

    /**
     * Decodes a picked picture, halving it until its longer side fits 2048 px; null when it cannot
     * be read.
     */
    public static Bitmap loadBitmap(Uri uri, Context context) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // A 5000x3000 image: 5000 and 2500 exceed 2048 but 1250 does not, so inSampleSize is 4
            // and about 1250x750 is decoded.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
