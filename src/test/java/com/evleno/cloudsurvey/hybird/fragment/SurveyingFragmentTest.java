package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.names;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.row;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.rows;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The surveying tab of zhaoliu (seed tasks 2004-2006, working). */
@RunWith(RobolectricTestRunner.class)
public class SurveyingFragmentTest {

    static ListView surveying(MainActivity main) {
        return NewTaskFragmentTest.tab(main, 2, "SurveyingFragment", R.id.fs_listView, 2);
    }

    static View rowOf(ListView list, String name) {
        return row(list, names(list, R.id.id_property).indexOf(name));
    }

    @Test
    public void listsWorkingTasksWithProgress() {
        MainActivity mm = AppDriver.login("zhaoliu", "123456");
        ListView list = surveying(mm);
        SurveyingFragment f = (SurveyingFragment) mm.getSupportFragmentManager().findFragmentByTag("SurveyingFragment");
        for (com.evleno.cloudsurvey.hybird.vo.SurveyVO v : f.surveyList) System.out.println("DBG " + v.getKey() + " " + v.getLat() + " " + v.getLng() + " " + v.getLocLat());
        for (int i = 0; i < rows(list); i++) System.out.println("DBG row " + text(row(list, i), R.id.id_property) + " " + text(row(list, i), R.id.id_progress_text));
        assertEquals("10%", text(rowOf(list, "南山书城B座"), R.id.id_progress_text));
        assertEquals(View.VISIBLE, rowOf(list, "南山书城B座").findViewById(R.id.alpha_view).getVisibility());
        assertEquals("0%", text(rowOf(list, "车公庙大厦1801"), R.id.id_progress_text));
        assertEquals(View.VISIBLE, rowOf(list, "车公庙大厦1801").findViewById(R.id.iv_task_state).getVisibility());
    }

    @Test
    public void tapOpensDetailsOrFetchesTemplateOrOpensLocalCopy() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = surveying(main);
        rowOf(list, "车公庙大厦1801").findViewById(R.id.front_view).performClick();
        Intent details = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("surveying", details.getStringExtra("from"));

        rowOf(list, "南山书城B座").findViewById(R.id.front_view).performClick();
        AppDriver.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(OneSurveyingTaskActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2004", EvlenoApplication.getCurrentSurvey().getKey());
        assertEquals(View.GONE, rowOf(list, "南山书城B座").findViewById(R.id.alpha_view).getVisibility());

        EvlenoApplication.saveCurrentSurvey(null);
        rowOf(list, "南山书城B座").findViewById(R.id.front_view).performClick();
        assertEquals(OneSurveyingTaskActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2004", EvlenoApplication.getCurrentSurvey().getKey());
    }

    @Test
    public void swipeDeleteRevokesTheTaskAndDropsItsLocalCopy() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = surveying(main);
        rowOf(list, "红树湾壹号5栋").findViewById(R.id.front_view).performClick();
        AppDriver.waitFor(() -> Shadows.shadowOf(main).getNextStartedActivity() != null);
        assertEquals(1, CoreManager.getInstance().getSurveyService().getLocalSurveys().size());
        int before = rows(list);
        rowOf(list, "红树湾壹号5栋").findViewById(R.id.cancle_task).performClick();
        NewTaskFragmentTest.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> "查勘任务已撤销".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, rows(list));
        assertFalse(names(list, R.id.id_property).contains("红树湾壹号5栋"));
        assertEquals(0, CoreManager.getInstance().getSurveyService().getLocalSurveys().size());
    }
}
