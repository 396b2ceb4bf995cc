/*
 * Creates a draft by adding a finished task to the case library from its details screen, then
 * checks the drafts tab. draft pauses the main screen by hand while the details screen is in front
 * and resumes it afterwards, so main's lifecycle follows the switch before the drafts tab opens.
 * The tests open the draft's form and delete the draft through its swipe menu. Each server round
 * trip is awaited on a toast.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.names;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.row;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.rows;
import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The drafts tab: a draft (with a cloud case) made from zhaoliu's finished task 2007 on its details screen. */
@RunWith(RobolectricTestRunner.class)
public class NoteFragmentTest {

    static final String TASK = "福田口岸商铺12号";

    /** Adds finished task 2007 to the case library from its details screen, goes back and opens the drafts tab. */
    static ListView draft(MainActivity main) {
        ListView finished = OverSurveyFragmentTest.finished(main);
        // The finished tab opens details from the container view inside the row, not from the
        // list's item click, so that view is the one pressed.
        row(finished, names(finished, R.id.id_property).indexOf(TASK)).findViewById(R.id.rl_over_adpter).performClick();
        OverSurveyDetailsActivity details = AppDriver.next(main);
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Pausing main matches the details screen covering it; the matching resume below runs
        // after the details screen is finished.
        ins.callActivityOnPause(main);
        AppDriver.waitFor(() -> details.findViewById(R.id.iv_add).hasOnClickListeners()); // once the details arrive
        details.findViewById(R.id.iv_add).performClick();
        AppDriver.waitFor(() -> "成功加入到查勘案例库".equals(ShadowToast.getTextOfLatestToast()));
        // Only finishes the details screen; main's resume is called explicitly on the next line.
        details.finish();
        ins.callActivityOnResume(main);
        return NewTaskFragmentTest.tab(main, 8, "NoteFragment", R.id.lv_drafts, 1);
    }

    @Test
    public void listsDraftsAndTapOpensTheForm() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = draft(main);
        // The draft is looked up by name, since other drafts may sit above it in the list.
        int i = names(list, R.id.id_property).indexOf(TASK);
        NewTaskFragmentTest.click(list, i);
        Intent form = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(OneSurveyingTaskActivity.class.getName(), form.getComponent().getClassName());
        // The tap hands the form a TYPE extra and stores the current survey; parsing that survey's
        // JSON back confirms that it belongs to this task.
        assertEquals(49, form.getIntExtra("TYPE", 0));
        assertEquals(TASK, new Gson().fromJson(EvlenoApplication.getCurrentSurvey().getToSurveyVOString(), ToSurveyVO.class).getNames());
    }

    @Test
    public void swipeDeleteRemovesTheCloudCaseThenTheDraft() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = draft(main);
        int before = rows(list);
        ViewGroup menu = (ViewGroup) ((ViewGroup) row(list, names(list, R.id.id_property).indexOf(TASK))).getChildAt(1);
        // Reset first, so the wait cannot match a toast from before the delete.
        ShadowToast.reset();
        menu.getChildAt(0).performClick();
        // Every poll also advances the main looper by 300 ms, which lets the delayed steps of the
        // two-part delete run until its final toast appears.
        AppDriver.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return "删除查勘草稿成功".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(before - 1, rows(list));
    }
}
