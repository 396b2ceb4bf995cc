/*
 * Drives the office-type task creation form end to end, using Robolectric in place of a device.
 * The static helpers walk from login through the left menu, the scheduling centre and the type
 * choice screen to the form. They then reach each form row by its position to read it, type into
 * it, pick from list dialogs, or open a child screen and hand its result back. The tests fill the
 * form, submit it through the title-bar right button, and check what the server now holds by
 * sending the user's own login name and token in a query. Task names carry a time-based suffix so
 * that one run does not match tasks left by an earlier run.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.http.ResponseHandler;
import com.evleno.cloudsurvey.hybird.scheduling.SchedulingCenterActivity;
import com.evleno.cloudsurvey.hybird.utils.ActivityRequestCodes;
import com.evleno.cloudsurvey.hybird.vo.RequestBody;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.UserInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The create form of zhouba (GJB edition) and zheng11 (personal edition), company 29 in seed.json. */
@RunWith(RobolectricTestRunner.class)
public class TaskCreateStartActivityTest {

    /** From the app's start: login, left menu "我创建的", "新建", the office tile. */
    public static TaskCreateStartActivity form(String login) {
        // Every seeded login used here shares the same password, so only the login name varies.
        return form(AppDriver.login(login, "123456"));
    }

    public static TaskCreateStartActivity form(MainActivity main) {
        ((ListView) main.findViewById(R.id.id_left_menu_list)).performItemClick(null, 5, 5);
        // Each AppDriver.next call takes the screen that the previous screen started, so the calls
        // must follow the order in which the screens open.
        SchedulingCenterActivity centre = AppDriver.next(main);
        // The centre's title-right button starts the type choice screen, and the office tile there
        // starts the form.
        centre.findViewById(R.id.id_title_right_layout).performClick();
        TaskCreateTypeChoiseActivity choice = AppDriver.next(centre);
        choice.findViewById(R.id.id_layout_office).performClick();
        return AppDriver.next(choice);
    }

    /**
     * Rows sit inside the first child of the scroll view that create_Lin holds, in top-to-bottom
     * order. In these tests row 0 takes the contact, 1 the phone, 2 the task name, 3 the address,
     * 4 the building area, 5 and 6 the surveyor and salesman, 7 the urgency, 10 the purpose and 12
     * the image strip.
     */
    public static View row(Activity form, int i) {
        ViewGroup scroll = (ViewGroup) ((ViewGroup) form.findViewById(R.id.create_Lin)).getChildAt(0);
        return ((ViewGroup) scroll.getChildAt(0)).getChildAt(i);
    }

    public static String shown(Activity form, int i) {
        // Picker rows show their value in id_biness_content; a row without that view makes this
        // throw.
        return ((TextView) row(form, i).findViewById(R.id.id_biness_content)).getText().toString();
    }

    /**
     * Only rows with an id_biness_input field can be typed into; on any other row the cast fails
     * with a null view.
     */
    public static void type(Activity form, int i, String text) {
        ((EditText) row(form, i).findViewById(R.id.id_biness_input)).setText(text);
    }

