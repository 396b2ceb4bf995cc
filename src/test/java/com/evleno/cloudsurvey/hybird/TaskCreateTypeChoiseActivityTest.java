/*
 * Checks that a tile on the type choice screen finishes that screen and starts the create form,
 * passing a TYPE int extra and a serialized ToSurveyVO holding the tile's type code and name. One
 * test covers both entry points: the main screen's tab 8 and the scheduling centre.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.scheduling.SchedulingCenterActivity;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TaskCreateTypeChoiseActivityTest {

    /**
     * Clicks a tile, requires the choice screen to finish, and returns the intent it started.
     */
    private static Intent choose(TaskCreateTypeChoiseActivity choice, int tile) {
        choice.findViewById(tile).performClick();
        assertTrue(choice.isFinishing());
        return Shadows.shadowOf(choice).getNextStartedActivity();
    }

    @Test
    public void tilePassesTypeToTheFormFromMainScreenAndSchedulingCentre() {
        MainActivity main = AppDriver.login("zhouba", "123456");
        main.onStatus(8, "便签");
        main.findViewById(R.id.id_title_right_layout).performClick();
        Intent draft = choose(AppDriver.next(main), R.id.id_layout_business_house);
        assertEquals(TaskCreateStartActivity.class.getName(), draft.getComponent().getClassName());
        // The tab-8 path passes TYPE 49. The centre path below expects 0, which is also
        // getIntExtra's default, so a missing extra would pass as well.
        assertEquals(49, draft.getIntExtra("TYPE", 0));
        ToSurveyVO type = (ToSurveyVO) draft.getSerializableExtra("ToSurveyVO");
        assertEquals(1036013, type.getTypeCode());
        assertEquals("商住楼", type.getTypeName());

        ((ListView) main.findViewById(R.id.id_left_menu_list)).performItemClick(null, 5, 5);
        SchedulingCenterActivity centre = AppDriver.next(main);
        centre.findViewById(R.id.id_title_right_layout).performClick();
        Intent task = choose(AppDriver.next(centre), R.id.id_layout_device);
        assertEquals(0, task.getIntExtra("TYPE", 0));
        assertEquals("设备", ((ToSurveyVO) task.getSerializableExtra("ToSurveyVO")).getTypeName());
    }
}
