/*
 * Covers the login screen against the stub server started by AppDriver. submit() starts the
 * server, builds a fresh LoginActivity, fills in the two fields and presses login. The tests check
 * the main screen that opens after a login, the refusals that leave the login screen open, and the
 * saved-login drop-down that lets an earlier account be picked or deleted.
 */
package com.evleno.cloudsurvey.hybird.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginOpensMainScreen() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        assertEquals("zhangsan", EvlenoApplication.getUserInfo().getLoginName());
        // A successful login opens the main screen with an index extra of 1.
        assertEquals(1, main.getIntent().getIntExtra("index", 0));
    }

    private static LoginActivity submit(String name, String password) {
        // The server must be running before the click, or the login request has nowhere to go.
        AppDriver.startServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_account)).setText(name);
        ((EditText) login.findViewById(R.id.id_password)).setText(password);
        login.findViewById(R.id.id_start_login).performClick();
        return login;
    }

    @Test
    public void refusedLoginsStayOnLoginScreen() {
        // An empty password is refused before any request is sent, so the toast is already there
        // with no wait.
        LoginActivity login = submit("zhangsan", "");
        assertEquals("密码\t不能为空", ShadowToast.getTextOfLatestToast());
        login = submit("zhangsan", "654321");
        // Refusals that need the server's reply arrive asynchronously, hence the waits; the guest
        // refusal text ends with a space, as the server sends it.
        AppDriver.waitFor(() -> "用户名或密码有误".equals(ShadowToast.getTextOfLatestToast()));
        login = submit("guest01", "guest123");
        AppDriver.waitFor(() -> "你没有权限登陆 ".equals(ShadowToast.getTextOfLatestToast()));
        // Only the last activity is checked: no screen was started and it is still open.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void savedLoginsDropDownAndLogo() {
        // Two successful logins leave two saved accounts; the account field of a new screen shows
        // the latest one, zhangsan.
        AppDriver.login("lisi", "123456").finish();
        AppDriver.<MainActivity>next(submit("zhangsan", "123456")).finish();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup().windowFocusChanged(true);
        LoginActivity login = controller.get();
        EditText account = login.findViewById(R.id.id_account);
        EditText password = login.findViewById(R.id.id_password);
        assertEquals("zhangsan", account.getText().toString());
        ImageView logo = login.findViewById(R.id.app_logo);
        AppDriver.waitFor(() -> logo.getDrawable().getIntrinsicWidth() != 48); // the server's logo replaces the 48 px placeholder

        login.findViewById(R.id.id_show_spinner).performClick();
        // The drop-down is the application's latest popup window, and its list holds one row per
        // saved login.
        ListView names = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        assertEquals(2, names.getCount());
        // The order of the saved names is not fixed, so the row holding lisi is found by its text
        // before it is clicked.
        int lisi = "lisi".equals(((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.item_text)).getText().toString()) ? 0 : 1;
        // Choosing a saved login fills both the account and its stored password.
        names.performItemClick(null, lisi, lisi);
        assertEquals("lisi", account.getText().toString());
        assertEquals("123456", password.getText().toString());

        login.findViewById(R.id.id_show_spinner).performClick();
        // Deleting lisi from the reopened drop-down leaves only zhangsan in the list.
        names.getAdapter().getView(lisi, null, names).findViewById(R.id.delImage).performClick();
        assertEquals(1, names.getCount());
        assertEquals("zhangsan", ((TextView) names.getAdapter().getView(0, null, names).findViewById(R.id.item_text)).getText().toString());
    }
}
