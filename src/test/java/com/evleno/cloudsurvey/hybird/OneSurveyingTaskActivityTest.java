/*
 * Drives the survey form of one task per test through the surveying tab, its sections, photo,
 * upload and draft paths, and lends its helpers to other test classes. login() clears the
 * FileProvider cache and dismisses the update popup. open() builds on login() and leaves the main
 * screen in the static main, which surveying() and the tab lookups read. Child screens are entered
 * with next(), which copies extras through a Parcel, and left with back(), which replays pause,
 * result and resume on the parent. server() reads the backend's view as the current user, while
 * local() reads the device store.
 */
package com.evleno.cloudsurvey.hybird;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.content.FileProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evleno.cloudsurvey.hybird.blob.BlobSecondActivity;
import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.popupwindow.UpdatePopupWindow;
import com.evleno.cloudsurvey.hybird.service.UploadService;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The survey form of sunqi's tasks 3001-3024 (seed.json, company 27, "翠湖山庄" and its numbered copies): one task a test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneSurveyingTaskActivityTest {
    /**
     * Set by every login() and static, so helpers and other test classes reach the screen of the
     * latest login; between tests it keeps the previous value until login runs again.
     */
    public static MainActivity main;

    /** Logs in as sunqi and closes the update prompt the version check shows. */
    static MainActivity login() {
        // Clearing the cache before login means the first FileProvider lookup in this test fills
        // it with this test's paths. A reflection failure becomes an AssertionError so the test
        // fails at once.
        try { // each test has its own files directory, but FileProvider keeps the first test's paths in a static cache
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        main = AppDriver.login("sunqi", "123456");
        // waitFor returns only when the latest popup is the update one. It is then dismissed so it
        // does not sit over the screens the test taps.
        AppDriver.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof UpdatePopupWindow);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        return main;
    }

    /** Logs in as sunqi, opens the surveying tab and taps the task of that name: its form. */
    public static OneSurveyingTaskActivity open(String name) {
        login().onStatus(2, "");
        // A one-element array lets the lambda hand the found row out, since captured locals must
        // be effectively final. The row is searched for again on every poll until the list has
        // loaded.
        View[] row = new View[1];
        AppDriver.waitFor(() -> (row[0] = row(surveying(), name)) != null);
        row[0].findViewById(R.id.front_view).performClick();
        // AppDriver.next is used here, not the parcelling next() below, so the form receives the
        // intent's extras as they were passed.
        return AppDriver.next(main);
    }

    static ListView surveying() {
        // The fragment is looked up by its tag on every call, so the helper follows the fragment
        // of the current login rather than one kept from earlier.
        return main.getSupportFragmentManager().findFragmentByTag("SurveyingFragment").getView().findViewById(R.id.fs_listView);
    }

    static int index(ListView list, String name) {
        // Each row view is built fresh with a null convertView, so rows off screen are found too.
        // Rows without id_property are skipped. The result is -1 when the name is absent or no
        // adapter is set yet.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(R.id.id_property) != null && name.equals(text(v, R.id.id_property))) return i;
        }
        return -1;
    }

    static View row(ListView list, String name) {
        int i = index(list, name);
        // Returns a newly built view of the row, not the one on screen. Clicks on it reach
        // whatever listeners the adapter set in getView.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of the form's section list as drawn: "name progress [unfilled]". */
    public static String section(OneSurveyingTaskActivity form, int i) {
        ListView list = form.findViewById(R.id.one_id_listview);
        View v = list.getAdapter().getView(i, null, list);
        // trim drops the trailing space when id_need is empty, so "房屋结构 0/8 " becomes "房屋结构 0/8",
        // while a section with unfilled items keeps its list, as in "基本信息 0/5 [房屋坐落,建筑面积]".
        return (text(v, R.id.id_content) + " " + text(v, R.id.id_progress_text) + " " + text(v, R.id.id_need)).trim();
    }

    /**
     * AppDriver.next for a screen of the form: as on a device, the started screen gets its own copy of the
     * intent's extras (Robolectric hands over the very objects).
     */
    public static <T extends Activity> T next(Activity from) {
        AppDriver.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        // peek leaves the intent in the queue, so AppDriver.next still receives this same intent,
        // now with its extras already replaced.
        Intent intent = Shadows.shadowOf(from).peekNextStartedActivity();
        intent.replaceExtras(parcel(intent).getExtras());
        return AppDriver.next(from);
    }

    static Intent parcel(Intent intent) {
        // The data position must be rewound to 0 before reading back. recycle in finally returns
        // the parcel even if unparcelling throws. Callers take only the extras or the result
        // intent from the copy.
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** Taps the section row and returns the screen it opens. */
    public static <T extends Activity> T tapSection(OneSurveyingTaskActivity form, int i) {
        ListView list = form.findViewById(R.id.one_id_listview);
        // The row is passed as a freshly built view, with its position doubling as its id, so the
        // list's item click listener runs as for a real tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return next(form);
    }

    /** The child screen has finished: its result goes back to the parent, which resumes as Android does. */
    public static void back(Activity parent, Activity child) {
        // Requiring the child to be finishing first makes a screen that did not close fail here
        // instead of being treated as returned.
        assertTrue(child.isFinishing());
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Pause, then the result, then resume follows the platform's order, so onActivityResult
        // runs while the parent is paused. Idling the main looper runs work posted on resume
        // before the caller reads the form.
        ins.callActivityOnPause(parent);
        ShadowActivity s = Shadows.shadowOf(child);
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), s.getResultCode(), s.getResultIntent() == null ? null : parcel(s.getResultIntent()));
        ins.callActivityOnResume(parent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the values into the first rows of section i and goes back to the form. */
    public static void fill(OneSurveyingTaskActivity form, int i, String... values) {
        BlobSecondActivity second = tapSection(form, i);
        ViewGroup rows = second.findViewById(R.id.bolb_second_lv);
        // Rows are taken by child index, so only rows already laid out can be typed into;
        // getChildAt returns null past the last drawn row.
        for (int r = 0; r < values.length; r++) ((EditText) rows.getChildAt(r).findViewById(R.id.edit)).setText(values[r]);
        // The left title button leaves the section screen, and back() then requires that it
        // finished.
        second.findViewById(R.id.id_title_left_layout).performClick();
        back(form, second);
    }

    /**
     * Wall-clock time of the last click(). It is static so the gap holds across screens and across
     * calls within a test.
     */
    private static long lastClick;

    /** Taps a button of the form, which drops taps less than 500 ms apart (wall clock): waits as a user would. */
    public static void click(Activity activity, int id) throws InterruptedException {
        // Sleeps for whatever remains of 510 ms since the last tap, 10 ms above the form's limit.
        // If the last tap was 200 ms ago it sleeps 310 ms; after 510 ms or more, max makes it 0.
        Thread.sleep(Math.max(0, lastClick + 510 - System.currentTimeMillis()));
        lastClick = System.currentTimeMillis();
        activity.findViewById(id).performClick();
    }

    public static AlertDialog dialog() {
        // This is the latest dialog of any kind. A dialog that is not an AlertDialog throws
        // ClassCastException here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling runs the work the button posts, so the caller sees its effects right away.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the menu popup just shown. */
    public static void menu(int id) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The camera app answers the activity's request: a photo is written where it asked. */
    public static void takePhoto(Activity activity) throws Exception {
        // The request must be an image capture intent. The photo is written to the temp photo
        // directory under the last path segment of the requested output Uri. It is a 120×90 JPEG
        // at quality 90.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(AppConfig.getTempPhotoDir(activity) + out.getLastPathSegment())) {
            Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(activity);
        // The result is RESULT_OK with an empty intent, because the photo itself is delivered
        // through the file named in EXTRA_OUTPUT. The pause and resume around it follow the same
        // order as back().
        Shadows.shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ins.callActivityOnResume(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The survey of that key in the local store, or null. */
    public static SurveyVO local(String key) {
        // The first survey whose key equals the given one is returned. A stored survey with a null
        // key never matches, because key.equals(null) is false.
        for (SurveyVO survey : CoreManager.getInstance().getSurveyService().getLocalSurveys()) if (key.equals(survey.getKey())) return survey;
        return null;
    }

    /** Posts a call to the server stand-in as the logged-in user and returns its reply. */
    public static JSONObject server(String op, String body) {
        try {
            // Every call opens a new connection and posts an envelope holding the current user's
            // token and the given body. The body is pasted in unquoted, so it must already be JSON
            // text. Any failure, from the connection to parsing the reply, becomes an
            // AssertionError.
            HttpURLConnection c = (HttpURLConnection) new URL("http://survey.example/server/ws/" + op).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"token\":\"" + EvlenoApplication.getUserInfo().getToken() + "\",\"body\":" + body + "}").getBytes(UTF_8));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void formListsSectionsWithProgressAndRemarksLast() {
        OneSurveyingTaskActivity form = open("翠湖山庄");
        assertEquals("翠湖山庄", text(form.getWindow().getDecorView(), R.id.id_head_text));
        assertEquals(3, ((ListView) form.findViewById(R.id.one_id_listview)).getAdapter().getCount());
        assertEquals("基本信息 0/5 [房屋坐落,建筑面积]", section(form, 0));
        assertEquals("房屋结构 0/8", section(form, 1));
        assertEquals("备注 0/1", section(form, 2));
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_ocr).getVisibility());
    }

    @Test
    public void remarksAreKeptAndCountedInTheLastSection() {
        OneSurveyingTaskActivity form = open("翠湖山庄1");
        RemarkActivity remark = tapSection(form, 2);
        ((EditText) remark.findViewById(R.id.id_remark_content)).setText("业主下午在家");
        remark.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("备注内容已保存", ShadowToast.getTextOfLatestToast());
        back(form, remark);
        assertEquals("备注 1/1", section(form, 2));
        assertEquals("业主下午在家", local("3002").getRemarks());
    }

    @Test
    public void uploadReportsMissingItemsThenSendsFormAndPhotoAndTheTaskLeavesTheList() throws Exception {
        OneSurveyingTaskActivity form = open("翠湖山庄2");
        click(form, R.id.id_title_right_layout);
        // The first upload attempt lists the missing items, separated by CRLF and ending with
        // "未填写". The positive button only closes that dialog.
        assertEquals("房屋坐落\r\n建筑面积\r\n外观\r\n未填写", Shadows.shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);

        // Typing the two named fields and taking one photo covers every listed item. The photo
        // later shows up on the server with imageType "外观".
        fill(form, 0, "翠湖山庄2栋", "98.5");
        click(form, R.id.id_layout_photo);
        menu(R.id.btn_2);
        takePhoto(form);
        assertEquals("照片(1)", text(form.getWindow().getDecorView(), R.id.id_text_photo));

        click(form, R.id.id_title_right_layout);
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(form::isFinishing);
        // After confirming, the form finishes and queues an UploadService start. Robolectric
        // records started services without running them, so the service is built and started here
        // by hand.
        Intent upload = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        AppDriver.waitFor(() -> !CoreManager.getInstance().isUploading());

        // The server's copy must hold the typed area and the photo, and the task must be gone from
        // both the local store and the surveying list.
        JSONObject task = server("survey/get_survey_detail", "{\"sid\":3003}").getJSONObject("body");
        assertEquals(5016023, task.getInt("stateCode"));
        assertTrue(task.getString("customFields").contains("98.5"));
        assertEquals("外观", task.getJSONArray("photos").getJSONObject(0).getString("imageType"));
        assertEquals(null, local("3003"));
        assertEquals(null, row(surveying(), "翠湖山庄2"));
    }

    @Test
    public void uploadOfARevokedTaskOffersToDropTheLocalCopy() throws Exception {
        OneSurveyingTaskActivity form = open("翠湖山庄18");
        fill(form, 0, "翠湖山庄18栋", "60");
        click(form, R.id.id_layout_photo);
        menu(R.id.btn_2);
        takePhoto(form);
        // Revoking the task on the server after filling makes the upload attempt fail. The dialog
        // is matched by its opening text, no upload may be left running, and confirming closes the
        // form and deletes the local copy.
        server("survey/revoke", "{\"sid\":3019}");
        click(form, R.id.id_title_right_layout);
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor(() -> Shadows.shadowOf(dialog()).getMessage().toString().startsWith("查勘已撤销或已被重新分配给他人"));
        assertFalse(CoreManager.getInstance().isUploading());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
        assertEquals(null, local("3019"));
    }

    @Test
    public void remoteSurveyNeedsWeChat() throws Exception {
        OneSurveyingTaskActivity form = open("翠湖山庄19");
        click(form, R.id.id_layout_remote);
        assertEquals("跳转小程序失败, 请检查是否安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingADraftUpdatesItsCloudCase() throws Exception {
        login().onStatus(3, "");
        ListView finished = main.getSupportFragmentManager().findFragmentByTag("OverSurveyFragment").getView().findViewById(R.id.os_listView);
        View[] row = new View[1];
        AppDriver.waitFor(() -> (row[0] = row(finished, "翠湖山庄旧单")) != null);
        row[0].findViewById(R.id.rl_over_adpter).performClick();
        OverSurveyDetailsActivity details = AppDriver.next(main);
        // Main is paused by hand while the details screen is in front and resumed after it
        // finishes, as when it goes to the background and back. The add button is tapped only once
        // it has a listener, which arrives after the details load.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        AppDriver.waitFor(() -> details.findViewById(R.id.iv_add).hasOnClickListeners());
        details.findViewById(R.id.iv_add).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("成功加入到查勘案例库"));
        details.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The drafts tab must list the survey that was added to the case library.
        main.onStatus(8, "");
        ListView drafts = main.getSupportFragmentManager().findFragmentByTag("NoteFragment").getView().findViewById(R.id.lv_drafts);
        AppDriver.waitFor(() -> index(drafts, "翠湖山庄旧单") >= 0);
        drafts.performItemClick(row(drafts, "翠湖山庄旧单"), index(drafts, "翠湖山庄旧单"), 0);
        OneSurveyingTaskActivity form = AppDriver.next(main);
        // A draft's form hides the right title button, so there is no upload from here.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.id_title_right_layout).getVisibility());
        fill(form, 0, "翠湖山庄1栋2单元");
        // Leaving through the left title button must push the typed value to the cloud case. The
        // query is polled until the value appears.
        click(form, R.id.id_title_left_layout);
        AppDriver.waitFor(() -> server("survey/case/query", "{\"fxtCompanyId\":27,\"key\":\"翠湖山庄旧单\"}").toString().contains("翠湖山庄1栋2单元"));
    }
}
