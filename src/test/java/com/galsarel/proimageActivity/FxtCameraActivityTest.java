package com.galsarel.proimageActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Looper;

import com.evleno.cloudsurvey.hybird.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FxtCameraActivityTest.ShadowYuv.class)
public class FxtCameraActivityTest {

    /** The camera's NV21 frame as JPEG (grey, from the luma plane): Robolectric's YuvImage writes nothing. */
    @Implements(YuvImage.class)
    public static class ShadowYuv {
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
            int w = real.getWidth(), h = real.getHeight();
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | (real.getYuvData()[i] & 0xff) * 0x010101;
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /** Runs the screen (clock, looper, drawing: its animations step in onDraw) until the condition holds. */
    static void play(Activity a, BooleanSupplier until) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        AppDriver.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            a.getWindow().getDecorView().draw(canvas);
            return until.getAsBoolean();
        });
    }

    /** A preview frame holding a light card on a dark table. */
    static byte[] frame(Camera camera) {
        Camera.Size s = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < s.height; y++)
            for (int x = 0; x < s.width; x++)
                nv21[y * s.width + x] = (byte) (x > s.width / 8 && x < s.width * 7 / 8 && y > s.height / 10 && y < s.height * 9 / 10 ? 230 : 30);
        return nv21;
    }

    @Test
    public void scanFindsCardAndOpensResults() {
        AppDriver.startServer();
        FxtCameraActivity cam = Robolectric.buildActivity(FxtCameraActivity.class).setup().get();
        play(cam, () -> "深圳市".contentEquals(cam.cityButton.getText()));
        shadowOf(cam.camera).invokeAutoFocusCallback(true, cam.camera);
        shadowOf(cam.camera).invokePreviewCallback(frame(cam.camera));
        Intent[] next = new Intent[1];
        try {
            play(cam, () -> (next[0] = shadowOf(cam).getNextStartedActivity()) != null);
        } finally {
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " pts=" + java.util.Arrays.toString(cam.points));
        }
        System.out.println(next[0] + " " + next[0].getExtras());
    }
}
