// Stand-in for OpenCV's Android Utils: copies a Bitmap into an RGBA (CV_8UC4) Mat and back; a 1- or
// 3-channel Mat is turned into RGBA first (with org.openpnp:opencv's Imgproc).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        // getPixels gives colours without premultiplied alpha, so translucent pixels differ from
        // the library's bitmapToMat, which by default copies the bitmap's premultiplied bytes.
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            rgba[4 * i] = (byte) (px[i] >> 16);
            rgba[4 * i + 1] = (byte) (px[i] >> 8);
            rgba[4 * i + 2] = (byte) px[i];
            rgba[4 * i + 3] = (byte) (px[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        if (mat.rows() != h || mat.cols() != w) throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        Mat rgba = mat;
        if (mat.channels() != 4) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
        }
        byte[] b = new byte[w * h * 4];
        rgba.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++)
            px[i] = (b[4 * i + 3] & 0xFF) << 24 | (b[4 * i] & 0xFF) << 16 | (b[4 * i + 1] & 0xFF) << 8 | (b[4 * i + 2] & 0xFF);
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
