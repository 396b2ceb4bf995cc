/*
 * Helpers for images: building file URIs for sharing, picking a building-type icon for an
 * ImageView, and encoding a Bitmap as PNG bytes. setTypeIcon reads the ordered list of type codes
 * from ResponseParser. It picks the drawable by the code's position in that list, not by the
 * code's value.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ImageUtils {

    /** get uri of a file by file provider**/
    public static Uri getFileUri(Context ctx, File file) {
        // The authority is the package name plus ".fileProvider". FileProvider.getUriForFile
        // throws IllegalArgumentException unless a provider with exactly that authority is
        // declared.
        final String authority = ctx.getApplicationContext().getPackageName() + ".fileProvider";

        return getUriForFile(ctx, authority, file);
    }

    public static Uri getUriForFile(final Context ctx, final String authority, final File file) {
        Uri result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = FileProvider.getUriForFile(ctx, authority, file);
        } else {
            result = Uri.fromFile(file);
        }

        return result;
    }

    public static void setTypeIcon(Context context, int productCode, ImageView imageview) {
        // 通过productCode获取相应建筑物的属性值
        ArrayList<Integer> typeCodes = ResponseParser.getTypeCodes(context);
        // A linear search: i ends at the matching position, or at typeCodes.size() when the code
        // is absent.
        int i = 0;
        for (; i < typeCodes.size(); i++) {
            if (productCode == typeCodes.get(i)) {
                break;
            }
        }
        // 未找到时使用第一个图标
        if (i >= typeCodes.size()) {
            i = 0;
        }

        // Positions map to icons in list order; for example, a code at position 2 shows
        // business_img_icon. A position above 12 matches no case and leaves the ImageView's
        // current image unchanged.
        switch (i) {
            case 0:
                imageview.setImageResource(R.drawable.residential_img_icon);
                break;
            case 1:
                imageview.setImageResource(R.drawable.office_img_icon);
                break;
            case 2:
                imageview.setImageResource(R.drawable.business_img_icon);
                break;
            case 3:
                imageview.setImageResource(R.drawable.industry_img_icon);
                break;
            case 4:
                imageview.setImageResource(R.drawable.land_img_icon);
                break;
            case 5:
                imageview.setImageResource(R.drawable.assets_img_icon);
                break;
            case 6:
                imageview.setImageResource(R.drawable.other_img_icon);
                break;
            case 7:
                imageview.setImageResource(R.drawable.device_img_icon);
                break;
            case 8:
                imageview.setImageResource(R.drawable.building_img_icon);
                break;
            case 9:
                imageview.setImageResource(R.drawable.gytd);
                break;
            case 10:
                imageview.setImageResource(R.drawable.sytd);
                break;
            case 11:
                imageview.setImageResource(R.drawable.zzdt);
                break;
            case 12:
                imageview.setImageResource(R.drawable.szly);
                break;
        }

    }

    public static byte[] bitmapToBytes(Bitmap bitmap, boolean isBitmapRecycleAfterConvert) {
        byte[] b2 = null;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The pixels are already in the stream at this point, so recycling does not change the
        // result. A caller that passes true must not use the bitmap afterwards.
        if (isBitmapRecycleAfterConvert) {
            bitmap.recycle();
        }
        b2 = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return b2;
    }
}
