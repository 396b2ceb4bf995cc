/*
 * Opens a finished survey from the finished tab and checks its details, photo preview, read-only
 * sections, the case library action and the valuation page. open() waits for the add icon to
 * become visible before any test taps. next() here pops the next started intent and returns its
 * class name without launching it, so most checks stop at the intent.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.blob.BlobSecondActivity;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.photo.album.PicturePreViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.LocalDate;

/** Finished survey 4021 of qianjiu (seed.json), opened from the finished tab. */
@RunWith(RobolectricTestRunner.class)
public class OverSurveyDetailsActivityTest {

    static OverSurveyDetailsActivity open() {
        // Reuses the opener from TaskDetailsActivityTest with tab 3, the finished fragment's tag
        // and its list id.
        OverSurveyDetailsActivity o = new TaskDetailsActivityTest().open("qianjiu", 3, "OverSurveyFragment", R.id.os_listView, "皇岗花园8栋");
        AppDriver.waitFor(() -> o.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        return o;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so successive calls see successive
     * starts in order.
     */
    static String next(android.app.Activity a) {
        return Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsDetailsMapPhotosAndReadOnlySections() {
        OverSurveyDetailsActivity o = open();
        assertEquals("皇岗花园8栋", TaskDetailsActivityTest.text(o, R.id.id_property));
        // The expected finish time is yesterday's date in yyyy-MM-dd form plus "16:30:00", so the
        // seeded time is relative to the day the test runs.
        assertEquals(LocalDate.now().minusDays(1) + " 16:30:00", TaskDetailsActivityTest.text(o, R.id.id_finish_time));
        assertEquals(View.VISIBLE, o.findViewById(R.id.id_mark1).getVisibility());
        ((ViewGroup) ((ViewGroup) o.findViewById(R.id.id_horizontial_ListView)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(PicturePreViewActivity.class.getName(), next(o));
        ListView sections = o.findViewById(R.id.over_id_listview);
        assertEquals(3, sections.getCount());
        // Row 0 must open the section screen and row 2 the remark. Each check pops the one intent
        // its tap started.
        sections.performItemClick(sections.getAdapter().getView(0, null, sections), 0, 0);
        assertEquals(BlobSecondActivity.class.getName(), next(o));
        sections.performItemClick(sections.getAdapter().getView(2, null, sections), 2, 0);
        Intent remark = Shadows.shadowOf(o).getNextStartedActivity();
        assertEquals(RemarkActivity.class.getName(), remark.getComponent().getClassName());
        assertEquals("业主配合查勘", remark.getStringExtra("content"));
        // The remark intent is launched for real, carrying the stored text as "content". On this
        // read-only screen the right title button must simply close it.
        RemarkActivity readOnly = Robolectric.buildActivity(RemarkActivity.class, remark).setup().get();
        readOnly.findViewById(R.id.id_title_right_layout).performClick();
        assertTrue(readOnly.isFinishing());
    }

    @Test
    public void addToCaseLibrary() {
        OverSurveyDetailsActivity o = open();
        o.findViewById(R.id.iv_add).performClick();
        TaskDetailsActivityTest.toast("成功加入到查勘案例库");
        // The case id must start with "android_". It is read from the app's current survey, not
        // from the details screen.
        assertTrue(EvlenoApplication.getCurrentSurvey().getCaseId().startsWith("android_"));
    }

    @Test
    public void valuationPageShowsPrice() {
        OverSurveyDetailsActivity o = open();
        o.findViewById(R.id.look_pinggu).performClick();
        YuPingActivity y = AppDriver.next(o);
        // Only a contains check is made, so other text around the price may change.
        assertTrue(((TextView) y.findViewById(R.id.tasks_yuping_text)).getText().toString().contains("估价结果：512.3"));
    }
}
