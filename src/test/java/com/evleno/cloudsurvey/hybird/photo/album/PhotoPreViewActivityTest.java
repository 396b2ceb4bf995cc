/*
 * Takes two photos for a task, opens the preview on the second photo to rotate and save it, then
 * reopens the preview on the first photo to delete it. After each return it checks the stored
 * record, the image file, the preview's title counter and the grid's title. The preview title
 * reads '编辑 i/n', where i is the tapped photo's 1-based position and n is the photo count.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.menu;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.takePhoto;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.graphics.BitmapFactory;
import android.widget.GridView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Preview of the photos of sunqi's task 翠湖山庄9: rotate, save, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreViewActivityTest {

    @Test
    public void previewRotatesSavesAndDeletes() throws Exception {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄9");
        click(form, R.id.id_layout_photo);
        menu(R.id.btn_2);
        takePhoto(form);
        PhotoIsChoisedActivity chosen = next(form);
        chosen.findViewById(R.id.id_title_right_layout).performClick();
        menu(R.id.btn_2);
        // Two photos are needed so that the preview counter, and deleting one photo out of two,
        // can be checked.
        takePhoto(chosen);
        GridView grid = chosen.findViewById(R.id.id_photo_gridview);

        // Grid index 1 is the second photo, so the preview should open at '编辑 2/2'.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.id_oversurvey_img).performClick();
        PhotoPreViewActivity preview = next(chosen);
        // The title is filled asynchronously; waiting on it also shows that the preview has loaded
        // the right photo.
        AppDriver.waitFor(() -> "编辑 2/2".equals(text(preview.getWindow().getDecorView(), R.id.id_title_center_text)));
        // The first click rotates the photo; the title's right button then saves it.
        preview.findViewById(R.id.img_right).performClick();
        preview.findViewById(R.id.id_title_right_layout).performClick();
        back(chosen, preview);
        // Decoding into these options fills outWidth from the saved file. A width of 90 shows the
        // rotation was written into the image, and the next assertion shows the record also keeps
        // the 90-degree angle.
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(PhotoIsChoisedActivityTest.photos().get(1).getPath(), size);
        assertEquals(90, size.outWidth);
        assertEquals(90, PhotoIsChoisedActivityTest.photos().get(1).getRotate());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_oversurvey_img).performClick();
        PhotoPreViewActivity again = next(chosen);
        AppDriver.waitFor(() -> "编辑 1/2".equals(text(again.getWindow().getDecorView(), R.id.id_title_center_text)));
        // Deleting the first of two photos leaves the preview open on the remaining one, so the
        // counter becomes 1/1 rather than the screen closing.
        again.findViewById(R.id.pic_del).performClick();
        assertEquals("图片删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("编辑 1/1", text(again.getWindow().getDecorView(), R.id.id_title_center_text));
        again.findViewById(R.id.id_title_left_layout).performClick();
        back(chosen, again);
        // Back on the grid, the title count has dropped to match the single remaining photo.
        assertEquals("查勘照片/1", text(chosen.getWindow().getDecorView(), R.id.id_title_center_text));
    }
}