    /** Opens the screen the activity started for a result. */
    public static <T extends Activity> T child(Activity parent) {
        return AppDriver.next(parent);
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void back(Activity parent, Activity child) {
        // The child must already be finishing, so a screen that never closed fails here instead of
        // handing back an empty result.
        ShadowActivity shadow = Shadows.shadowOf(child);
        assertTrue(child.isFinishing());
        // The shadow pairs the child's own intent with the request the parent made when it started
        // it, so the parent's onActivityResult gets the child's result code and data.
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Picks the item from the list dialog showing now. */
    public static void pick(String item) {
        // Idling for a second first lets the posted work that builds the dialog run; the wait then
        // needs a showing dialog that has a list.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Items are matched by String.valueOf of each adapter item, so the label must equal the
        // item's text exactly, and the first match wins.
        for (int i = 0; i < list.getListView().getCount(); i++) {
            if (item.equals(String.valueOf(list.getListView().getItemAtPosition(i)))) {
                Shadows.shadowOf(list).clickOnItem(i);
                // Idling after the click runs the handlers that the click posted before the next
                // step reads the form.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing label fails the test here instead of silently leaving the row unchanged.
        throw new AssertionError(item + " not listed");
    }

    /** Address row: the area list of the user's city comes up at once; picks the area and types the address. */
    public static void address(TaskCreateStartActivity form, String area, String address) {
        row(form, 3).performClick();
        CityInfoActivity city = child(form);
        pick(area);
        ((EditText) city.findViewById(R.id.id_address)).setText(address);
        // The title-left button closes the city screen with its result; without the back call that
        // follows, the form's address row keeps its old value.
        city.findViewById(R.id.id_title_left_layout).performClick();
        back(form, city);
    }

    /** Adds an image as the camera would: the type dialog, then the photo the camera writes. */
    public static void attach(TaskCreateStartActivity form, String imageType) throws Exception {
        ((ViewGroup) row(form, 12)).findViewById(R.id.imageView).performClick();
        // The first dialog asks for the image type and the second for the photo source, so the two
        // picks must come in this order.
        pick(imageType);
        pick("拍照");
        Shadows.shadowOf(form).getNextStartedActivity();
        Intent camera = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        // A 40 by 20 JPEG written to the capture path plays the part of the camera's output, since
        // the form reads the photo from that file and not from the result intent, which is why the
        // intent passed back is empty.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(ActivityRequestCodes.capturedImagePath));
        Shadows.shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    public static void confirm(Activity form) {
        // The title-right button is the form's submit; the tests use it to check saving, the
        // required-field toast and the owner-info dialog alike.
        form.findViewById(R.id.id_title_right_layout).performClick();
    }

    /** What the server now holds: the tasks I created with this name (query_list) or the company's cases (case/query). */
    public static JSONArray serverCall(String what, String key, String name) {
        UserInfo user = EvlenoApplication.getUserInfo();
        // The body mirrors the app's own request: login name and token at the top, then the
        // creator, the company and one extra filter key set to the name.
        RequestBody<Map<String, Object>> body = new RequestBody<>();
        body.setLoginname(user.getLoginName());
        body.setToken(user.getToken());
        Map<String, Object> params = new HashMap<>();
        params.put("createUserId", user.getLoginName());
        params.put("fxtCompanyId", user.getFxtCompanyId());
        params.put(key, name);
        body.setParams(params);
        // The one-element array is a holder that the anonymous handler can write; the wait below
        // polls it, and a reply that never reaches onSuccess leaves it null, so the outcome rests
        // on AppDriver.waitFor giving up.
        JSONObject[] reply = new JSONObject[1];
        ResponseHandler handler = new ResponseHandler() {
            @Override
            protected void onSuccess(JSONObject json, int tag) {
                reply[0] = json;
            }
        };
        // "case" sends the query to the case service; any other value goes through postRequest
        // with tag 1.
        if (what.equals("case")) CoreManager.getInstance().getSurveyService().querySurveyCases(handler, new Gson().toJson(body));
        else CoreManager.getInstance().getSurveyService().postRequest(handler, new Gson().toJson(body), 1);
        AppDriver.waitFor(() -> reply[0] != null);
        // optJSONArray yields null when the reply has no body array, so callers then fail on the
        // null.
        return reply[0].optJSONArray("body");
    }

    public static JSONArray serverTasks(String name) {
        // Tasks are filtered by the "names" parameter.
        return serverCall("task", "names", name);
    }

    static String unique(String name) {
        // Appends the last five decimal digits of System.nanoTime, for example 123456789 gives
        // "56789". A negative nanoTime gives a leading minus sign, and two calls can collide,
        // though rarely.
        return name + Long.toString(System.nanoTime() % 100000);
    }

    @Test
    public void submitCreatesTaskUploadsEachAttachmentOnceThenOpensSchedulingCentre() throws Exception {
        // Submitting with two photos must close the form, open only the scheduling centre, and
        // store each photo on the server exactly once.
        TaskCreateStartActivity form = form("zhouba");
        assertEquals("新建任务(办公)", ((TextView) form.findViewById(R.id.id_title_center_text)).getText().toString());
        // Row 5 starts filled with the logged-in user's display name.
        assertEquals("周八", shown(form, 5));
        String name = unique("科兴科学园A栋");
        type(form, 0, "林先生");
        type(form, 1, "13900000088");
        type(form, 2, name);
        type(form, 4, "88.5");
        address(form, "南山区", "科苑路15号");
        // The address row joins the user's city, the picked area and the typed street.
        assertEquals("深圳市南山区科苑路15号", shown(form, 3));
        attach(form, "房产证");
        attach(form, "身份证");
        confirm(form);
        AppDriver.waitFor(form::isFinishing);
        Intent centre = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(SchedulingCenterActivity.class.getName(), centre.getComponent().getClassName());
        // After the centre, no further screen is queued, so a second launch on submit would fail
        // here.
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());

        // The unique name makes the first match the task just created.
        JSONObject task = serverTasks(name).getJSONObject(0);
        assertEquals("深圳市南山区", task.getString("cityName") + task.getString("areaName"));
        assertEquals(88.5, task.getDouble("buildingArea"), 0);
        assertEquals("待查勘", task.getString("stateName"));
        JSONArray photos = task.getJSONArray("photos");
        // Exactly two photos, in attach order; an attachment uploaded twice would raise this
        // count.
        assertEquals(2, photos.length());
        assertEquals("房产证", photos.getJSONObject(0).getString("imageType"));
        assertEquals("身份证", photos.getJSONObject(1).getString("imageType"));
    }

    @Test
    public void pickersFillSurveyorSalesmanUrgencyAndPurposeOfTheTask() throws Exception {
        // Row 5 opens a surveyor screen for a result, while rows 6, 7 and 10 use list dialogs,
        // with a purpose screen in between for row 10; the picks must then reach the stored task.
        TaskCreateStartActivity form = form("zhouba");
        row(form, 5).performClick();
        GjbSurveyActivity surveyors = child(form);
        ExpandableListView groups = surveyors.findViewById(R.id.expandable_list);
        // The groups load asynchronously, so the test waits until both are present before checking
        // that the first one starts expanded.
        AppDriver.waitFor(() -> groups.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(groups.isGroupExpanded(0));
        ((EditText) surveyors.findViewById(R.id.et_content)).setText("郑");
        ListView found = surveyors.findViewById(R.id.lv_search);
        assertEquals(1, found.getCount());
        found.performItemClick(null, 0, 0);
        back(form, surveyors);
        assertEquals("郑十一", shown(form, 5));
        row(form, 6).performClick();
        pick("郑十一");
        assertEquals("郑十一", shown(form, 6));
        row(form, 7).performClick();
        pick("特急");
        row(form, 10).performClick();
        Estimate_Activity purpose = child(form);
        // The purpose takes two nested picks, which the row then shows joined by "->".
        pick("抵押");
        pick("个人住房抵押");
        purpose.findViewById(R.id.id_title_left_layout).performClick();
        back(form, purpose);
        assertEquals("抵押->个人住房抵押", shown(form, 10));

        String name = unique("深圳湾一号");
        type(form, 0, "马先生");
        type(form, 1, "13900000099");
        type(form, 2, name);
        address(form, "宝安区", "宝安大道9号");
        confirm(form);
        AppDriver.waitFor(form::isFinishing);
        JSONObject task = serverTasks(name).getJSONObject(0);
        assertEquals("zheng11", task.getString("userId"));
        assertEquals("zheng11", task.getString("workers"));
        assertEquals(3, task.getInt("surveyClass"));
        assertEquals("个人住房抵押", task.getString("estimatePurpose"));
    }

    /** wushi's login reply lists no third-party app: the surveyor screen opens empty and the salesman row asks nothing. */
    @Test
    public void userWithoutThirdPartyAppOpensThePickers() {
        // The surveyor list is empty straight away, and tapping row 6 leaves the user's own name
        // in it because no dialog opens.
        TaskCreateStartActivity form = form("wushi");
        row(form, 5).performClick();
        GjbSurveyActivity surveyors = child(form);
        assertEquals(0, ((ExpandableListView) surveyors.findViewById(R.id.expandable_list)).getCount());
        row(form, 6).performClick();
        assertEquals("吴十", shown(form, 6));
    }

    @Test
    public void otherEditionsPickStaffFromTheSurveyServer() {
        // The form starts with this user's own name in row 5, and both staff rows open list
        // dialogs that offer other staff.
        TaskCreateStartActivity form = form("zheng11");
        assertEquals("郑十一", shown(form, 5));
        row(form, 5).performClick();
        pick("周八");
        assertEquals("周八", shown(form, 5));
        row(form, 6).performClick();
        pick("周八");
        assertEquals("周八", shown(form, 6));
    }

    @Test
    public void draftIsStoredLocallyAndItsCaseSaved() {
        // This path reaches the form from the main screen's tab 8 instead of the left menu.
        // Submitting there finishes the form at once and keeps a local draft, whose case is then
        // saved to the server.
        MainActivity main = AppDriver.login("zhouba", "123456");
        main.onStatus(8, "便签");
        main.findViewById(R.id.id_title_right_layout).performClick();
        TaskCreateTypeChoiseActivity choice = AppDriver.next(main);
        choice.findViewById(R.id.id_layout_office).performClick();
        TaskCreateStartActivity form = AppDriver.next(choice);
        String name = unique("草稿大厦");
        type(form, 2, name);
        address(form, "罗湖区", "东门路3号");
        confirm(form);
        assertTrue(form.isFinishing());
        SurveyVO draft = null;
        for (SurveyVO survey : CoreManager.getInstance().getSurveyService().getDraftSurveys()) {
            // Drafts are matched by their serialized text containing the unique name, and the last
            // match wins. If none matches, draft stays null and the next line fails.
            if (survey.getToSurveyVOString().contains(name)) draft = survey;
        }
        assertTrue(draft.getCaseId().startsWith("android_"));

        String caseId = draft.getCaseId();
        // Each poll sends a fresh case query, repeating until the server lists the draft's case
        // id.
        AppDriver.waitFor(() -> serverCall("case", "key", name).toString().contains(caseId));
    }

    @Test
    public void missingRequiredFieldIsRefused() {
        // With only the name filled in, submit shows a toast, keeps the form open and starts
        // nothing.
        TaskCreateStartActivity form = form("zhouba");
        type(form, 2, "只有名称");
        confirm(form);
        assertEquals("请填写带 * 的必填项", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void ownerInfoPromptShowsUntilTheUserTicksNeverAgain() {
        // The first submit shows a prompt; ticking its never-again box and confirming lets the
        // save go ahead. The second form's submit then finishes without any dialog step, so a
        // prompt shown again would leave it open and fail the wait.
        TaskCreateStartActivity form = form("zheng11");
        String name = unique("南头古城");
        type(form, 2, name);
        address(form, "福田区", "深南大道1号");
        confirm(form);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.never_notify_dialog_check)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.never_notify_dialog_confirm).performClick();
        AppDriver.waitFor(form::isFinishing);
        assertEquals(1, serverTasks(name).length());

        TaskCreateStartActivity again = TaskCreateStartActivityTest.formAgain(form);
        type(again, 2, name + "二");
        address(again, "福田区", "深南大道2号");
        confirm(again);
        AppDriver.waitFor(again::isFinishing);
        assertEquals(1, serverTasks(name + "二").length());
    }

    /** The scheduling centre the form opened after submitting, then its "新建" and the office tile again. */
    static TaskCreateStartActivity formAgain(TaskCreateStartActivity form) {
        // Takes the centre that the submitted form started, so this must run before anything else
        // reads that form's started queue.
        SchedulingCenterActivity centre = AppDriver.next(form);
        centre.findViewById(R.id.id_title_right_layout).performClick();
        TaskCreateTypeChoiseActivity choice = AppDriver.next(centre);
        choice.findViewById(R.id.id_layout_office).performClick();
        return AppDriver.next(choice);
    }
}
