/*
 * Signs a task's form on the signature pad and checks that the drawing is saved as a file named
 * after the survey id and that the form's checkbox is ticked. Reopening the pad and pressing its
 * right title button must delete the file. sign() feeds a synthetic touch stroke, and hasInk()
 * decodes the saved image and looks for a dark pixel. click() and back() come from the form tests,
 * so tap spacing and result delivery work as they do there.
 */
package com.evleno.cloudsurvey.hybird;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.evleno.cloudsurvey.hybird.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The owner's signature on sunqi's task 翠湖山庄10 (sid 3011). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignNameActivityTest {

    /** A finger stroke across the signature pad. */
    static void sign(Activity screen) {
        View pad = screen.findViewById(R.id.sp_sign);
        // All events share the down time t, and event times grow by x ms, so the stroke arrives in
        // time order.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 40, 0));
        // The stroke starts at (20,40) and moves from x=30 to 200 in 10 px steps with y at 40 +
        // x/4, so at x=200 y is 90, exactly where the UP event lands.
        for (int x = 30; x <= 200; x += 10) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 40 + x / 4f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 90, 0));
    }

    static boolean hasInk(File file) {
        Bitmap b = BitmapFactory.decodeFile(file.getPath());
        // Every second pixel is sampled in both directions, and a red channel below 100 counts as
        // ink. If the file is missing or cannot be decoded, decodeFile returns null and the loop
        // throws.
        for (int x = 0; x < b.getWidth(); x += 2) for (int y = 0; y < b.getHeight(); y += 2) if (Color.red(b.getPixel(x, y)) < 100) return true;
        return false;
    }

    @Test
    public void ownerSignatureIsStoredAsTheSurveysSignatureFile() throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄10");
        assertFalse(((CheckBox) form.findViewById(R.id.cb_sign)).isChecked());
        click(form, R.id.ll_sign);
        // The parcelling next() is used so the pad receives its own copy of the extras.
        SignNameActivity pad = OneSurveyingTaskActivityTest.next(form);
        sign(pad);
        // The left title button saves and closes the pad. back() then delivers its result, which
        // ticks the form's checkbox.
        pad.findViewById(R.id.id_title_left_layout).performClick();
        back(form, pad);
        // The file name is "signature" followed by the task's sid, 3011, inside the temp photo
        // directory.
        File file = new File(AppConfig.getTempPhotoDir(form) + "signature3011.jpg");
        assertTrue(hasInk(file));
        assertTrue(((CheckBox) form.findViewById(R.id.cb_sign)).isChecked());

        click(form, R.id.ll_sign);
        pad = OneSurveyingTaskActivityTest.next(form);
        // On the reopened pad the right title button, pressed without drawing, must remove the
        // saved file.
        pad.findViewById(R.id.id_title_right_layout).performClick();
        assertFalse(file.exists());
    }
}
