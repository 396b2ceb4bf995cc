/*
 * Reuses cases in two ways. A local survey is found by typing pinyin initials, and a company cloud
 * case is found by words. Each chosen case copies its values into the open survey form, and
 * section() counts how many of each section's items are filled. Filling the first task before
 * opening the second is what gives the local search something to find.
 */
package com.evleno.cloudsurvey.hybird;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.fill;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.section;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reusing a case in sunqi's tasks: a local survey of the same type, or a cloud case of the company (seed case C3). */
@RunWith(RobolectricTestRunner.class)
public class CaseActivityTest {

    @Test
    public void localCaseFoundByPinyinFillsTheSurvey() throws Exception {
        OneSurveyingTaskActivity first = OneSurveyingTaskActivityTest.open("翠湖山庄11");
        // The values filled here are what later make the second task's first section read 2 of 5.
        fill(first, 0, "翠湖山庄11栋", "77");
        click(first, R.id.id_title_left_layout);
        // Back on the list, the second task is opened by clicking its row's front view.
        View row = OneSurveyingTaskActivityTest.row(OneSurveyingTaskActivityTest.surveying(), "翠湖山庄12");
        row.findViewById(R.id.front_view).performClick();
        OneSurveyingTaskActivity form = next(OneSurveyingTaskActivityTest.main);

        click(form, R.id.iv_input);
        CaseActivity cases = next(form);
        ListView list = cases.findViewById(R.id.lv_case);
        ((EditText) cases.findViewById(R.id.et_content)).setText("chsz11");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("翠湖山庄11", text(list.getAdapter().getView(0, null, list), R.id.tv_name));
        list.performItemClick(null, 0, 0);
        back(form, cases);
        assertEquals("基本信息 2/5", section(form, 0));
    }

    static int cases(ListView list) {
        // The adapter's count includes header and footer views, so these are subtracted to leave
        // only case rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void cloudCaseSearchedByWordsFillsPlaceRemarksAndItems() throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄13");
        click(form, R.id.iv_input);
        CaseActivity cases = next(form);
        // The title-right action switches the screen to cloud cases, and the center title confirms
        // the switch.
        cases.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("云端案例", text(cases.getWindow().getDecorView(), R.id.id_title_center_text));
        // The cloud list view exists only after the switch, so the test waits for it before
        // looking it up.
        AppDriver.waitFor(() -> cases.findViewById(R.id.nt_listView) != null);
        ListView list = cases.findViewById(R.id.nt_listView);
        AppDriver.waitFor(() -> cases(list) == 1);
        ((EditText) cases.findViewById(R.id.et_content)).setText("波托菲诺");
        // A query that matches no cloud case empties the list, and a word from the case brings it
        // back.
        AppDriver.waitFor(() -> cases(list) == 0);
        ((EditText) cases.findViewById(R.id.et_content)).setText("旧案");
        AppDriver.waitFor(() -> cases(list) == 1);
        // The position is offset by the header count so the first case row is clicked, not a
        // header.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        back(form, cases);
        // The section counts and the latitude show that items, remarks and the place were all
        // copied from the case.
        assertEquals("基本信息 1/5 [建筑面积]", section(form, 0));
        assertEquals("备注 1/1", section(form, 2));
        assertEquals(22.5401, EvlenoApplication.getCurrentSurvey().getLat(), 1e-6);
    }
}
