/*
 * Builds the task preview from the intent that the centre's row tap starts, then checks its
 * details, the call and navigation actions, the allocate, reassign and revoke flows, and the link
 * to the task chat. Dialogs and popups are reached through Robolectric's shadows. ok presses a
 * confirm dialog's positive button, pick taps a list dialog item by its text, and popupButton
 * clicks a button in the latest popup window. started takes the application's next started
 * activity. The reassign and revoke tests end by refreshing the centre to see the change on the
 * server.
 */
package com.evleno.cloudsurvey.hybird.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MessageDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.map.navigation.NavigationActivity;
import com.evleno.cloudsurvey.hybird.vo.BusinessVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The task preview, opened from the scheduling centre of zhouba or zheng11 (seed.json, company 29). */
@RunWith(RobolectricTestRunner.class)
public class SchedulingPreviewActivityTest {

    public static SchedulingPreviewActivity preview(SchedulingCenterActivity centre, String name) {
        // tap only returns the started intent. buildActivity(...).setup() runs create, start and
        // resume with that intent so the preview's views are filled.
        return Robolectric.buildActivity(SchedulingPreviewActivity.class, SchedulingCenterActivityTest.tap(centre, name)).setup().get();
    }

    public static String text(SchedulingPreviewActivity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }

    static Intent started() {
        // Reads the application's shadow, so it sees starts from any activity; each call takes the
        // intent off the queue.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void popupButton(int id) {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's callback finish before the test checks its
        // effect.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(String item) {
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Items are matched by equal text, and clickOnItem fires the dialog's item listener as
            // a real tap would.
            if (item.equals(list.getListView().getItemAtPosition(i))) {
                Shadows.shadowOf(list).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(item + " not listed");
    }

    /** Taps "改派" until the surveyor list (asked for when the page opened) has come and shows. */
    public static void reallocate(SchedulingPreviewActivity preview) {
        // The click is repeated inside the wait because the dialog only shows once the surveyor
        // list has arrived; each pass taps again until a showing dialog exists.
        AppDriver.waitFor(() -> {
            preview.findViewById(R.id.id_layout_reallocate).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
    }

    @Test
    public void detailsMapCallAndNavigation() {
        SchedulingPreviewActivity preview = preview(SchedulingCenterActivityTest.open("zhouba"), "海岸城写字楼1501");
        assertEquals("深圳市南山区文心五路海岸城写字楼1501", text(preview, R.id.id_text_property_address));
        assertEquals("120.5㎡", text(preview, R.id.id_text_area));
        assertEquals("郑十一", text(preview, R.id.id_text_survey_man));
        assertEquals("紧急", text(preview, R.id.id_text_emergency_degree));
        assertEquals("个人住房抵押", text(preview, R.id.id_text_estimate));
        // The map block and the footer with the actions are both shown for this task.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bmapView_layout).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.foot).getVisibility());

        // Tapping the owner row asks for confirmation first; only after OK does a direct call to
        // the owner's number start.
        preview.findViewById(R.id.id_layout_owner).performClick();
        ok();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000061", call.getDataString());

        // In the navigation popup, the first button opens the web directions page inside the app's
        // navigation screen, with the origin given as coordinates.
        preview.findViewById(R.id.id_navigation_map).performClick();
        popupButton(R.id.btn_1);
        Intent web = started();
        assertEquals(NavigationActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getDataString().startsWith("http://api.map.baidu.com/direction?origin=latlng:22.5171,113.9401"));
        preview.findViewById(R.id.id_navigation_map).performClick();
        // The second button launches the map app through its own package and the bdapp scheme.
        popupButton(R.id.btn_2);
        Intent app = started();
        assertEquals("com.baidu.BaiduMap", app.getPackage());
        assertEquals("bdapp", app.getScheme());

        // From the address row, the first popup button needs the map client; here it answers with
        // a toast asking for it to be installed.
        preview.findViewById(R.id.id_layout_property_address).performClick();
        popupButton(R.id.btn_1);
        assertEquals("请先安装百度地图客户端", ShadowToast.getTextOfLatestToast());
    }

    /** wushi's login reply lists no third-party app: the task opens all the same. */
    @Test
    public void opensForUserWithoutThirdPartyApp() {
        SchedulingPreviewActivity preview = preview(SchedulingCenterActivityTest.open("wushi"), "园岭新村");
        assertEquals("深圳市福田区园岭新村", text(preview, R.id.id_text_property_address));
    }

    @Test
    public void taskWaitingForAssignmentOffersAllocate() {
        SchedulingCenterActivity centre = SchedulingCenterActivityTest.open("zhouba");
        centre.findViewById(R.id.id_distribution).performClick();
        // A task from the distribution tab shows '分配' on the same button that reassigns other
        // tasks.
        assertEquals("分配", text(preview(centre, "华侨城别墅"), R.id.id_reallcocate_text));
    }

    @Test
    public void reassignFromAppUserList() {
        SchedulingCenterActivity centre = SchedulingCenterActivityTest.open("zhouba");
        SchedulingPreviewActivity preview = preview(centre, "科技园公寓B座");
        reallocate(preview);
        // Picking a surveyor sends the assignment and closes the preview, and the toast names the
        // chosen surveyor.
        pick("周八");
        AppDriver.waitFor(preview::isFinishing);
        assertEquals("已成功分配任务到查勘员周八", ShadowToast.getTextOfLatestToast());
        // The centre is refreshed so that the reopened preview reads the new surveyor from freshly
        // loaded data.
        SchedulingCenterActivityTest.refresh(centre);
        assertEquals("周八", text(preview(centre, "科技园公寓B座"), R.id.id_text_survey_man));
    }

    @Test
    public void reassignFromStaffListInOtherEditions() {
        // The same reassign flow under a different login; only the picked name and the toast
        // differ.
        SchedulingPreviewActivity other = preview(SchedulingCenterActivityTest.open("zheng11"), "南油大厦801");
        reallocate(other);
        pick("郑十一");
        AppDriver.waitFor(other::isFinishing);
        assertEquals("已成功分配任务到查勘员郑十一", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void revokeDropsTheTaskFromTheCentre() {
        SchedulingCenterActivity centre = SchedulingCenterActivityTest.open("zhouba");
        SchedulingPreviewActivity preview = preview(centre, "大冲商务中心2号楼");
        // Revoke asks for confirmation. After the preview closes, a refresh shows the task has
        // gone from the list.
        preview.findViewById(R.id.id_layout_revoke).performClick();
        ok();
        AppDriver.waitFor(preview::isFinishing);
        SchedulingCenterActivityTest.refresh(centre);
        assertFalse(SchedulingCenterActivityTest.names(SchedulingCenterActivityTest.list(centre)).contains("大冲商务中心2号楼"));
    }

    @Test
    public void titleRightOpensTheTaskChat() {
        SchedulingPreviewActivity preview = preview(SchedulingCenterActivityTest.open("zhouba"), "海岸城写字楼1501");
        preview.findViewById(R.id.id_title_right_layout).performClick();
        Intent chat = started();
        assertEquals(MessageDetailsActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets a BusinessVO whose sid is a string here, while the preview intent's
        // ToSurveyVO holds the same sid as a number.
        assertEquals("6101", ((BusinessVO) chat.getSerializableExtra("BusinessVO")).getSid());
    }
}
