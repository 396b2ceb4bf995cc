/*
 * Runs the backup screen's restore and backup rows in sequence and reads each outcome from the
 * latest alert dialog. run() clicks a row and polls message() until an alert with the expected
 * prefix appears. For that reason each result alert is dismissed with the positive button before
 * the next run; otherwise the old alert would satisfy the wait at once.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackUpRestoreActivityTest {

    /** Presses the row, waits for the alert that ends the run and returns its message. */
    static String run(BackUpRestoreActivity screen, int row, String prefix) {
        // The method returns as soon as any showing alert starts with prefix, so an earlier alert
        // with the same prefix must be closed first.
        screen.findViewById(row).performClick();
        AppDriver.waitFor(() -> message().startsWith(prefix));
        return message();
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // When no alert exists or the latest one is hidden, the method returns an empty string,
        // which matches no prefix.
        return d == null || !d.isShowing() ? "" : String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage());
    }

    /** Restores zhangsan's server backup (seed sid 1003), backs it up again, then restores it over the local copy. */
    @Test
    public void restoreThenBackupThenOverwrite() {
        BackUpRestoreActivity screen = AppDriver.next(SettingFragmentTest.click(AppDriver.login("zhangsan", "123456"), R.id.id_setting_backup));
        assertEquals("任务还原完成 一共还原1条任务", run(screen, R.id.id_restore, "任务还原"));
        // After the first restore the only local survey has the seeded key.
        assertEquals("1003", CoreManager.getInstance().getSurveyService().getLocalSurveys().get(0).getKey());
        SettingFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("一共备份1条查勘任务!", run(screen, R.id.id_backup, "一共备份"));
        SettingFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        // A second restore finds that task locally and asks whether to overwrite it, instead of
        // restoring at once.
        assertEquals("当前查勘中存在任务：海岸城购物中心L2-18\t 是否覆盖任务?", run(screen, R.id.id_restore, "当前查勘中"));
        SettingFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> message().startsWith("任务还原"));
        assertEquals("任务还原完成 一共还原1条任务", message());
        // The overwrite replaced the local task instead of adding a second copy, so the count
        // stays 1.
        assertEquals(1, CoreManager.getInstance().getSurveyService().getLocalSurveys().size());
    }
}
