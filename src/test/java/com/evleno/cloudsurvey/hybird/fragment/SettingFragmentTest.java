package com.evleno.cloudsurvey.hybird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Logs in and opens the settings tab; returns its view. */
    public static View openSettings(MainActivity main) {
        main.onStatus(10, "设置");
        AppDriver.waitFor(() -> true);
        return main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
    }

    /** Logs-in screen's settings tab: presses the row, returns the main screen. */
    public static MainActivity click(MainActivity main, int row) {
        openSettings(main).findViewById(row).performClick();
        return main;
    }

    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void logoutOpensLoginScreen() {
        MainActivity main = AppDriver.login("lisi", "123456");
        openSettings(main).findViewById(R.id.id_setting_exit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        LoginActivity login = AppDriver.next(main);
        assertTrue(main.isFinishing());
    }
}
