/*
 * Robolectric tests of where the launcher sends the user at start-up. With nothing stored it opens
 * the login screen, and with a stored user it logs in again and opens the main screen. If the
 * stored password is refused it falls back to login with the server's message, and with no active
 * network the stored user goes straight to the main screen. Each routing test builds the launcher,
 * lets the main looper run its queued work, then reads the next started intent. A last test opens,
 * through the helper, a database left at an older schema version.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.database.SurveyDatabaseHelper;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;

import com.evleno.cloudsurvey.hybird.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void freshInstallOpensLoginScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs whatever the launcher queued on the main looper, so an activity started from a
        // posted task is recorded before it is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the very intent the launcher sent, so any extras it
        // carries reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // this also proves the form's containers are showing.
        for (int id : new int[] {R.id.id_account, R.id.id_password, R.id.id_start_login}) {
            assertTrue(login.findViewById(id).isShown());
        }
        // Unlike isShown, this reads only the button's own visibility flag.
        assertEquals(View.VISIBLE, login.findViewById(R.id.id_start_login).getVisibility());
    }

    // A stored user (from an earlier login) is logged in again by the launcher: login_valid, bind, main screen on tab 1.
    @Test
    public void storedUserLogsInByItself() {
        // A real login stores the user in preferences, and finishing the main screen leaves that
        // stored record behind.
        AppDriver.login("lisi", "123456").finish();
        // Clearing the in-memory user forces the launcher to rebuild it from the stored record,
        // and the name check below proves it did.
        EvlenoApplication.saveUserInfo(null);
        MainActivity main = AppDriver.next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        // The default 0 is returned if the extra is missing, so reading 1 proves the launcher
        // asked for tab index 1.
        assertEquals(1, main.getIntent().getIntExtra("index", 0));
        assertEquals("李四", EvlenoApplication.getUserInfo().getUserName());
        // The stored password is unchanged after the automatic login.
        assertEquals("123456", PreferenceHelper.getUserInfo(main).getPsw());
    }

    @Test
    public void refusedAutoLoginShowsServerMessageAndLoginScreen() {
        AppDriver.login("wangwu", "123456").finish();
        // Only the stored password is changed, so the automatic login is refused while the account
        // name stays available for the prefilled field checked below.
        UserInfo stored = PreferenceHelper.getUserInfo(RuntimeEnvironment.getApplication());
        stored.setPsw("changed-elsewhere");
        PreferenceHelper.saveUserInfo(RuntimeEnvironment.getApplication(), stored);
        LoginActivity login = AppDriver.next(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        assertEquals("用户名或密码有误", ShadowToast.getTextOfLatestToast());
        assertEquals("wangwu", ((EditText) login.findViewById(R.id.id_account)).getText().toString());
    }

    @Test
    public void offlineInnerUserGoesStraightToMain() {
        AppDriver.login("lisi", "123456").finish();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device looks offline, so the launcher must decide from
        // stored data alone.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // As in the first test, queued launcher work must run before the started activity is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** An install upgraded from a schema that lacks the picture table still opens its database. */
    @Test
    public void upgradeFromSchemaWithoutPictureTableOpens() {
        Context app = RuntimeEnvironment.getApplication();
        // Creating the file directly and stamping version 14 gives a database at that version with
        // no tables at all.
        SQLiteDatabase old = app.openOrCreateDatabase("evlenoSurveyHybird.db", Context.MODE_PRIVATE, null);
        old.setVersion(14);
        // Closing releases the file so the helper opens it itself and finds version 14.
        old.close();
        // The query throws if the table is absent; the cursor is closed at once, since only its
        // existence matters.
        new SurveyDatabaseHelper(app).getWritableDatabase().query("TABLE_PICTURE_VIDEO", null, null, null, null, null, null).close();
    }
}
