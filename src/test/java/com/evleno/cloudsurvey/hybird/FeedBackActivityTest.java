/*
 * Submits feedback from the settings screen. Empty content is refused with a toast and the screen
 * stays open. Written content is sent, after which the screen closes and thanks the user.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private static void submit(FeedBackActivity screen, String content, String phone) {
        ((EditText) screen.findViewById(R.id.id_content_edit)).setText(content);
        ((EditText) screen.findViewById(R.id.id_phone_edit)).setText(phone);
        // Submission goes through the title-right action after both fields are set.
        screen.findViewById(R.id.id_title_right_layout).performClick();
    }

    /** Empty content is refused by the screen; written feedback is sent, thanked for, and the screen closes. */
    @Test
    public void sendsFeedbackAndRefusesEmptyContent() {
        FeedBackActivity screen = AppDriver.next(SettingFragmentTest.click(AppDriver.login("zhangsan", "123456"), R.id.id_setting_feedback));
        submit(screen, "", "13800000001");
        // The expected toast text includes its trailing spaces, and they must match exactly.
        assertEquals("请输入要反馈的意见  ", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        submit(screen, "照片上传太慢", "13800000001");
        // The screen closes only after the server replies, so the test polls for isFinishing
        // instead of checking once.
        AppDriver.waitFor(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
