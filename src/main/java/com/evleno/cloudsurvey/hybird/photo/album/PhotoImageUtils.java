/*
 * Prepares a photo file for saving. It decodes the file at a reduced sample size chosen from its
 * dimensions, turns it upright from its EXIF orientation, shrinks it to the screen width,
 * optionally stamps the current time on it and writes it as JPEG to a target path. saveImage is
 * the entry point: it creates the target file and its folders, opens a stream and hands off to
 * compressAndSaveBitmap, which runs decodeSampledBitmap and then compressAndWrite. rotateBitmap,
 * scaleBitmap and addTimestampWatermark may recycle the bitmap passed in, so callers should use
 * only the returned bitmap.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.evleno.cloudsurvey.hybird.utils.PrefsStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoImageUtils
{

    /**
     * 根据图片的宽高计算采样率
     * @param srcWidth
     * @param srcHeight
     * @return 采样率
     */
    private static int calculateSampleSize(int srcWidth,
                                           int srcHeight)
    {
        // Odd dimensions are rounded up to even before the ratio is taken; for example, 3001
        // becomes 3002.
        srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
        srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
        int longSide = Math.max(srcWidth, srcHeight);
        int shortSide = Math.min(srcWidth, srcHeight);

        // scale is the short side over the long side. 0.5625 equals 9/16, so the first branch
        // covers shapes from square down to just wider than 16:9.
        float scale = ((float) shortSide / longSide);
        int inSampleSize = 1;
        int sampleSize = 1;
        if (scale <= 1 && scale > 0.5625)
        {
            // Example: 4000x3000 gives scale 0.75 and long side 4000, so the sample size is 2.
            // 800x600 reaches the last test, and because 800/1280 is 0 the result is 1.
            if (longSide >= 1664 && longSide < 4990)
            {
                sampleSize = 2;
            }
            else if (longSide > 4990 && longSide < 10240)
            {
                sampleSize = 4;
            }
            else if ((longSide / 1280) == 0)
            {
                sampleSize = 1;
            }
            else
            {
                sampleSize = longSide / 1280;
            }
        }
        else if (scale <= 0.5625 && scale > 0.5)
        {
            // Example: 1920x1080 gives exactly 0.5625 and lands here; 1920/1280 is 1, so the image
            // is decoded at full size.
            sampleSize = (longSide / 1280) == 0 ? 1 : longSide / 1280;
        }
        else
        {
            // Equivalent to ceil(shortSide / 1280). For example, 6000x2000 gives 6000 / (1280 /
            // 0.333), about 1.56, which rounds up to 2. A zero short side makes this 0, which
            // decodeSampledBitmap then raises to 1.
            sampleSize = (int) Math.ceil((double) longSide / (1280.0 / scale));
        }
        inSampleSize = sampleSize;
        return inSampleSize;
    }

    public static int dpToPx(Context context,
                             float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.0, 10 dp gives 20
        // px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * On success, the input is recycled and a new rotated bitmap is returned. If createBitmap runs
     * out of memory, the input comes back unrotated and untouched.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap,
                                      int rotation)
    {
        Bitmap rotatedBitmap = null;
        Matrix matrix = null;

        matrix = new Matrix();
        matrix.postRotate(rotation);
        try
        {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        catch (OutOfMemoryError e)
        {

        }
        if (rotatedBitmap == null)
        {
            rotatedBitmap = bitmap;
        }
        // The identity check stops the method from recycling the very bitmap it returns, which
        // happens after an out-of-memory fallback or when createBitmap hands back its source.
        if (bitmap != rotatedBitmap)
        {
            bitmap.recycle();
        }

        return rotatedBitmap;

    }

    public static Bitmap scaleBitmap(Bitmap bitmap,
                                     Context context)
    {
        Bitmap bmp = bitmap;
        Bitmap resizeBmp = null;
        int outHeight = bitmap.getHeight();
        int outWidth = bitmap.getWidth();
        float scale = 0.0f;
        Matrix matrix = null;
        DisplayMetrics metrics = getDisplayMetrics2(context);
        int screenWidth = metrics.widthPixels;
        // Only images wider than the screen shrink, and by the same factor on both axes. For
        // example, a 2000-px-wide bitmap on a 1080-px screen is scaled by 0.54, keeping its aspect
        // ratio.
        if (outWidth > screenWidth)
        {
            scale = (float) screenWidth / outWidth;
            matrix = new Matrix();
            matrix.postScale(scale, scale);
            resizeBmp = Bitmap.createBitmap(bmp, 0, 0, outWidth, outHeight, matrix, true);
            if (bmp != null)
            {
                bmp.recycle();
            }
            bmp = resizeBmp;
        }
        return bmp;
    }

    public static Bitmap decodeSampledBitmap(String path,
                                             Context context)
    {
        BitmapFactory.Options option = null;
        option = new BitmapFactory.Options();
        // This first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        int inSampleSize = 1;
        int outWidth = option.outWidth;
        int outHeight = option.outHeight;
        inSampleSize = calculateSampleSize(outWidth, outHeight);
        // Guarantees a sample size of at least 1, since calculateSampleSize can return 0 when a
        // side is zero.
        inSampleSize = inSampleSize <= 0 ? 1 : inSampleSize;
        option.inJustDecodeBounds = false;
        option.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);
        // Rotation comes before scaleBitmap so the screen-width check applies to the upright
        // image.
        int degree = readExifRotation(path);
        bitmap = rotateBitmap(bitmap, degree);
        bitmap = scaleBitmap(bitmap, context);
        return bitmap;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context)
    {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 压缩图片并写入输出流，超过scale KB时以较低质量重新压缩
     * @param scale
     * @param bitmap
     * @param outputstream 
     */
    @SuppressLint("NewApi")
    private static void compressAndWrite(final int scale,
                                         Bitmap bitmap,
                                         FileOutputStream outputstream)
    {

        // The full-quality pass exists only to measure the size in KB. If the result exceeds scale
        // KB, the bitmap is re-encoded at quality 60. The KB count is truncated, so 200.9 KB
        // counts as 200 and is kept at full quality.
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
        int sourceLength = arrayOutputStream.toByteArray().length / 1024;

        if (sourceLength > scale)
        {
            arrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, arrayOutputStream);
        }

        try
        {
            outputstream.write(arrayOutputStream.toByteArray());
            arrayOutputStream.reset();
            arrayOutputStream.close();
            outputstream.flush();
            outputstream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the write succeeded: the bitmap is recycled and the stream
            // closed, so neither is usable after this call.
            try
            {
                bitmap.recycle();
                outputstream.close();
                System.gc();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        }
    }

    private static void ensureFileExists(String path)
    {
        File file = new File(path);
        if (!file.exists())
        {
            try
            {
                // Exceptions here are caught and ignored. If the file still cannot be created,
                // opening the stream in saveImage fails instead, and that exception is printed.
                File parentFile = new File(file.getParent());
                parentFile.mkdirs();
                file.createNewFile();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * @param file_path
     * @param scale
     * @param fileoutputstream 
     */
    private static void compressAndSaveBitmap(final String file_path,
                                              final int scale,
                                              FileOutputStream fileoutputstream,
                                              Context context)
    {
        Bitmap bitmap = decodeSampledBitmap(file_path, context);// 经过压縮后的图片
        // The watermark is drawn after sampling, rotation and scaling, so the text lands on the
        // final image at its final size.
        if (PrefsStore.isAddTimeWaster(context))
        {
            bitmap = addTimestampWatermark(bitmap, context);
        }
        compressAndWrite(scale, bitmap, fileoutputstream);
    }

    /**
     * @param sourcePath
     * @param distPath
     */
    @SuppressLint("NewApi")
    public static void saveImage(String sourcePath,
                                 String distPath,
                                 Context context)
    {
        // The target file is created before sourcePath is checked, so a null source still leaves
        // an empty file at distPath.
        ensureFileExists(distPath);
        File targetFile = null;
        FileOutputStream fileOutputStream = null;
        if (sourcePath != null)
        {
            targetFile = new File(distPath);
            try
            {
                fileOutputStream = new FileOutputStream(targetFile);
                if (fileOutputStream != null)
                {
                    // 200 is the KB threshold above which compressAndWrite drops to quality 60.
                    compressAndSaveBitmap(sourcePath, 200, fileOutputStream, context);// 超过200KB时降低压缩质量
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }

        }
    }

    private static int readExifRotation(String path)
    {
        int result;

        try
        {
            ExifInterface exifInterface = new ExifInterface(path);
            // Any orientation other than plain 90, 180 or 270 (mirrored ones included) yields 0,
            // and so does unreadable EXIF data.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;

                default:
                    result = 0;
                    break;
            }
            return result;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 在图片上绘制当前时间水印
     * @param photo
     * @param context
     */
    @SuppressLint("SimpleDateFormat")
    public static Bitmap addTimestampWatermark(Bitmap photo,
                                               Context context)
    {
        int iWidth = photo.getWidth();
        int iHeight = photo.getHeight();
        // The watermark is drawn on a new ARGB_8888 copy because a decoded bitmap is immutable by
        // default and cannot back a Canvas.
        Bitmap bmp = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(photo, 0, 0, null);

        Paint photoPaint = new Paint();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date = sdf.format(new Date(System.currentTimeMillis()));
        photoPaint.setColor(Color.RED);
        photoPaint.setTextSize(dpToPx(context, 10));

        // The text starts one seventh of the width from the left, with its baseline at fourteen
        // fifteenths of the height; for example, 700x1500 gives (100, 1400).
        float xPos = iWidth * 1 / 7.0f;
        float yPos = iHeight * 14 / 15.0f;
        canvas.drawText(date, xPos, yPos, photoPaint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        // The source is recycled, so only the returned watermarked copy stays usable.
        if (photo != null && !photo.isRecycled())
        {
            photo.recycle();
        }
        return bmp;
    }

    public static Bitmap decodeBitmap(String imgPath,
                                      Context context)
    {
        // Decodes at full resolution, with no sampling, rotation or screen scaling, unlike
        // decodeSampledBitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);

        return bitmap;
    }
}
