/*
 * Opens the finished-tasks tab and checks its rows, its search and the two taps a row offers.
 * finished is also how the drafts test reaches task 2007. Rows here open their details through a
 * view inside the row rather than the list's item click. Tapping the first photo in a row's
 * horizontal strip opens the picture viewer at that photo's index.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.names;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.row;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.rows;
import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.OverSurveyDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.photo.album.PicturePreViewActivity;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The finished tab of zhaoliu (seed tasks 2007 with a valuation and a photo, 2008, 2010). */
@RunWith(RobolectricTestRunner.class)
public class OverSurveyFragmentTest {

    static ListView finished(MainActivity main) {
        // Returns as soon as two rows are loaded.
        return NewTaskFragmentTest.tab(main, 3, "OverSurveyFragment", R.id.os_listView, 2);
    }

    @Test
    public void listsFinishedTasksWithValuationAndSearches() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = finished(main);
        // The whole ordered list is compared as one string, so both the order and the exact set of
        // names matter.
        assertEquals("[福田口岸商铺12号, 罗湖商业大厦706, 湖贝新村8栋]", names(list, R.id.id_property).toString());
        assertEquals("报告", text(row(list, 0), R.id.pinggu));
        // Only a row with a valuation shows the report label; row 1 hides it with GONE rather than
        // INVISIBLE.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.pinggu).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.pinggu).getVisibility());
        // The search box is looked up in this fragment's own view, since another tab's box shares
        // the same id and main.findViewById would return the first box it meets.
        EditText search = main.getSupportFragmentManager().findFragmentByTag("OverSurveyFragment").getView().findViewById(R.id.search_box);
        search.setText("商业大厦");
        AppDriver.waitFor(() -> rows(list) == 1);
        assertEquals("罗湖商业大厦706", text(row(list, 0), R.id.id_property));
    }

    @Test
    public void tapOpensDetailsAndPhotoOpensViewer() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        ListView list = finished(main);
        row(list, 0).findViewById(R.id.rl_over_adpter).performClick();
        // The details Intent is recorded only some time after the tap, so the test polls first;
        // peek leaves the Intent in place for the next line to take.
        AppDriver.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent details = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(OverSurveyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2007L, (long) ((ToSurveyVO) details.getSerializableExtra("ToSurveyVO")).getSid());

        // The strip's first child holds the photo views, and pressing its child 0 must open the
        // viewer with select 0.
        ViewGroup photos = (ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.id_horizontial_ListView)).getChildAt(0);
        photos.getChildAt(0).performClick();
        Intent viewer = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PicturePreViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("select", -1));
    }
}
