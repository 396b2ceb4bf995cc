/*
 * Covers signing in on a task form. Tapping the sign entry locates the user, stores the position
 * on the current survey and posts a follow record to the server. It then shows a result dialog,
 * whose positive button opens MapSignActivity. A second tap on the entry shows a menu instead,
 * whose first button starts an activity with a TYPE extra.
 */
package com.evleno.cloudsurvey.hybird.map.sign;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.dialog;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.menu;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.press;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapSignActivityTest {

    @Test
    public void signInKeepsThePlacePostsTheFollowRecordAndShowsItOnTheMap() throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄3");
        click(form, R.id.id_layout_sign);
        // The dialog appears only after the location and the server reply, so its title is
        // awaited.
        AppDriver.waitFor(() -> "签到成功".equals(Shadows.shadowOf(dialog()).getTitle().toString()));
        assertEquals("当前位置：示例市示例区示例路1号", Shadows.shadowOf(dialog()).getMessage().toString());
        assertEquals(22.554821, EvlenoApplication.getCurrentSurvey().getLocLat(), 1e-6);
        // The follow record is read back from the server's track for the task, and must contain
        // the sign-in longitude.
        AppDriver.waitFor(() -> server("survey/get_track", "{\"objectId\":3004}").toString().contains("签到坐标 经度:113.948913"));

        press(DialogInterface.BUTTON_POSITIVE);
        MapSignActivity map = OneSurveyingTaskActivityTest.next(form);
        map.findViewById(R.id.id_title_left_layout).performClick();
        // Leaving the map screen shows the sign-in result again as a toast.
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        back(form, map);

        // On an already signed task the entry opens a menu rather than signing again.
        click(form, R.id.id_layout_sign);
        menu(R.id.btn_1);
        assertTrue(Shadows.shadowOf(form).getNextStartedActivity().hasExtra("TYPE"));
    }
}
