/*
 * Works the attachment strip of the task-creation form, where row 12 holds the add button and a
 * RecyclerView of typed images. One test attaches ten images, checks the limit toast, retypes one
 * image, and opens the editor to rotate and save and later to delete. It checks the list the
 * editor shares through GlobalStore and the strip's item count. The other test picks two images
 * from the album in a single result and checks they are added with the chosen type. strip forces a
 * layout so that view holders exist before captions are read.
 */
package com.evleno.cloudsurvey.hybird.upload;

import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.attach;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.pick;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.TaskCreateStartActivity;
import com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoEditActivity;
import com.evleno.cloudsurvey.hybird.utils.GlobalStore;
import com.evleno.cloudsurvey.hybird.vo.ImageUploadBean;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The create form's attachment strip (zheng11, seed.json) and the attachment editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadViewTest {

    private static RecyclerView strip(TaskCreateStartActivity form) {
        // Row 12 of the form is the attachment row in these tests.
        RecyclerView strip = row(form, 12).findViewById(R.id.recyclerView);
        // Pending main-thread work runs first so the adapter's updates land. Measuring and laying
        // out into a 2000x400 box then binds the holders, since findViewHolderForAdapterPosition
        // finds no holder for items that were never laid out.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 400);
        return strip;
    }

    private static String caption(RecyclerView strip, int i) {
        // Needs a bound holder at position i, which is why callers pass a strip returned by strip.
        return ((TextView) strip.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_scribe)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void upToTenTypedImagesRetypedAndEdited() throws Exception {
        TaskCreateStartActivity form = TaskCreateStartActivityTest.form("zheng11");
        for (int i = 0; i < 10; i++) {
            // The first image is typed '房产证' and the other nine '身份证', so captions tell the first
            // image apart.
            attach(form, i == 0 ? "房产证" : "身份证");
        }
        // An eleventh add is refused with a toast, and the count stays at 10.
        row(form, 12).findViewById(R.id.imageView).performClick();
        assertEquals("附件只能上传10张", ShadowToast.getTextOfLatestToast());
        RecyclerView strip = strip(form);
        assertEquals(10, strip.getAdapter().getItemCount());
        assertEquals("房产证", caption(strip, 0));

        // Tapping a caption opens the type list. After the pick, the strip is laid out again so
        // the new caption can be read.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_scribe).performClick();
        pick("委托书");
        assertEquals("委托书", caption(strip(form), 1));

        // Tapping an image opens the editor, whose title is the image's type followed by
        // position/total.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditActivity editor = AppDriver.next(form);
        AppDriver.waitFor(() -> ((TextView) editor.findViewById(R.id.id_title_center_text)).getText().toString().equals("房产证1/10"));
        // The first click rotates the image, and the title's right button saves it; saving
        // finishes the editor.
        editor.findViewById(R.id.img_right).performClick();
        editor.findViewById(R.id.id_title_right_layout).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is read from the list GlobalStore holds under this key; the cast is
        // unchecked, which the suppression covers.
        List<ImageUploadBean> shared = (List<ImageUploadBean>) GlobalStore.getInstance().get("photo_editfile_list");
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size; after the rotation, the saved first file
        // must be taller than it is wide.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shared.get(0).getLocalPath(), size);
        assertTrue(size.outWidth < size.outHeight);

        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoEditActivity again = AppDriver.next(form);
        AppDriver.waitFor(() -> ((TextView) again.findViewById(R.id.id_title_center_text)).getText().toString().endsWith("/10"));
        // Deleting the first image leaves nine. The editor then shows the former second image,
        // retyped as '委托书', at 1/9.
        again.findViewById(R.id.pic_del).performClick();
        assertEquals("图片删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("委托书1/9", ((TextView) again.findViewById(R.id.id_title_center_text)).getText().toString());
        assertEquals(9, strip(form).getAdapter().getItemCount());
    }

    @Test
    public void typedImagesFromTheAlbum() throws Exception {
        TaskCreateStartActivity form = TaskCreateStartActivityTest.form("zheng11");
        // The add button asks for a type first and then for the source of the image.
        row(form, 12).findViewById(R.id.imageView).performClick();
        pick("房产证");
        pick("从相册选择");
        Shadows.shadowOf(form).getNextStartedActivity();
        // The album start's recorded request is what receiveResult matches the result to.
        Intent album = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        ClipData picked = null;
        // Two small 40x20 JPEGs are written to the cache dir and put into one ClipData, as a
        // multi-select album result would arrive. The first file creates the ClipData and the
        // second is added to it.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(form.getCacheDir(), name);
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
            if (picked == null) picked = ClipData.newRawUri(null, Uri.fromFile(file));
            else picked.addItem(new ClipData.Item(Uri.fromFile(file)));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        Shadows.shadowOf(form).receiveResult(album, Activity.RESULT_OK, result);
        RecyclerView strip = strip(form);
        assertEquals(2, strip.getAdapter().getItemCount());
        // Both new images take the type chosen before opening the album; position 1 is the second
        // picked image.
        assertEquals("房产证", caption(strip, 1));
    }
}
