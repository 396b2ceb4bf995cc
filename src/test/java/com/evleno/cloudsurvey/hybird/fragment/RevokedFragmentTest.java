/*
 * Opens the revoked tab and checks the seeded revoked task's relative age and its tap, which opens
 * task details marked as coming from the revoked list. The row is found by name because
 * cancellations made by other tests can add revoked rows.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.names;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The revoked tab of zhaoliu (seed task 2009; other tests may revoke more of zhaoliu's tasks). */
@RunWith(RobolectricTestRunner.class)
public class RevokedFragmentTest {

    @Test
    public void listsRevokedTasksAndTapOpensDetails() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = NewTaskFragmentTest.tab(main, 4, "RevokedFragment", R.id.rf_listView, 1);
        int i = names(list, R.id.id_property).indexOf("泥岗村旧改地块");
        // The age label is relative to now, so this seed row reads one day ago.
        assertEquals("1天前", NewTaskFragmentTest.text(NewTaskFragmentTest.row(list, i), R.id.id_time));
        NewTaskFragmentTest.click(list, i);
        Intent details = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        // This from value differs from the new-task and itinerary tabs, which both pass new.
        assertEquals("revoked", details.getStringExtra("from"));
        assertEquals(2009L, (long) ((ToSurveyVO) details.getSerializableExtra("ToSurveyVO")).getSid());
    }
}
