/*
 * Draws the user's own signature from settings, checks that it is saved when the screen is left,
 * then checks that pressing the right title button on a reopened screen removes it. The file is
 * "survey" plus the user name inside the signature pad directory, so both screens in the test use
 * the same file.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SurveySignNameActivityTest {

    private static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        // Three events make the stroke: down at (20,40), move to (50,50) and up at (80,60), sent
        // at t, t+10 and t+20.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 20 + i * 30, 40 + i * 10, 0));
        }
    }

    /** Settings → 签名: a drawn signature is kept for the user on leaving; 重置 removes it. */
    @Test
    public void keepsOwnSignatureUntilReset() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        SurveySignNameActivity sign = AppDriver.next(SettingFragmentTest.click(main, R.id.id_sign));
        // The path is fixed before drawing, so the same File can be checked after the save and
        // again after the reset.
        File kept = new File(AppConfig.getSignaturePadDir(sign) + "surveyzhangsan.jpg");
        stroke(sign.findViewById(R.id.sp_sign));
        sign.findViewById(R.id.id_title_left_layout).performClick();
        assertTrue(sign.isFinishing());
        // length() is 0 for a missing file, so this fails whether nothing was written or the file
        // is empty.
        assertTrue(kept.length() > 0);
        sign = AppDriver.next(SettingFragmentTest.click(main, R.id.id_sign));
        // The right title button resets the signature, and the file must no longer exist
        // afterwards.
        sign.findViewById(R.id.id_title_right_layout).performClick();
        assertFalse(kept.exists());
    }
}
