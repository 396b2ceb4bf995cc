/*
 * Runs the review screen on a card reached through the album path, using the camera and corner
 * screen helpers. The city choice and reminder are saved before the camera opens, a field is
 * edited with surrounding spaces, and a stale token is stored before confirming. Results are then
 * passed back by hand through the corner screen, the camera and the form, in that order. The
 * confirmed label must arrive trimmed in BitmapCache.ocrResults, and a second recognition started
 * from the form must offer that field empty again.
 */
package com.galsarel.proimageActivity;

import static com.galsarel.proimageActivity.FxtCameraActivityTest.form;
import static com.galsarel.proimageActivity.FxtCameraActivityTest.play;
import static com.galsarel.proimageActivity.FxtCameraActivityTest.started;
import static com.galsarel.proimageActivity.FxtDivideImgActivityTest.divideIntent;
import static com.galsarel.proimageActivity.FxtDivideImgActivityTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.R;
import com.galsarel.bean.BitmapCache;
import com.galsarel.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The OCR review screen, on Guangzhou's certificate (no other test uses its template). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FxtOcrActivityTest {

    /**
     * Set by recognize so the test can return the review result to the corner screen, and that
     * screen's result to the camera.
     */
    static FxtDivideImgActivity divide;
    static Intent review;

    /** On the camera screen: the album picture of a card, its corners as found, recognized; the review screen. */
    static FxtOcrActivity recognize(FxtCameraActivity cam) throws InterruptedException {
        divide = pick(cam, true);
        Thread.sleep(500);
        // Accepts the corners as found, with no drag or turn.
        divide.findViewById(3).performClick();
        review = started(divide);
        return AppDriver.next(divide);
    }

    static LinearLayout row(FxtOcrActivity ocr, int i) {
        // Child i of contentsView holds an id-11 row whose child 0 is the label and child 1 the
        // value.
        return ocr.contentsView.getChildAt(i).findViewById(11);
    }

    @Test
    public void editedValuesAreConfirmedWithFreshTokenAndHandedToForm() throws InterruptedException {
        // Guangzhou was chosen earlier and the located city's prompt answered then
        PreferenceStore.saveChoice(RuntimeEnvironment.getApplication(), "广州");
        PreferenceStore.saveRemind(RuntimeEnvironment.getApplication(), "深圳市");
        // Both values are saved before openFromForm, so the camera screen starts with them.
        FxtCameraActivity cam = FxtCameraActivityTest.openFromForm();
        FxtOcrActivity ocr = recognize(cam);
        assertEquals("房屋所有权人", ((TextView) row(ocr, 0).getChildAt(0)).getText().toString());
        ((EditText) row(ocr, 0).getChildAt(1)).setText(" 梁小明 ");
        // the server no longer knows the stored token: the confirm is refused (1015), a new token fetched, the confirm sent again
        PreferenceStore.saveToken(ocr, "stale," + System.currentTimeMillis());
        Thread.sleep(500);
        ocr.findViewById(2).performClick();
        play(ocr, () -> !PreferenceStore.getToken(ocr).startsWith("stale"));
        shadowOf(divide).receiveResult(review, shadowOf(ocr).getResultCode(), null);
        // The order of these calls matters: each screen's result goes to the screen that started
        // it, from the innermost out.
        shadowOf(cam).receiveResult(divideIntent, shadowOf(divide).getResultCode(), null);
        shadowOf(form).receiveResult(FxtCameraActivityTest.camIntent, shadowOf(cam).getResultCode(), null);
        assertTrue(cam.isFinishing());
        // The spaces typed around the value are gone in the confirmed label.
        assertEquals("梁小明", BitmapCache.ocrResults.get(0).getLabel());

        // no OCR engine: the next recognition offers the field empty again, not the confirmed value
        form.findViewById(R.id.iv_ocr).performClick();
        // The first camera screen is finishing, so the form's OCR button is pressed again and the
        // new camera screen is taken with AppDriver.next.
        FxtOcrActivity again = recognize(AppDriver.next(form));
        assertEquals("", ((EditText) row(again, 0).getChildAt(1)).getText().toString());
    }
}
