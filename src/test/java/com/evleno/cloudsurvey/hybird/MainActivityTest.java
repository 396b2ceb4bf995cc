/*
 * Drives the main screen through its left menu. TAGS maps each menu position to the fragment tag
 * it shows, and pick() clicks an entry and lets fragment changes settle. The tests check that only
 * the chosen fragment is visible, that the title-bar action changes with the entry, and that two
 * back presses are needed to leave. They also check that a new avatar taken from the album or the
 * camera shows in the left menu.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.photo.album.PhotoAlbumActivity;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoAlbumActivityTest;
import com.evleno.cloudsurvey.hybird.photo.album.PhotoChoiseActivity;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * TAGS is indexed by menu position. Position 5 is null because that entry opens a separate
     * screen and has no fragment.
     */
    private static final String[] TAGS = {"NewTaskFragment", "SurveyingFragment", "OverSurveyFragment", "RevokedFragment",
            "ItineraryTableFragment", null /* 我创建的: its own screen */, "BusinessMessageListFragment", "NoteFragment", "StatisticsFragment", "SettingFragment"};

    private static void pick(MainActivity main, int entry) {
        ListView menu = main.findViewById(R.id.id_left_menu_list);
        // One second of looper time lets the fragment transaction and the title update finish.
        menu.performItemClick(null, entry, entry);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void leftMenuSwitchesTabAndTitle() {
        MainActivity main = AppDriver.login("lisi", "123456");
        assertEquals("李四", ((TextView) main.findViewById(R.id.id_left_menu_name)).getText().toString());
        ListView menu = main.findViewById(R.id.id_left_menu_list);
        // Every entry is checked, including the first. The title must equal that entry's own menu
        // text.
        for (int i = menu.getCount() - 1; i >= 0; i--) {
            pick(main, i);
            assertEquals(menu.getAdapter().getItem(i), ((TextView) main.findViewById(R.id.id_title_center_text)).getText().toString());
            for (int j = 0; j < TAGS.length; j++) {
                // Positions with no tag are skipped. Otherwise, only the fragment at the picked
                // position is visible, and the tag is used as the message when a check fails.
                if (TAGS[i] != null && TAGS[j] != null) assertEquals(TAGS[j], i != j, main.getSupportFragmentManager().findFragmentByTag(TAGS[j]).isHidden());
            }
        }
    }

    @Test
    public void titleBarActions() {
        MainActivity main = AppDriver.login("wangwu", "123456");
        pick(main, 6);
        // Entry 6 lists messages. The test polls until its adapter is set, then keeps that adapter
        // to compare with later.
        ListView list = main.getSupportFragmentManager().findFragmentByTag(TAGS[6]).getView().findViewById(R.id.c_listView);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        ListAdapter shown = list.getAdapter();
        TextView right = main.findViewById(R.id.id_title_right_text);
        assertEquals("一键全读", right.getText().toString());
        main.findViewById(R.id.id_title_right_layout).performClick();
        // Mark-all-read reloads the list into a new adapter. The test waits for that adapter to
        // have more than two rows and no unread marker.
        AppDriver.waitFor(() -> list.getAdapter() != shown && list.getCount() > 2 && unread(list) == 0);

        pick(main, 7);
        assertEquals("新增案例", right.getText().toString());
        main.findViewById(R.id.id_title_right_layout).performClick();
        Intent create = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskCreateTypeChoiseActivity.class.getName(), create.getComponent().getClassName());
        // Entry 7's action opens case creation with a TYPE extra of 49.
        assertEquals(49, create.getIntExtra("TYPE", 0));

        pick(main, 8); // statistics: the annual-account page is only offered before 2017-02-01 (server date)
        main.findViewById(R.id.id_title_right_layout).performClick();
        // The statistics action starts no screen here, because the server date is past the
        // cut-off.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        // The first back press is consumed and only shows a toast. The second sends the user to
        // the home screen through a CATEGORY_HOME intent.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // The menu's picture offers the album (one photo picked) and the camera; each new avatar shows in the left menu.
    @Test
    public void avatarFromAlbumAndCameraShowsInLeftMenu() throws Exception {
        // The gallery is filled before login so the album has photos to offer.
        PhotoAlbumActivityTest.gallery();
        MainActivity main = AppDriver.login("lisi", "123456");
        ImageView icon = main.findViewById(R.id.id_left_menu_icon);
        icon.performClick();
        // btn_1 in the picture menu opens the album and btn_2 opens the camera.
        OneSurveyingTaskActivityTest.menu(R.id.btn_1);
        PhotoAlbumActivity albums = AppDriver.next(main);
        GridView albumGrid = albums.findViewById(R.id.album_gridview);
        AppDriver.waitFor(() -> albumGrid.getAdapter() != null);
        albumGrid.performItemClick(null, 0, 0);
        PhotoChoiseActivity choose = OneSurveyingTaskActivityTest.next(albums);
        GridView grid = choose.findViewById(R.id.id_photo_gridview);
        // The first photo is selected by clicking with an inflated row view, and the title-right
        // action confirms the pick.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        choose.findViewById(R.id.id_title_right_layout).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.isFinishing());
        // The two sources give avatars of different widths, 160 from the album and 120 from the
        // camera, so each check shows which image is now in use.
        assertEquals(160, icon.getDrawable().getIntrinsicWidth());

        icon.performClick();
        OneSurveyingTaskActivityTest.menu(R.id.btn_2);
        OneSurveyingTaskActivityTest.takePhoto(main);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(120, icon.getDrawable().getIntrinsicWidth());
    }

    private static int unread(ListView list) {
        // Rows are inflated fresh from the adapter, so the count reads the adapter's data and not
        // the list's on-screen children. A row with no unread marker counts as read.
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.id_unread) != null && row.findViewById(R.id.id_unread).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }
}
