/*
 * Covers the transfer screen, reached from the task details surveyor row. For a user with no
 * third-party app the staff list never gets an adapter. Otherwise the staff load asynchronously, a
 * search narrows them, and picking a person transfers the task. The transfer then closes the
 * transfer screen and, once its result is handed back, the details too.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Transfer of qianjiu's task 4005 (seed.json, company 28): the staff come from the third-party ulist (11006). */
@RunWith(RobolectricTestRunner.class)
public class TransmitActivityTest {

    /** sunqi's login reply lists no third-party app: the transfer screen of task 3001 opens with no staff to pick. */
    @Test
    public void userWithoutThirdPartyAppOpensTransfer() {
        // Opens the survey form of a seeded task by name; its header opens details, and details
        // then opens the transfer screen.
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄");
        form.findViewById(R.id.id_head_layout).performClick();
        TaskDetailsActivity d = AppDriver.next(form);
        d.findViewById(R.id.id_layout_survey_man).performClick();
        TransmitActivity t = AppDriver.next(d);
        // With no staff to show, the list keeps a null adapter instead of an empty one.
        assertEquals(null, ((ListView) t.findViewById(R.id.lv_transmit)).getAdapter());
    }

    @Test
    public void transferPicksStaffBySearchAndClosesDetails() {
        // details is an instance method, so a throwaway test instance is made to reuse its login
        // and tap path.
        TaskDetailsActivity d = new TaskDetailsActivityTest().details("星河明居4");
        d.findViewById(R.id.id_layout_survey_man).performClick();
        TransmitActivity t = AppDriver.next(d);
        ListView staff = t.findViewById(R.id.lv_transmit);
        AppDriver.waitFor(() -> staff.getAdapter() != null);
        ((EditText) t.findViewById(R.id.et_content)).setText("ws");
        // The search filters the adapter in place, leaving a single person.
        assertEquals(1, staff.getAdapter().getCount());
        assertEquals("吴十", ((TextView) staff.getAdapter().getView(0, null, staff).findViewById(R.id.tv_name)).getText().toString());
        staff.performItemClick(staff.getAdapter().getView(0, null, staff), 0, 0);
        TaskDetailsActivityTest.toast("转交成功");
        assertTrue(t.isFinishing());
        // Details finishes only after it receives the RESULT_OK that the transfer screen set.
        Shadows.shadowOf(d).receiveResult(t.getIntent(), Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());
    }
}
