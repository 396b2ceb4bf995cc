/*
 * Drives a surveying task's form into the photo grid screen and checks two grid behaviours.
 * Choosing a type for a photo from the popup list writes the type both to the stored photo record
 * and to the grid cell. Taking a further photo from the grid's title button adds a second record
 * and raises the title count. photos() reads the current survey's stored photo records, and the
 * other photo and upload tests use it to check what the screens saved.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.menu;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.takePhoto;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.vo.ItemVO;
import com.evleno.cloudsurvey.hybird.vo.PicVideoVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The survey's photo grid of sunqi's task 翠湖山庄8: a type per photo, camera photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoIsChoisedActivityTest {

    public static List<PicVideoVO> photos() {
        // Looks records up by the key of whichever survey the app holds as current, so it reflects
        // only the task that was opened last.
        return CoreManager.getInstance().getSurveyService().getPicVideos(EvlenoApplication.getCurrentSurvey().getKey());
    }

    @Test
    public void photoGridSetsTypesAndTakesCameraPhotos() throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄8");
        click(form, R.id.id_layout_photo);
        menu(R.id.btn_2);
        takePhoto(form);
        PhotoIsChoisedActivity chosen = next(form);
        GridView grid = chosen.findViewById(R.id.id_photo_gridview);
        assertEquals("查勘照片/1", text(chosen.getWindow().getDecorView(), R.id.id_title_center_text));

        // getView with no recycled view builds a fresh cell from the adapter's current data;
        // clicking that cell's caption opens the type popup.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_scribe).performClick();
        // The popup appears asynchronously, so the test waits until its list exists before reading
        // it.
        AppDriver.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_type) != null);
        ListView types = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_type);
        // Finds '其他' by its text rather than by a fixed index. The loop has no upper bound, so the
        // type list must contain that entry.
        int other = 0;
        while (!"其他".equals(((ItemVO) types.getAdapter().getItem(other)).getC())) other++;
        types.performItemClick(null, other, other);
        // The choice is checked first in storage and then in a freshly built cell, so both the
        // record and the view are proven updated.
        assertEquals("其他", photos().get(0).getDetailType());
        assertEquals("其他", text(grid.getAdapter().getView(0, null, grid), R.id.tv_scribe));

        chosen.findViewById(R.id.id_title_right_layout).performClick();
        menu(R.id.btn_2);
        takePhoto(chosen);
        // The number after the slash follows the photo count on the grid: 1 before the second
        // shot, 2 after it.
        assertEquals("查勘照片/2", text(chosen.getWindow().getDecorView(), R.id.id_title_center_text));
        assertEquals(2, photos().size());
    }

}
