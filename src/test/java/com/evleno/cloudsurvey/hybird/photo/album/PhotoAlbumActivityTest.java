/*
 * Covers picking gallery photos for a task. gallery() writes three small JPEGs and registers a
 * media store provider that lists them. The test then goes from the task form through the album
 * grid and the photo grid, selects both Camera photos, and confirms. The chosen-photos screen then
 * holds them with each file's modification time as the photo time.
 */
package com.evleno.cloudsurvey.hybird.photo.album;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.click;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.menu;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Photos from the gallery for sunqi's task 翠湖山庄7: albums, a grid, multi-select. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumActivityTest {

    /** The device's gallery: photos in the folders Camera (2) and WeiXin (1), as the media store lists them. */
    public static File[] gallery() throws Exception {
        // Files go under the app's external files dir, so no storage permission is needed to write
        // them.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        File[] files = {new File(dir, "Camera/a.jpg"), new File(dir, "Camera/b.jpg"), new File(dir, "WeiXin/c.jpg")};
        MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
        for (int i = 0; i < files.length; i++) {
            files[i].getParentFile().mkdirs();
            try (FileOutputStream f = new FileOutputStream(files[i])) {
                // Real JPEG bytes so the screens can decode them, which needs the NATIVE graphics
                // mode set on the class.
                Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
            }
            // Files are spaced one minute apart: i*60000 ms here, matching DATE_ADDED's i*60
            // seconds, so a.jpg is the oldest and c.jpg the newest.
            files[i].setLastModified(1600000000000L + i * 60000L);
            String bucket = files[i].getParentFile().getName();
            // BUCKET_ID is the folder name's hash, so both Camera files share one id and group
            // into one album; _ID counts from 1, and latitude and longitude are 0.
            c.addRow(new Object[]{files[i].getName(), 0, 0, i + 1, bucket.hashCode(), bucket, files[i].getPath(), 1600000000L + i * 60});
        }
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            // The provider ignores the projection, selection and sort, and returns the same cursor
            // for every query.
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return c; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues v) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        return files;
    }

    @Test
    public void galleryPhotosAreChosenByAlbumAndKeepTheirTime() throws Exception {
        File[] files = gallery();
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄7");
        click(form, R.id.id_layout_photo);
        menu(R.id.btn_1);
        PhotoAlbumActivity albums = next(form);
        GridView albumGrid = albums.findViewById(R.id.album_gridview);
        AppDriver.waitFor(() -> albumGrid.getAdapter() != null);
        // Two folders give two albums, with Camera first holding 2 photos.
        assertEquals(2, albumGrid.getAdapter().getCount());
        assertEquals("Camera", text(albumGrid.getAdapter().getView(0, null, albumGrid), R.id.photoalbum_item_name));
        assertEquals("2", text(albumGrid.getAdapter().getView(0, null, albumGrid), R.id.group_count));

        albumGrid.performItemClick(null, 0, 0);
        PhotoChoiseActivity choose = next(albums);
        GridView grid = choose.findViewById(R.id.id_photo_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking each grid item selects it, and the title's confirm button counts the selection,
        // here 2.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("确定(2)", text(choose.getWindow().getDecorView(), R.id.id_title_right_text));
        choose.findViewById(R.id.id_title_right_layout).performClick();
        // Confirming saves the photos asynchronously and reports the count in a toast.
        AppDriver.waitFor(() -> "图片保存成功 一共选择2图片!".equals(ShadowToast.getTextOfLatestToast()));

        PhotoIsChoisedActivity chosen = next(choose);
        assertEquals("查勘照片/2", text(chosen.getWindow().getDecorView(), R.id.id_title_center_text));
        // The chosen list holds b.jpg before a.jpg, and each photo keeps its file's last-modified
        // time.
        assertEquals(files[1].lastModified(), PhotoIsChoisedActivityTest.photos().get(0).getPhototime());
        assertEquals(files[0].lastModified(), PhotoIsChoisedActivityTest.photos().get(1).getPhototime());
        assertEquals("外观", PhotoIsChoisedActivityTest.photos().get(1).getDetailType());
    }

}
