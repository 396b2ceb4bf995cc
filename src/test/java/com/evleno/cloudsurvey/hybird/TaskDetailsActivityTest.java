/*
 * Robolectric tests of the task details screen reached from the main screen's task list. They
 * cover field and map display, certificate preview, and calls behind a confirmation dialog. They
 * also cover navigation through an external map app, local and remote survey start, property type
 * change, itinerary planning, and transfer actions. Helpers log in, switch the main screen to a
 * status tab, find a list row by its property name, tap it, and return the activity the tap
 * started. The field main is set by each login and read later to deliver results and find started
 * activities. Tests that change a task each use their own task, so one test's changes do not alter
 * another's data.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.utils.PrefsStore;
import com.evleno.cloudsurvey.hybird.widget.listview.CertificatePreActivity;
import com.evleno.cloudsurvey.hybird.widget.listview.MenuPopupWindow;
import com.evleno.cloudsurvey.hybird.widget.timepicker.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Task details of qianjiu (seed.json, company 28: tasks 4001-4013, one task for each test that changes it). */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailsActivityTest {
    /**
     * Set by each login. tap and the result-delivery steps read it, so open or a direct login must
     * run first.
     */
    MainActivity main;

    /** Logs in, opens a tab of the main screen as the left menu does and taps the row named name; returns what the tap opened. */
    <T extends Activity> T open(String user, int status, String tag, int listId, String name) {
        main = AppDriver.login(user, "123456");
        // The fragment for the tag must be showing before the lookup below, or findFragmentByTag
        // returns null and the call fails.
        main.onStatus(status, "");
        return tap(main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(listId), name);
    }

    <T extends Activity> T tap(ListView list, String name) {
        // A one-element array lets the lambda store the found index, since a lambda can only read
        // effectively final locals.
        int[] at = {-1};
        // Waits until the adapter holds a row with that name, since the list fills only after its
        // data arrives.
        AppDriver.waitFor(() -> (at[0] = indexOf(list, name)) >= 0);
        // A fresh row view comes from the adapter rather than from the list's children, so rows
        // not laid out on screen can still be tapped.
        View row = list.getAdapter().getView(at[0], null, list), item = row.findViewById(R.id.rl_over_adpter);
        // Rows with their own clickable area are clicked there; otherwise the list's item click
        // listener is fired with the row and its position.
        if (item != null) item.performClick(); else list.performItemClick(row, at[0], 0);
        return AppDriver.next(main);
    }

    static int indexOf(ListView list, String name) {
        // The adapter check covers a list not yet bound: the method then returns -1 and the caller
        // keeps waiting.
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
            // Each index inflates a new row view, and rows without the name view are skipped.
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.id_property);
            // The first exact match wins, so duplicates resolve to the lower index, and a base
            // name does not match the same name with a digit appended.
            if (t != null && name.equals(t.getText().toString())) return i;
        }
        return -1;
    }

    TaskDetailsActivity details(String name) {
        // Every details test uses this user, status 1 and this list, so the named task must be on
        // that tab.
        return open("qianjiu", 1, "NewTaskFragment", R.id.nt_listView, name);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void toast(String text) {
        // Waits instead of asserting at once, as the toast may appear only after queued work
        // finishes.
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses OK on the dialog shown last (its click arrives through the main looper). */
    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void showsFieldsMapCertificatesAndFooter() {
        TaskDetailsActivity d = details("星河明居");
        assertEquals("深圳市福田区福中路星河明居2栋", text(d, R.id.id_text_property_address));
        assertEquals("冯女士", text(d, R.id.id_text_owner));
        assertEquals("住宅", text(d, R.id.id_text_use));
        assertEquals("96.5㎡", text(d, R.id.id_text_area));
        assertEquals("示例银行个贷部", text(d, R.id.id_text_business_sources));
        // The map centre latitude must fall within 1e-6 of 22.5432, so values from 22.543199 to
        // 22.543201 pass.
        assertEquals(22.5432, d.<com.baidu.mapapi.map.MapView>findViewById(R.id.bmapView).getMap().getMapStatus().target.latitude, 1e-6);
        assertEquals(View.VISIBLE, d.findViewById(R.id.id_layout_start_survey).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.id_layout_remote_survey).getVisibility());
        ViewGroup strip = (ViewGroup) ((ViewGroup) d.findViewById(R.id.hsc_Horizontalscrollview)).getChildAt(0);
        // The certificate strip fills later, so the test waits for both thumbnails before tapping
        // the second.
        AppDriver.waitFor(() -> strip.getChildCount() == 2);
        strip.getChildAt(1).performClick();
        CertificatePreActivity pre = AppDriver.next(d);
        // The title joins the file name with position over count: tdz.jpg and 2/2 for the second
        // of two.
        assertEquals("tdz.jpg2/2", text(pre, R.id.id_title_center_text));
    }

    @Test
    public void callContactConfirmsThenDials() {
        TaskDetailsActivity d = details("星河明居");
        d.findViewById(R.id.id_layout_owner).performClick();
        // The dial intent is sent only after the dialog's OK, so ok() must run before reading it.
        ok();
        Intent call = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000031", call.getDataString());
    }

    @Test
    public void landlineWithFourDigitAreaCodeIsDialled() {
        TaskDetailsActivity d = details("星河明居");
        d.findViewById(R.id.id_layout_contact_owner).performClick();
        ok();
        // The landline reaches the dialer as one run of digits: area code 0755 followed by the
        // eight digits 83330001.
        assertEquals("tel:075583330001", Shadows.shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactWithoutPhoneCannotBeCalled() {
        TaskDetailsActivity d = details("景田北小区6栋");
        d.findViewById(R.id.id_layout_distribution_man).performClick();
        ok();
        toast("无效电话号码 无法拨打!");
        // No started activity means the invalid number stopped the dial after the toast.
        assertEquals(null, Shadows.shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void navigateAsksForMapAppOrOpensGaode() {
        TaskDetailsActivity d = details("星河明居");
        d.findViewById(R.id.id_layout_property_allname).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu instanceof MenuPopupWindow && menu.isShowing());
        // With no package installed for the first choice, the screen shows a toast instead of
        // starting anything.
        menu.getContentView().findViewById(R.id.btn_1).performClick();
        assertEquals("请先安装百度地图客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Registering the package with the shadow package manager makes the second choice find it
        // installed.
        Shadows.shadowOf(d.getPackageManager()).installPackage(gaode);
        menu.getContentView().findViewById(R.id.btn_2).performClick();
        Intent route = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        // The URI is passed as the failure message so a mismatch shows it; the destination
        // latitude is checked only to two decimals.
        assertTrue(route.getDataString(), route.getDataString().startsWith("androidamap://route?sourceApplication=amap&dlat=22.53"));
        assertTrue(route.getDataString().contains("&dname=星河明居&dev=0&t=0"));
    }

    /** Start: template (10003), start_survey (10004), local survey; the list then opens the survey form. */
    @Test
    public void startSurveyEndsInTheForm() {
        PrefsStore.saveRecordSids(RuntimeEnvironment.getApplication(), "qianjiu", "14002,");
        TaskDetailsActivity d = details("星河明居1");
        d.findViewById(R.id.id_layout_start_survey).performClick();
        // The details screen finishes itself once the start requests succeed, so waiting for that
        // marks their end.
        AppDriver.waitFor(d::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(d).getResultCode());
        assertEquals("4002", EvlenoApplication.getCurrentSurvey().getKey());
        // The record list saved as "14002," reads back as ",14002," after the start.
        assertEquals(",14002,", PrefsStore.getRecordSids(d, "qianjiu"));
        // receiveResult hands main the result for the intent it used to start the details screen,
        // and main then starts the survey form.
        Shadows.shadowOf(main).receiveResult(d.getIntent(), Activity.RESULT_OK, null);
        assertEquals(OneSurveyingTaskActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Remote: survey/update (10095), start, then the form calls the WeChat SDK, which finds no WeChat here. */
    @Test
    public void remoteSurveyRunsUpToTheWeChatCall() {
        TaskDetailsActivity d = details("星河明居2");
        d.findViewById(R.id.id_layout_remote_survey).performClick();
        AppDriver.waitFor(d::isFinishing);
        Shadows.shadowOf(main).receiveResult(d.getIntent(), Activity.RESULT_OK, null);
        // The external app call happens while the form opens, so the toast is read only after the
        // form is started.
        AppDriver.next(main);
        assertEquals("跳转小程序失败, 请检查是否安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePropertyTypeUpdatesLabel() {
        TaskDetailsActivity d = details("星河明居3");
        d.findViewById(R.id.id_layout_use).performClick();
        // The type picker appears only after the confirmation is accepted.
        ok();
        PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = picker.getContentView().findViewById(R.id.lv_type);
        // Item 1 is chosen through the list's item click listener, using a fresh row view from the
        // adapter.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 0);
        toast("修改物业类型成功");
        assertEquals("办公", text(d, R.id.id_text_use));
    }

    @Test
    public void addToItineraryStoresPlan() {
        TaskDetailsActivity d = details("星河明居5");
        d.findViewById(R.id.id_layout_add_travel_itinerary).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        // String.valueOf turns a missing toast into "null", so startsWith cannot throw while
        // waiting.
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("星河明居5添加计划行程成功！"));
        assertEquals(View.GONE, d.findViewById(R.id.id_layout_add_travel_itinerary).getVisibility());
    }

    /** The details footer of a transferred task: its owner withdraws, the target confirms or refuses (10081, 10092, 10091). */
    @Test
    public void withdrawConfirmAndRefuseTransfer() {
        // Each case holds the task name, the button id as text and the expected toast; ids are
        // kept as text so that all three fit one String array, and are parsed back below.
        String[][] cases = {{"景田北小区6栋", "" + R.id.ll_cancelSurvey, "撤销成功"},
                {"园岭新村", "" + R.id.ll_confirm, "确认转交任务成功"}, {"园岭新村1", "" + R.id.ll_refuse, "拒绝成功"}};
        // One login serves all three cases because their tasks come from the same list.
        main = AppDriver.login("qianjiu", "123456");
        main.onStatus(1, "");
        ListView list = main.findViewById(R.id.nt_listView);
        for (String[] c : cases) {
            TaskDetailsActivity d = tap(list, c[0]);
            d.findViewById(Integer.parseInt(c[1])).performClick();
            toast(c[2]);
            // isFinishing proves that the action closed the details screen before the next row is
            // tapped.
            assertTrue(d.isFinishing());
        }
    }
}
