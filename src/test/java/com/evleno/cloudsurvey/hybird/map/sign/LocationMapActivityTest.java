/*
 * Covers the mark screen opened from a task form. mark() opens the form through
 * OneSurveyingTaskActivityTest and taps the mark entry. It then waits until the screen shows the
 * located address, which is the precondition both tests start from. Saving writes the located
 * position and zoom into the current survey. Collecting nearby places fills the form using the
 * kinds checked in PrefsStore.
 */
package com.evleno.cloudsurvey.hybird.map.sign;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.AroundActivityTest;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.vo.AroundKindsBeanSerializable;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationMapActivityTest {

    /** The mark screen of a task not marked yet: it locates the user at once and offers "保存". */
    public static LocationMapActivity mark(String task) throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open(task);
        click(form, R.id.id_layout_mark);
        LocationMapActivity map = next(form);
        // A task not yet marked offers 保存; once saved, the same button reads 重新标注.
        assertEquals("保存", text(map.getWindow().getDecorView(), R.id.id_title_right_text));
        // Location arrives asynchronously; the address must be shown before anything is saved.
        AppDriver.waitFor(() -> "示例市示例区示例路1号".equals(text(map.getWindow().getDecorView(), R.id.loc_title_text_gps)));
        return map;
    }

    @Test
    public void markSavesTheLocatedPositionAndZoom() throws Exception {
        LocationMapActivity map = mark("翠湖山庄14");
        map.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("标注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("重新标注", text(map.getWindow().getDecorView(), R.id.id_title_right_text));
        SurveyVO survey = EvlenoApplication.getCurrentSurvey();
        // The saved coordinates and map level are the located ones, held on the current survey in
        // the application.
        assertEquals(22.554821, survey.getLat(), 1e-6);
        assertEquals(113.948913, survey.getLng(), 1e-6);
        assertEquals(17, survey.getMapLevel());
    }

    @Test
    public void collectFillsTheFormFromTheConfiguredKinds() throws Exception {
        LocationMapActivity map = mark("翠湖山庄17");
        // Every kind except 学校 is checked, and the list is written back so the screen reads it
        // again.
        List<AroundKindsBeanSerializable> kinds = PrefsStore.loadAroundKindsBeanSerializable(map);
        for (AroundKindsBeanSerializable k : kinds) k.setChecked(!"学校".equals(k.getName()));
        PrefsStore.saveAroundKindsBeans(map, kinds);
        // Pausing and resuming makes the activity reload the kinds it just saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(map);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(map);
        // The position is saved before collecting, which then searches around it.
        map.findViewById(R.id.id_title_right_layout).performClick();
        map.findViewById(R.id.iv_collect).performClick();
        // The search posts its results with a delay, so the clock runs 2 s before the count is
        // awaited.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Four places are found for the checked kinds; the form's 银行 field then lists both banks
        // joined with 、.
        AppDriver.waitFor(() -> "4条".equals(text(map.getWindow().getDecorView(), R.id.tv_ar_nb)));
        assertEquals("示例银行示例路支行、样例银行营业部", AroundActivityTest.value("银行"));
    }
}
