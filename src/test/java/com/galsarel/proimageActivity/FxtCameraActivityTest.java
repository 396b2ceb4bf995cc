/*
 * Exercises the OCR camera screen under Robolectric with native graphics. openFromForm logs in,
 * opens the second surveying task's form and presses its OCR button. It keeps the form and the
 * camera intent in static fields, so that results can later be handed back up the chain by hand.
 * play advances the main looper in 40 ms steps and draws the window each time. shoot feeds one
 * synthetic NV21 frame, and started waits for the next started intent. The other OCR test classes
 * reuse these helpers.
 */
package com.galsarel.proimageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.galsarel.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The OCR camera screen, opened from the survey form of zhangsan (who may use OCR). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FxtCameraActivityTest.ShadowYuv.class)
public class FxtCameraActivityTest {

    /** The camera frame (NV21) as a grey JPEG of its luma: Robolectric's YuvImage writes nothing. */
    @Implements(YuvImage.class)
    public static class ShadowYuv {
        @RealObject YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
            int w = real.getWidth(), h = real.getHeight();
            int[] px = new int[w * h];
            // Only the Y plane, the first w*h bytes, is read. Each luma byte, masked to 0..255, is
            // multiplied by 0x010101 to copy it into R, G and B, with alpha forced to full; for
            // example 230 becomes 0xffe6e6e6. The rect argument is ignored, so the whole frame is
            // always compressed.
            for (int i = 0; i < px.length; i++) px[i] = 0xff000000 | (real.getYuvData()[i] & 0xff) * 0x010101;
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /** Runs the screen (clock, looper and drawing, since its animations step in onDraw) until the condition holds. */
    static void play(Activity a, BooleanSupplier until) {
        // Created once per play call and reused for every step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        AppDriver.waitFor(() -> {
            // Each poll moves the paused main looper's clock on by 40 ms, so delayed posts fire;
            // how many polls run is up to AppDriver.waitFor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            a.getWindow().getDecorView().draw(canvas);
            return until.getAsBoolean();
        });
    }

    /** Waits until the screen starts another one; returns its intent, left for AppDriver.next. */
    static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        // peekNextStartedActivity leaves the intent queued, so AppDriver.next can still take it;
        // the one-element array carries the value out of the lambda.
        play(a, () -> (next[0] = shadowOf(a).peekNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Static so the other OCR test classes can return results to the form; both fields are set
     * anew by each openFromForm.
     */
    static Activity form;
    static Intent camIntent;

    /** The survey form of one of zhangsan's surveying tasks, its OCR button pressed: the camera screen. */
    static FxtCameraActivity openFromForm() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        main.onStatus(2, "");
        ListView list = main.getSupportFragmentManager().findFragmentByTag("SurveyingFragment").getView().findViewById(R.id.fs_listView);
        // Row 1 is clicked, so the adapter must hold at least two items first.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(1) != null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        form = AppDriver.next(main);
        form.findViewById(R.id.iv_ocr).performClick();
        // Peeked before AppDriver.next consumes it, so the camera's result can later be delivered
        // to the form against this same intent.
        camIntent = shadowOf(form).peekNextStartedActivity();
        return AppDriver.next(form);
    }

    /** Focus, then one preview frame holding a light card (the given part of the frame) on a dark table. */
    static void shoot(FxtCameraActivity cam, double x0, double x1, double y0, double y1) {
        Camera.Size s = cam.camera.getParameters().getPreviewSize();
        // NV21 holds a full-size Y plane followed by an interleaved VU plane of half that size,
        // hence width*height*3/2 bytes; filling with 128 leaves the chroma neutral.
        byte[] nv21 = new byte[s.width * s.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < s.height; y++)
            for (int x = 0; x < s.width; x++)
                nv21[y * s.width + x] = (byte) (x > s.width * x0 && x < s.width * x1 && y > s.height * y0 && y < s.height * y1 ? 230 : 30);
        shadowOf(cam.camera).invokeAutoFocusCallback(true, cam.camera);
        // Exactly one frame is delivered per call, after focus has been reported as succeeded.
        shadowOf(cam.camera).invokePreviewCallback(nv21);
    }

    @Test
    public void scanReadsCardAndFillsSurveyForm() {
        FxtCameraActivity cam = openFromForm();
        play(cam, () -> "深圳市".contentEquals(cam.cityButton.getText()));
        // a card wider than high on the portrait screen: the city's 1000x700 certificate; outline, countdown, upload
        shoot(cam, 0.27, 0.73, 0.06, 0.94);
        // The review screen's intent is kept so that its result can be returned to the camera
        // screen.
        Intent review = started(cam);
        FxtOcrActivity ocr = AppDriver.next(cam);
        // Child 2 of contentsView is the area field; inside its id-11 row, child 0 is the label
        // and child 1 is the value, which starts empty.
        LinearLayout area = ocr.contentsView.getChildAt(2).findViewById(11);
        assertEquals("建筑面积", ((TextView) area.getChildAt(0)).getText().toString());
        assertEquals("", ((EditText) area.getChildAt(1)).getText().toString());
        ((EditText) area.getChildAt(1)).setText("89.50");
        ocr.findViewById(2).performClick();
        // Results are passed back innermost first: review to camera, which must then be finishing,
        // and then camera to form, whose survey blob must carry the typed value.
        shadowOf(cam).receiveResult(review, shadowOf(ocr).getResultCode(), null);
        assertTrue(cam.isFinishing());
        shadowOf(form).receiveResult(camIntent, shadowOf(cam).getResultCode(), null);
        // Matches an object whose c is the label and whose s, before the next closing brace, is
        // the typed value, anywhere in the blob.
        assertTrue(EvlenoApplication.getCurrentSurvey().getBlobContent().matches(".*\\{\"c\":\"建筑面积\"[^}]*\"s\":\"89.50\".*"));
    }

    @Test
    public void torchTurnsOnAndOff() throws InterruptedException {
        FxtCameraActivity cam = openFromForm();
        cam.findViewById(1).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.camera.getParameters().getFlashMode());
        // The same half-second pause comes before clicks throughout these OCR tests.
        Thread.sleep(500);
        cam.findViewById(1).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.camera.getParameters().getFlashMode());
    }

    @Test
    public void shakeDuringCountdownCancelsScan() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // Registered before openFromForm, so the sensor already exists when the camera screen
        // starts.
        sensors.addSensor(accelerometer);
        FxtCameraActivity cam = openFromForm();
        play(cam, () -> "深圳市".contentEquals(cam.cityButton.getText()));
        shoot(cam, 0.12, 0.88, 0.1, 0.9);
        float[] x = {0};
        play(cam, () -> {
            if (cam.countdownView.getVisibility() == View.VISIBLE)
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x[0] = 20 - x[0], 0, 9.8f}).build());
            return cam.outView.getVisibility() == View.VISIBLE;
        });
        // Once outView has shown, this waits for recognition to go idle; after that both views
        // must be hidden and no screen may have been started.
        play(cam, () -> cam.recognitionIdle);
        assertEquals(View.INVISIBLE, cam.outView.getVisibility());
        assertEquals(View.INVISIBLE, cam.countdownView.getVisibility());
        // getNextStartedActivity consumes the queue, unlike the peek used elsewhere.
        assertNull(shadowOf(cam).getNextStartedActivity());
    }

    @Test
    public void locatedCityOffersSwitch() {
        // A saved choice makes the label start on it rather than on the located city, and the hint
        // then offers the located one.
        PreferenceStore.saveChoice(RuntimeEnvironment.getApplication(), "广州");
        FxtCameraActivity cam = openFromForm();
        assertEquals("广州", cam.cityButton.getText().toString());
        play(cam, () -> cam.cityHintLayout.getVisibility() == View.VISIBLE);
        assertEquals("系统定位到你在深圳市，需要切换至深圳市吗？", ((TextView) cam.cityHintLayout.getChildAt(0)).getText().toString());
        // View 5 accepts the hint: the label switches, the hint is gone, and the located city
        // becomes the saved choice.
        cam.findViewById(5).performClick();
        play(cam, () -> "深圳市".contentEquals(cam.cityButton.getText()));
        assertEquals(View.GONE, cam.cityHintLayout.getVisibility());
        assertEquals("深圳市", PreferenceStore.getChoice(cam));
    }
}
