/*
 * Tests the settings tab of the main screen and the actions behind its rows: logout, update
 * download, cache clearing and two photo switches. click reopens the tab and presses a row, and
 * press confirms the dialog on top, so the two always run in that order. The update test reads the
 * popup from the fragment's updateDialog field, then checks the installer Intent, the downloaded
 * file and the progress notification. Work that goes to the server or the disk is awaited with
 * AppDriver.waitFor on a toast, a dialog message or a field.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.database.DBManager;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;
import com.evleno.cloudsurvey.hybird.login.LoginHistoryStore;
import com.evleno.cloudsurvey.hybird.popupwindow.UpdatePopupWindow;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Opens the main screen's settings tab (as the left menu does); returns its view. */
    public static View openSettings(MainActivity main) {
        main.onStatus(10, "设置");
        // The condition is true at once; the call only gives AppDriver's wait a chance to run
        // queued work before the fragment is looked up.
        AppDriver.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
    }

    /** Presses a row of the settings tab; returns the main screen. */
    public static MainActivity click(MainActivity main, int row) {
        // Reopens the tab on every call, so a row can be pressed even after a dialog or another
        // tap has intervened.
        openSettings(main).findViewById(row).performClick();
        return main;
    }

    /** Presses a button of the dialog on top. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** 退出 asks first, logs out on the server, opens the login screen and closes the main screen. */
    @Test
    public void logoutOpensLoginScreen() {
        MainActivity main = click(AppDriver.login("lisi", "123456"), R.id.id_setting_exit);
        press(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = AppDriver.next(main);
        // Checks both states together: main is finishing while the login screen stays alive.
        assertTrue(main.isFinishing() && !login.isFinishing());
    }

    /** 检查更新: the server's newer version (seed 9.9) is offered; 更新 downloads the APK with progress, then the installer opens. */
    @Test
    public void updateDownloadsApkThenInstalls() {
        MainActivity main = click(AppDriver.login("lisi", "123456"), R.id.id_setting_update);
        SettingFragment settings = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        // updateDialog is read straight from the fragment and stays null until the server's answer
        // arrives, so the wait checks for null before checking isShowing.
        AppDriver.waitFor(() -> settings.updateDialog != null && settings.updateDialog.isShowing());
        View pop = settings.updateDialog.getContentView();
        assertEquals("版本更新", ((TextView) pop.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("优化任务列表加载速度\n修复照片断点续传问题\n", ((TextView) pop.findViewById(R.id.tv_content)).getText().toString());
        pop.findViewById(R.id.tv_yes).performClick();
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the Intent it found, since a lambda cannot
        // assign a local variable.
        AppDriver.waitFor(() -> (install[0] = Shadows.shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The path is built by plain string concatenation onto getApkDir's result, and a non-empty
        // file shows the download was written.
        File apk = new File(UpdatePopupWindow.getApkDir(main) + "evleno/云查勘.apk");
        assertTrue(apk.length() > 0);
        // Reads the notification posted with id 0 and inflates its RemoteViews to reach the bar. A
        // finished download shows progress equal to max equal to the file length, for example
        // 2048/2048.
        Notification shown = Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        ProgressBar progress = shown.contentView.apply(main, null).findViewById(R.id.content_view_progress);
        assertEquals(apk.length() + "/" + apk.length(), progress.getProgress() + "/" + progress.getMax());
    }

    /** 清除缓存 is refused while a local survey exists; without one it empties the cache folders. */
    @Test
    public void clearsCacheOnlyWithoutLocalSurveys() throws Exception {
        MainActivity main = AppDriver.login("lisi", "123456");
        SurveyVO local = new SurveyVO();
        local.setKey("9001");
        local.setToSurveyVOString("{\"sid\":9001}");
        // A stored template for the logged-in user counts as an unuploaded survey, which makes the
        // clear refuse.
        DBManager.getInstance().insertSurveyTemplate(local, "lisi");
        click(main, R.id.id_setting_clear);
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> "还有未上传的查勘任务，不能清除缓存".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting the template by its key removes the only local survey, so the next clear is
        // allowed.
        DBManager.getInstance().deleteSurveyByKey("lisi", "9001", null, true);
        // A file placed in the cache path proves that the folder really gets emptied; mkdirs
        // covers the case where the folder does not exist yet.
        File cached = new File(AppConfig.getCachePath(main), "old.jpg");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        click(main, R.id.id_setting_clear);
        press(DialogInterface.BUTTON_POSITIVE);
        // String.valueOf turns a missing message into text, so endsWith cannot throw while the
        // result dialog is still absent.
        AppDriver.waitFor(() -> !cached.exists() && String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("目录下文件已清除"));
    }

    /** The image-compression and time-watermark rows switch their boxes and keep the choice. */
    @Test
    public void keepsCompressionAndWatermarkSwitches() {
        MainActivity main = AppDriver.login("lisi", "123456");
        // The current values are read first, so the test holds whatever state an earlier test left
        // behind.
        boolean press = LoginHistoryStore.isPressed(main), watermark = PrefsStore.isAddTimeWaster(main);
        click(main, R.id.id_pic_Press);
        click(main, R.id.ll_time_watermark);
        View settings = openSettings(main);
        assertEquals(!press, ((CheckBox) settings.findViewById(R.id.picpress)).isChecked());
        assertEquals(!press, LoginHistoryStore.isPressed(main));
        // The compression choice is mirrored in AppConfig.loggedIn as well, so this field flips
        // together with the stored value.
        assertEquals(!press, AppConfig.loggedIn);
        assertEquals(!watermark, ((CheckBox) settings.findViewById(R.id.time_picpress)).isChecked());
        assertEquals(!watermark, PrefsStore.isAddTimeWaster(main));
    }
}
