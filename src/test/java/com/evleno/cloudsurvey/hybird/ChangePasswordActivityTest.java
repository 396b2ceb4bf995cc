/*
 * Changes passwords through the settings screen. open() logs in and opens the screen, and save()
 * fills the three fields and submits with the title-right action. A successful change clears the
 * in-memory user and returns to login. The tests then log in with the new password and set the old
 * one again, so the accounts keep their original passwords.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    private static ChangePasswordActivity open(String name, String password) {
        // Logs in with the given credentials and follows the settings entry to the password
        // screen.
        return AppDriver.next(SettingFragmentTest.click(AppDriver.login(name, password), R.id.id_setting_password));
    }

    private static void save(ChangePasswordActivity screen, String old, String pw, String again) {
        ((EditText) screen.findViewById(R.id.id_original_password)).setText(old);
        ((EditText) screen.findViewById(R.id.id_new_password)).setText(pw);
        ((EditText) screen.findViewById(R.id.id_reconfirm_password)).setText(again);
        // Submitting always goes through the title-right action; the outcome shows as a toast or
        // as a started screen.
        screen.findViewById(R.id.id_title_right_layout).performClick();
    }

    /** The new password is saved on the server, the user is cleared and must log in again (with it; then it is put back). */
    @Test
    public void changedPasswordLogsOutAndLogsInAgain() {
        ChangePasswordActivity screen = open("wangwu", "123456");
        save(screen, "123456", "654321", "654321");
        LoginActivity login = AppDriver.next(screen);
        // The in-memory user is cleared, so the app cannot act as that account until it logs in
        // again.
        assertNull(EvlenoApplication.getUserInfo());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the server stored it. The save after it restores
        // the original password.
        screen = open("wangwu", "654321");
        save(screen, "654321", "123456", "123456");
        AppDriver.next(screen);
    }

    /** sunqi's login reply lists no third-party app: the password is changed all the same. */
    @Test
    public void userWithoutThirdPartyAppChangesPassword() {
        ChangePasswordActivity screen = open("sunqi", "123456");
        save(screen, "123456", "654321", "654321");
        AppDriver.next(screen);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        save(open("sunqi", "654321"), "654321", "123456", "123456");
    }

    @Test
    public void refusesEmptyOrMismatchedEntry() {
        ChangePasswordActivity screen = open("wangwu", "123456");
        // An empty old password is checked first, so the rest of the input is not considered.
        save(screen, "", "1", "1");
        assertEquals("原密码不能为空\r\n", ShadowToast.getTextOfLatestToast());
        // New passwords that differ by one digit are refused with their own toast.
        save(screen, "123456", "654321", "654320");
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        // Neither refused entry started another screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }
}
