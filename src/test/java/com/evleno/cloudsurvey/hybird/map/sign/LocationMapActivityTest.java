package com.evleno.cloudsurvey.hybird.map.sign;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationMapActivityTest {

    /** The mark screen of the task, switched from the stored mark to marking ("重新标注"). */
    public static LocationMapActivity remark(String task) throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open(task);
        click(form, R.id.id_layout_mark);
        LocationMapActivity map = next(form);
        View screen = map.getWindow().getDecorView();
        assertEquals("重新标注", text(screen, R.id.id_title_right_text));
        map.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("保存", text(screen, R.id.id_title_right_text));
        return map;
    }

    @Test
    public void markSavesTheLocatedPositionAndZoom() throws Exception {
        LocationMapActivity map = remark("翠湖山庄14");
        map.findViewById(R.id.loc_now).performClick();
        AppDriver.waitFor(() -> "示例市示例区示例路1号".equals(text(map.getWindow().getDecorView(), R.id.loc_title_text_gps)));
        map.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("标注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("重新标注", text(map.getWindow().getDecorView(), R.id.id_title_right_text));
        SurveyVO survey = EvlenoApplication.getCurrentSurvey();
        assertEquals(22.554821, survey.getLat(), 1e-6);
        assertEquals(113.948913, survey.getLng(), 1e-6);
        assertEquals(17, survey.getMapLevel());
    }
}
