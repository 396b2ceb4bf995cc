/*
 * Opens the scheduling centre after login and drives its task list. The four state tabs filter the
 * tasks, and paging loads rows past the first 20. A push refresh broadcast and a pull-down both
 * reload only the first page. Tapping a row or the title button starts the matching screen. The
 * preview tests reuse the static helpers open, list, names, tap, refresh and pull, and reach their
 * screen through tap.
 */
package com.evleno.cloudsurvey.hybird.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskCreateTypeChoiseActivity;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

/** The scheduling centre ("我创建的") of zhouba, whose created tasks (seed.json, company 29) no other test uses. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingCenterActivityTest {

    /** From the app's start: login, then the left menu's "我创建的". */
    public static SchedulingCenterActivity open(String login) {
        MainActivity main = AppDriver.login(login, "123456");
        ((ListView) main.findViewById(R.id.id_left_menu_list)).performItemClick(null, 5, 5);
        // next returns the activity that the main screen started from the menu tap.
        return AppDriver.next(main);
    }

    public static ListView list(SchedulingCenterActivity centre) {
        return centre.findViewById(R.id.s_listView);
    }

    /**
     * Reads each data row's name by building its view from the adapter, skipping header and footer
     * rows. For example, with 1 header, 1 footer and a count of 22, rows 1 to 20 are read and 20
     * names come back.
     */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.id_property)).getText().toString());
        }
        return names;
    }

    /** Taps the row showing the name; returns the screen it opens. */
    public static Intent tap(SchedulingCenterActivity centre, String name) {
        ListView list = list(centre);
        AppDriver.waitFor(() -> names(list).contains(name));
        // indexOf gives a data position, so the header count is added back to get the list
        // position that performItemClick expects.
        int at = names(list).indexOf(name) + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
        // Returns the started intent, not a running screen; tests that need the screen build it
        // from this intent.
        return Shadows.shadowOf(centre).getNextStartedActivity();
    }

    static void loadMore(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        // The wait needs more than 20 rows and a name that only turns up once more rows have
        // loaded.
        AppDriver.waitFor(() -> names(list).size() > 20 && names(list).contains("松坪山公寓"));
    }

    /** Pulls the list down and waits for the reloaded first page. */
    public static void refresh(SchedulingCenterActivity centre) {
        ListView list = list(centre);
        // The header at position 0 holds its hint text two view groups deep. It is captured before
        // pulling so its text can be watched through the reload.
        TextView hint = (TextView) ((ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getChildAt(0);
        // A 600-pixel drag should show the loading hint at once; the hint returning to its idle
        // text marks the reload as finished.
        pull(list, 600);
        assertEquals("正在加载...", hint.getText().toString());
        AppDriver.waitFor(() -> "下拉刷新".equals(hint.getText().toString()));
    }

    /**
     * Feeds a synthetic drag straight into the view's touch handling: down at y=10, two moves,
     * then up, 50 ms apart. With a dy of 600, the moves go to y=310 and y=610, and the finger
     * lifts at y=610.
     */
    public static void pull(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + dy / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
    }

    @Test
    public void fourStateTabsListMyCreatedTasks() {
        SchedulingCenterActivity centre = open("zhouba");
        ListView list = list(centre);
        AppDriver.waitFor(() -> names(list).contains("海岸城写字楼1501"));
        assertEquals("我创建的", ((TextView) centre.findViewById(R.id.id_title_center_text)).getText().toString());
        // Each tab is looked up by resource name. After each click the list must hold exactly the
        // one task in that state.
        String[][] tabs = {{"id_distribution", "华侨城别墅"}, {"id_surveying", "蛇口工业区厂房"}, {"id_over_survey", "后海花园3栋"}};
        for (String[] tab : tabs) {
            centre.findViewById(centre.getResources().getIdentifier(tab[0], "id", centre.getPackageName())).performClick();
            AppDriver.waitFor(() -> names(list).equals(List.of(tab[1])));
        }
        // Returning to the first tab reloads its tasks.
        centre.findViewById(R.id.id_to_survey).performClick();
        AppDriver.waitFor(() -> names(list).contains("海岸城写字楼1501"));
    }

    @Test
    public void loadMorePullRefreshAndPushRefresh() {
        SchedulingCenterActivity centre = open("zhouba");
        ListView list = list(centre);
        AppDriver.waitFor(() -> names(list).size() == 20);
        loadMore(list);
        // The same refresh action the push receiver rebroadcasts, sent here with no extras, drops
        // the list back to one page of 20.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.evleno.hybird.push.refeash.survey"));
        AppDriver.waitFor(() -> names(list).size() == 20);
        // A second page is loaded again so the pull-down can be shown to reset the list to 20 rows
        // as well.
        loadMore(list);
        refresh(centre);
        assertEquals(20, names(list).size());
    }

    @Test
    public void tapOpensPreviewOrFinishedDetailsAndNewOpensTypeChoice() {
        SchedulingCenterActivity centre = open("zhouba");
        // A task in the first tab opens the preview, carrying the tapped task's ToSurveyVO with
        // its sid.
        Intent preview = tap(centre, "海岸城写字楼1501");
        assertEquals(SchedulingPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(6101L, (long) ((ToSurveyVO) preview.getSerializableExtra("ToSurveyVO")).getSid());
        centre.findViewById(R.id.id_over_survey).performClick();
        // A task in the finished tab opens the finished-task details screen instead of the
        // preview.
        Intent done = tap(centre, "后海花园3栋");
        assertEquals(OverSurveyDetailsActivity.class.getName(), done.getComponent().getClassName());
        // The title's right button starts the create-type choice and also finishes the centre.
        centre.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals(TaskCreateTypeChoiseActivity.class.getName(), Shadows.shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        assertTrue(centre.isFinishing());
    }
}
