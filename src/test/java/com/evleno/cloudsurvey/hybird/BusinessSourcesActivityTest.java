/*
 * Covers the business-source picker of the task-creation form for two kinds of login. For an inner
 * account, the test picks client, branch, sub-branch and contact in turn. It checks that the
 * contact's phone fills in and that the form row shows the four names joined. For an outer
 * account, the source is preset, the client field is locked, and the staff row is refused.
 */
package com.evleno.cloudsurvey.hybird;

import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.back;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.child;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.pick;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.row;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.scheduling.SchedulingCenterActivity;
import com.evleno.cloudsurvey.hybird.scheduling.SchedulingPreviewActivity;
import com.evleno.cloudsurvey.hybird.scheduling.SchedulingPreviewActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusinessSourcesActivityTest {

    /**
     * Reads the current text of an EditText on the source screen.
     */
    private static String text(BusinessSourcesActivity source, int id) {
        return ((EditText) source.findViewById(id)).getText().toString();
    }

    @Test
    public void clientBranchSubBranchAndContactCascade() {
        MainActivity main = AppDriver.login("zhouba", "123456");
        TaskCreateStartActivity form = TaskCreateStartActivityTest.form(main);
        // Row 8 is the business-source row, as the shown(form, 8) checks confirm.
        row(form, 8).performClick();
        BusinessSourcesActivity source = child(form);
        // Each pick selects the named entry in the list that is open. The four calls must go in
        // this order because each level's list depends on the one before.
        pick("示例银行");
        pick("示例银行深圳分行");
        pick("示例银行福田支行");
        pick("刘洋");
        // The phone is filled in from the chosen contact, not typed.
        assertEquals("0755-83330001", text(source, R.id.id_phone_edit));
        source.findViewById(R.id.id_title_left_layout).performClick();
        back(form, source);
        // The form row joins the four names with no separator.
        assertEquals("示例银行示例银行深圳分行示例银行福田支行刘洋", shown(form, 8));

        // the login's app entries are left as they were: the task preview still finds its app
        ((ListView) main.findViewById(R.id.id_left_menu_list)).performItemClick(null, 5, 5);
        // Menu entry 5 starts a screen of its own instead of switching a fragment, so the test
        // takes it from the main activity's started intents.
        SchedulingCenterActivity centre = AppDriver.next(main);
        SchedulingPreviewActivity preview = SchedulingPreviewActivityTest.preview(centre, "海岸城写字楼1501");
        SchedulingPreviewActivityTest.reallocate(preview);
    }

    @Test
    public void outerAccountKeepsItsOwnSourceAndCannotPickStaff() {
        TaskCreateStartActivity form = TaskCreateStartActivityTest.form(AppDriver.login("bank01", "bank123"));
        assertEquals("示例房地产评估有限公司", shown(form, 8));
        // Row 5 is the staff row. An outer account gets a toast instead of a picker.
        row(form, 5).performClick();
        assertEquals("外部账号不能选择查勘员", ShadowToast.getTextOfLatestToast());
        row(form, 8).performClick();
        BusinessSourcesActivity source = child(form);
        assertEquals("示例银行福田支行", text(source, R.id.id_sub_branch_edit));
        assertEquals("示例银行", text(source, R.id.id_contact_edit));
        // The client cannot be edited and its picker is hidden, so an outer account keeps the
        // source it was given.
        assertFalse(source.findViewById(R.id.id_client_edit).isEnabled());
        assertEquals(View.GONE, source.findViewById(R.id.id_client_show).getVisibility());
    }
}
