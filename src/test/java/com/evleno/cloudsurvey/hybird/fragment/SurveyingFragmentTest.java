/*
 * Exercises the surveying tab, which lists the login's working tasks. surveying() opens the tab
 * through NewTaskFragmentTest.tab and returns its list, and rowOf() finds a row by the property
 * name shown in it. The tests tap a row's front view to open it, and use its revoke button to
 * delete it. keys() reads the surveys stored on the device, so a test can check that a local copy
 * is created when a task is opened and dropped when it is revoked.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.names;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.row;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.rows;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The surveying tab of zhaoliu (seed tasks 2004-2006, working). */
@RunWith(RobolectricTestRunner.class)
public class SurveyingFragmentTest {

    static ListView surveying(MainActivity main) {
        // The arguments are the tab index, fragment tag and list id that NewTaskFragmentTest.tab
        // expects for this tab.
        return NewTaskFragmentTest.tab(main, 2, "SurveyingFragment", R.id.fs_listView, 2);
    }

    static View rowOf(ListView list, String name) {
        // The name must be listed; otherwise indexOf gives -1 and that index is what row()
        // receives.
        return row(list, names(list, R.id.id_property).indexOf(name));
    }

    @Test
    public void listsWorkingTasksWithProgress() {
        ListView list = surveying(AppDriver.login("zhaoliu", "123456"));
        assertEquals("10%", text(rowOf(list, "车公庙大厦1801"), R.id.id_progress_text));
        // alpha_view stays visible while the task has no stored copy; the next test shows it
        // turning GONE once the template has been fetched.
        assertEquals(View.VISIBLE, rowOf(list, "车公庙大厦1801").findViewById(R.id.alpha_view).getVisibility());
        assertEquals(View.VISIBLE, rowOf(list, "车公庙大厦1801").findViewById(R.id.iv_task_state).getVisibility());
    }

    @Test
    public void tapOpensDetailsOrFetchesTemplateOrOpensLocalCopy() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = surveying(main);
        // The first seeded row opens the details screen and tags the intent with from=surveying,
        // instead of opening the form.
        rowOf(list, "车公庙大厦1801").findViewById(R.id.front_view).performClick();
        Intent details = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("surveying", details.getStringExtra("from"));

        rowOf(list, "南山书城B座").findViewById(R.id.front_view).performClick();
        // peek leaves the intent in place so the next line can consume it; fetching the template
        // is asynchronous, so the start is awaited.
        AppDriver.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OneSurveyingTaskActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2004", EvlenoApplication.getCurrentSurvey().getKey());
        // Once the template is stored, the row drops its alpha overlay.
        assertEquals(View.GONE, rowOf(list, "南山书城B座").findViewById(R.id.alpha_view).getVisibility());

        // A second tap must not fetch again; the activity is started synchronously, so no wait is
        // needed.
        rowOf(list, "南山书城B座").findViewById(R.id.front_view).performClick(); // the stored copy opens at once
        assertEquals(OneSurveyingTaskActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2004", EvlenoApplication.getCurrentSurvey().getKey());
    }

    /** Keys of the surveys stored on the device. */
    static List<String> keys() {
        List<String> keys = new ArrayList<>();
        // Reads straight from the survey service's local store rather than from the list, so the
        // check covers storage and not only the UI.
        for (SurveyVO survey : CoreManager.getInstance().getSurveyService().getLocalSurveys()) keys.add(survey.getKey());
        return keys;
    }

    @Test
    public void swipeDeleteRevokesTheTaskAndDropsItsLocalCopy() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = surveying(main);
        // Opening the task first stores its local copy, so the revoke below has a copy whose
        // removal can be observed.
        rowOf(list, "红树湾壹号5栋").findViewById(R.id.front_view).performClick();
        AppDriver.waitFor(() -> Shadows.shadowOf(main).getNextStartedActivity() != null);
        assertTrue(keys().contains("2005"));
        int before = rows(list);
        // The revoke button asks for confirmation; only the positive dialog button performs the
        // request, and the toast marks its completion.
        rowOf(list, "红树湾壹号5栋").findViewById(R.id.cancle_task).performClick();
        NewTaskFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> "查勘任务已撤销".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, rows(list));
        assertFalse(names(list, R.id.id_property).contains("红树湾壹号5栋"));
        assertFalse(keys().contains("2005"));
        // Pausing and resuming makes the fragment reload its list; the revoked task must stay
        // absent, so the removal holds beyond the in-memory adapter.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(main);
        ins.callActivityOnResume(main);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(names(list, R.id.id_property).contains("红树湾壹号5栋"));
    }
}
