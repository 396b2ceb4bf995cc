/*
 * A Robolectric test that walks from login through settings to the about screen, then checks its
 * label, its feedback button and its external link.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutEvlenoActivityTest {

    /** Product label and version; 意见反馈 opens feedback; the weibo link asks first, then opens the browser. */
    @Test
    public void showsVersionFeedbackAndWeibo() {
        // login starts the server and signs in; the about screen is then reached by clicking the
        // settings entry and following the launched activity.
        AboutEvlenoActivity about = AppDriver.next(SettingFragmentTest.click(AppDriver.login("zhangsan", "123456"), R.id.id_setting_about));
        assertEquals("估价宝版1.0", ((TextView) about.findViewById(R.id.id_about_version)).getText().toString());
        about.findViewById(R.id.id_about_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.id_about_weibo).performClick();
        // The first click starts nothing because the link waits for the confirmation dialog.
        assertEquals(null, Shadows.shadowOf(about).getNextStartedActivity());
        SettingFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        // The condition is always true, so this only idles the main looper once, which runs the
        // dialog's click handling.
        AppDriver.waitFor(() -> true);
        Intent browser = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://weibo.com/signup/signup.php?inviteCode=2805622454", browser.getDataString());
    }
}
