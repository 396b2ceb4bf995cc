/*
 * Inherits the app-wide string helpers and adds encodeBitmap, which compresses into memory. The
 * JPEG drops any alpha channel, and the Base64 text is about four thirds the JPEG's size.
 */
package com.galsarel.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * isEmpty comes from the app's StringUtils; encodeBitmap is the OCR upload's image encoding.
 */
public class StringUtils extends com.evleno.cloudsurvey.hybird.utils.StringUtils {

    /**
     * JPEG at quality 90, Base64 without line breaks.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
