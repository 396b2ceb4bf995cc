/*
 * Tests the album path of the OCR camera screen. pick draws a synthetic JPEG, serves it under a
 * media content URI, taps the album button and answers the pick with that URI. It then waits for
 * the corner screen. The test checks the default frame on a plain picture, the corners found on a
 * card and after a right turn, and a one-corner drag with its preview panel. It ends with
 * recognition opening a review screen of three rows. divideIntent keeps the corner screen's intent
 * so that its result can reach the camera screen.
 */
package com.galsarel.proimageActivity;

import static com.galsarel.proimageActivity.FxtCameraActivityTest.play;
import static com.galsarel.proimageActivity.FxtCameraActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evleno.cloudsurvey.hybird.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The album path of the OCR camera screen: a picked picture, its corners set by hand, then recognition. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FxtDivideImgActivityTest {
    /**
     * Static so FxtOcrActivityTest can reuse it; each pick overwrites it.
     */
    static Intent divideIntent;

    /** Picks a picture in the album: a light card on a dark table (600x800), or a plain wall (300x400); returns the corner screen. */
    static FxtDivideImgActivity pick(FxtCameraActivity cam, boolean card) throws InterruptedException {
        // Makes external storage read as mounted, with its root directory present, before the
        // album pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        Bitmap picture = Bitmap.createBitmap(card ? 600 : 300, card ? 800 : 400, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(card ? 0xff202020 : 0xff808080);
        Paint light = new Paint();
        light.setColor(0xffe6e6e6);
        // The card spans (50,250) to (550,600) in light grey on a dark 600x800 picture; the wall
        // is a plain mid grey 300x400 picture with no edges.
        if (card) new Canvas(picture).drawRect(50, 250, 550, 600, light);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/" + (card ? 1 : 2));
        // Each picture gets its own URI, and the supplier gives a fresh stream every time it is
        // read.
        shadowOf(cam.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        Thread.sleep(500);
        cam.findViewById(2).performClick();
        // The album intent is taken off the queue and answered at once with RESULT_OK and the URI
        // as data.
        shadowOf(cam).receiveResult(shadowOf(cam).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        divideIntent = started(cam);
        return AppDriver.next(cam);
    }

    static void near(int x, int y, Point p) {
        // Allows up to 11 pixels of difference on each axis; the point itself is the failure
        // message.
        assertTrue(p.toString(), Math.abs(p.x - x) < 12 && Math.abs(p.y - y) < 12);
    }

    static void touch(View view, int action, Point p) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
    }

    @Test
    public void cornersFoundOrSetByHandThenRecognized() throws InterruptedException {
        FxtCameraActivity cam = FxtCameraActivityTest.openFromForm();
        play(cam, () -> "深圳市".contentEquals(cam.cityButton.getText()));
        // no corners found on a plain wall: the default frame, and the user goes back
        FxtDivideImgActivity wall = pick(cam, false);
        // With nothing found, the default corners sit 60 in from each edge: 300-60 = 240 and
        // 400-60 = 340.
        assertEquals(new Point(60, 60), wall.cropArea.getCorners()[0]);
        assertEquals(new Point(240, 340), wall.cropArea.getCorners()[2]);
        Thread.sleep(500);
        // View 0 leaves the corner screen; its result is returned so that the camera screen is
        // ready for the next pick.
        wall.findViewById(0).performClick();
        shadowOf(cam).receiveResult(divideIntent, shadowOf(wall).getResultCode(), null);

        // the card's corners are found, again after turning the picture right; one corner dragged
        FxtDivideImgActivity d = pick(cam, true);
        // Corners are in view coordinates. They fit the card's (50,250) and (550,600) drawn at a
        // little over half size: 50*0.525 ≈ 26 and 600*0.525 = 315.
        near(26, 131, d.cropArea.getCorners()[0]);
        near(289, 315, d.cropArea.getCorners()[2]);
        Thread.sleep(500);
        d.findViewById(2).performClick();
        // After view 2 turns the picture right, the bitmap is 320 wide and the first corner lies
        // near (80,20).
        assertEquals(320, d.bitmap.getWidth());
        near(80, 20, d.cropArea.getCorners()[0]);
        // The condition is already true, so play stops after its first step of looper time and
        // drawing.
        play(d, () -> true);
        Point corner = new Point(d.cropArea.getCorners()[2]);
        touch(d.cropArea, MotionEvent.ACTION_DOWN, corner);
        corner.offset(-8, -8);
        touch(d.cropArea, MotionEvent.ACTION_MOVE, corner);
        assertEquals(View.VISIBLE, d.previewPanel.getVisibility());
        // The panel shows only while a corner is dragged; after an 8-pixel move up and to the
        // left, the corner stays at the release point.
        touch(d.cropArea, MotionEvent.ACTION_UP, corner);
        assertEquals(View.INVISIBLE, d.previewPanel.getVisibility());
        assertEquals(corner, d.cropArea.getCorners()[2]);
        Thread.sleep(500);
        d.findViewById(3).performClick();
        // View 3 starts recognition; the progress bar shows at once, before the review screen is
        // taken.
        assertEquals(View.VISIBLE, d.progressBar.getVisibility());
        FxtOcrActivity ocr = AppDriver.next(d);
        assertEquals(3, ocr.contentsView.getChildCount());
        assertTrue(((ImageView) ocr.contentsView.getChildAt(0).findViewById(10)).getDrawable() != null);
    }
}
