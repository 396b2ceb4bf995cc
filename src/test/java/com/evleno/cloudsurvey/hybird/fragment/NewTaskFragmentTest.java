/*
 * Supplies the list-driving helpers that every tab test in this package uses, and tests the
 * new-task tab with them. tab switches the main screen's page, lets delayed loads run, and then
 * polls until the list holds enough rows. row, text, names and click address data rows by index
 * and add the header count themselves, so callers never count header or footer views. pick and
 * press act on the most recent dialog, so each must follow the tap that opened it. Each test logs
 * in afresh and relies on the seeded tasks, checking order, marks, paging, search, details,
 * itinerary times and cancellation.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskDetailsActivity;
import com.evleno.cloudsurvey.hybird.popupwindow.UpdatePopupWindow;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The new-task tab (the main screen's first page) of zhaoliu (seed.json, company 26): tasks 2001-2003 and 52 more waiting. */
@RunWith(RobolectricTestRunner.class)
public class NewTaskFragmentTest {

    /** Opens a tab of the main screen as the left menu does; returns its list once it holds at least min rows. */
    static ListView tab(MainActivity main, int status, String tag, int listId, int min) {
        // The status number chooses the page, and the tag passed in must be the one the matching
        // fragment is added under. Otherwise the lookup below gets null and getView throws.
        main.onStatus(status, "");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // some tabs load 300 ms after they show
        ListView list = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId);
        // Polls until the adapter has at least min data rows, so callers never read a list that is
        // still loading.
        AppDriver.waitFor(() -> rows(list) >= min);
        return list;
    }

    static int rows(ListView list) {
        // Before an adapter is set the count is zero. After that, header and footer views such as
        // a load-more footer are subtracted, so only data rows count.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of data row i as the list draws it. */
    static View row(ListView list, int i) {
        // Passing null instead of a recycled view makes the adapter build a fresh view for the
        // current data on every call. Each call therefore returns a new object, not the view on
        // screen.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        // Each row is rebuilt on every pass, so the result is a snapshot of the names in list
        // order. For example, 51 loaded rows give 51 names.
        for (int i = 0; i < rows(list); i++) names.add(text(row(list, i), id));
        return names;
    }

    static void click(ListView list, int i) {
        // The list's item listener expects adapter positions, so the header count is added back to
        // the data index; the row id passed is always 0.
        list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
    }

    static void pull(View view, float dy) {
        // All four events share one down time, as a single gesture needs. The finger moves at x
        // 100 from y 10 through a halfway point to 10 + dy, so 600 ends at y 610.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 10 + dy / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + dy, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
    }

    /**
     * Acts on the dialog shown last, so it must run after the tap that opened that dialog. The
     * button is one of DialogInterface's BUTTON constants.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Picks today plus days in the open time picker and confirms it (or cancels it). */
    static void pick(int days, boolean ok) {
        // Reaches into the picker dialog by child index: the content's single root holds the
        // DatePicker at child 0 and the button bar at child 2.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so -1 on the first of a month gives the last
        // day of the month before.
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) root.getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Clearing toasts here means the waits that follow see only the toast caused by this
        // confirm or cancel.
        ShadowToast.reset();
        ((ViewGroup) root.getChildAt(2)).getChildAt(ok ? 1 : 0).performClick();
    }

    static ListView newTasks(MainActivity main) {
        // Returns once the first page of 51 rows is in, so tests can index every row on that page.
        return tab(main, 1, "NewTaskFragment", R.id.nt_listView, 51);
    }

    @Test
    public void listsWaitingAndTransmittedTasksSortedWithMarks() {
        ListView list = newTasks(AppDriver.login("zhaoliu", "123456"));
        List<String> names = names(list, R.id.id_property);
        assertEquals(51, names.size());
        assertEquals("梧桐山居1栋101", names.get(0));
        assertEquals("东湖公寓2栋202", names.get(1));
        assertEquals("莲花北村3栋303", names.get(50));
        // Row 50 is the last row of the first page; it is the transmitted task, whose state mark
        // is visible, while untransmitted rows hide it with INVISIBLE.
        View first = row(list, 0), transmitted = row(list, 50);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_new_notify).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.iv_task_state).getVisibility());
        assertEquals(View.VISIBLE, transmitted.findViewById(R.id.iv_task_state).getVisibility());
        assertEquals("业主: 钱先生 13900000021", text(first, R.id.tv_owner_tel));
    }

    @Test
    public void versionCheckShowsUpdatePrompt() {
        AppDriver.login("zhaoliu", "123456");
        // The update popup appears after login without any tap, so the test only waits for it to
        // become the latest popup window.
        AppDriver.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof UpdatePopupWindow);
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void loadMoreAppendsNextPageAndPullRefreshReloads() {
        ListView list = newTasks(AppDriver.login("zhaoliu", "123456"));
        int firstPage = rows(list);
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        AppDriver.waitFor(() -> rows(list) > firstPage);
        // A downward drag of 600 pixels triggers pull-to-refresh, which reloads only the first
        // page, so the count falls back to 51.
        pull(list, 600);
        AppDriver.waitFor(() -> rows(list) == 51);
    }

    @Test
    public void searchFindsByWordsAndEmptyViewReloads() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = newTasks(main);
        EditText search = main.findViewById(R.id.search_box);
        search.setText("东湖");
        // Filtering follows the text as it changes, and only one seeded name contains these words.
        AppDriver.waitFor(() -> rows(list) == 1);
        assertEquals("东湖公寓2栋202", text(row(list, 0), R.id.id_property));
        search.setText("没有这个小区");
        AppDriver.waitFor(() -> rows(list) == 0);
        // Tapping the empty view reloads the full first page and also empties the search box, as
        // the last assertion checks.
        main.findViewById(R.id.id_empty_layout).performClick();
        AppDriver.waitFor(() -> rows(list) == 51);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void tapOpensTaskDetailsAndClearsNewMark() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = newTasks(main);
        click(list, 0);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("from"));
        assertEquals(2001L, (long) ((ToSurveyVO) next.getSerializableExtra("ToSurveyVO")).getSid());
        // Returning a cancelled result still runs the tab's result handling, which clears the new
        // mark on the opened task.
        Shadows.shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_new_notify).getVisibility());
    }

    @Test
    public void itineraryTimeIsSetChangedAndCleared() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = newTasks(main);
        // The first pass sets a time and the second changes it; each pass waits for its own exact
        // toast, so the two messages cannot be confused.
        for (String toast : new String[]{"行程时间设置完成", "行程时间修改完成"}) {
            row(list, 0).findViewById(R.id.add_travel).performClick();
            pick(1, true);
            AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_alarm).getVisibility());
        }
        // Calls the long-press listener directly; cancelling the picker it opens deletes the time,
        // as the toast and the hidden alarm icon show.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
        pick(1, false);
        AppDriver.waitFor(() -> "已删除行程时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_alarm).getVisibility());
        // The owner line is unchanged after the time is removed, so clearing a time leaves the
        // row's other fields intact.
        assertEquals("业主: 钱先生 13900000021", text(row(list, 0), R.id.tv_owner_tel));
    }

    @Test
    public void cancelTaskRevokesItAndDropsTheRow() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = newTasks(main);
        int before = rows(list);
        // The name is read before revoking, because the row at index 2 holds a different task
        // afterwards.
        String name = text(row(list, 2), R.id.id_property);
        row(list, 2).findViewById(R.id.cancle_task).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> "查勘任务已撤销".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, rows(list));
        assertFalse(names(list, R.id.id_property).contains(name));
    }
}
