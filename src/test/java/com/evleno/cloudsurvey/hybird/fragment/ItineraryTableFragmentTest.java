/*
 * Creates itinerary entries by setting a travel date on a task in the new-task list, then opens
 * the itinerary tab and works on that task's row. Rows are looked up by property name every time,
 * because setting, changing or deleting a plan can move or remove them. plan and menu rely on
 * NewTaskFragmentTest's picker helper. Every wait after a pick keys on the toast that follows the
 * server's answer.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.names;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.row;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.utils.ListUtils;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;


/** The itinerary tab: plans of zhaoliu's new task 2002 (东湖公寓2栋202), made on the new-task tab. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryTableFragmentTest {

    static final String TASK = "东湖公寓2栋202";

    /** Sets the task's itinerary time on the new-task tab, then opens the itinerary tab. */
    static ListView plan(MainActivity main, int days) {
        ListView tasks = NewTaskFragmentTest.newTasks(main);
        // Finds the task's row by its name rather than by a fixed position, because the order of
        // the list is not pinned here.
        row(tasks, names(tasks, R.id.id_property).indexOf(TASK)).findViewById(R.id.add_travel).performClick();
        NewTaskFragmentTest.pick(days, true);
        // pick resets toasts before confirming, so this wait matches the toast of this pick only.
        // String.valueOf turns a missing toast into text, so startsWith never throws.
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("行程时间"));
        return NewTaskFragmentTest.tab(main, 5, "ItineraryTableFragment", R.id.it_listView, 1);
    }

    static int indexOf(ListView list) {
        return names(list, R.id.id_property).indexOf(TASK);
    }

    /** Presses item index (0 time, 1 delete) of the swipe menu of the task's row. */
    static void menu(ListView list, int index) {
        // The row's second child holds the swipe menu items, so their buttons can be pressed
        // without performing a swipe gesture.
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, indexOf(list))).getChildAt(1);
        menu.getChildAt(index).performClick();
    }

    @Test
    public void listsPlansMarksPastOnesAndTapOpensTheTask() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        // A day offset of -1 dates the plan yesterday, so the row must show the past-plan label.
        ListView list = plan(main, -1);
        View row = row(list, indexOf(list));
        assertEquals("已过行程时间", text(row, R.id.id_plan_time));
        NewTaskFragmentTest.click(list, indexOf(list));
        Intent details = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("new", details.getStringExtra("from"));
        assertEquals(2002L, (long) ((ToSurveyVO) details.getSerializableExtra("ToSurveyVO")).getSid());
    }

    @Test
    public void longPressAndSwipeMenuChangeAndDeletePlans() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = plan(main, -1);
        // Calls the long-press listener directly with the row and its index, which opens the same
        // time picker a real long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, indexOf(list)), indexOf(list), 0);
        NewTaskFragmentTest.pick(3, true);
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(TASK + "更新计划行程成功"));
        // The row is rebuilt after the update, and a date three days ahead must no longer carry
        // the past label.
        assertFalse(text(row(list, indexOf(list)), R.id.id_plan_time).contains("已过"));

        menu(list, 0);
        // The menu's time item opens the picker, and cancelling it with the left button clears the
        // plan, so the wait expects the row to leave the list.
        NewTaskFragmentTest.pick(0, false);
        AppDriver.waitFor(() -> indexOf(list) == -1);

        // Plans the task again two days ahead, so a row exists for the delete item.
        ListView replanned = plan(main, 2);
        menu(replanned, 1);
        // These checks run without waiting, so the delete item must drop the row at once. The
        // second check confirms that the service's plan list no longer holds task 2002.
        assertEquals(-1, indexOf(replanned));
        assertEquals(-1, ListUtils.indexOfSid("2002", CoreManager.getInstance().getSurveyService().getPlanSurveys("zhaoliu")));
    }
}
