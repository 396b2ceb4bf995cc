/*
 * Opens a finished survey's follow-up records from its details screen and checks the timeline's
 * length, the task name and the first record's text.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Follow-up records of the finished survey 4021 (seed.json: two records), from its details' title button. */
@RunWith(RobolectricTestRunner.class)
public class FollowUpRecordActivityTest {

    @Test
    public void timelineListsRecords() {
        OverSurveyDetailsActivity o = OverSurveyDetailsActivityTest.open();
        o.findViewById(R.id.id_title_right_layout).performClick();
        FollowUpRecordActivity f = AppDriver.next(o);
        ListView list = f.findViewById(R.id.id_right_list);
        // The list's adapter is set only after the records load, so the test waits for it before
        // counting.
        AppDriver.waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getCount());
        assertEquals("皇岗花园8栋", TaskDetailsActivityTest.text(f, R.id.id_names));
        // The first row's text ends with the follower's name, a tab, and the note.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.id_follow_content)).getText().toString().endsWith("钱九\t已到现场，业主在家"));
    }
}
