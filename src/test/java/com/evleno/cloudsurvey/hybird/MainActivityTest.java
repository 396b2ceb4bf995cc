package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.config.AppConfig;
import com.evleno.cloudsurvey.hybird.preference.PreferenceHelper;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] TAGS = {"NewTaskFragment", "SurveyingFragment", "OverSurveyFragment", "RevokedFragment",
            "ItineraryTableFragment", null /* 我创建的: its own screen */, "BusinessMessageListFragment", "NoteFragment", "StatisticsFragment", "SettingFragment"};

    private static void pick(MainActivity main, int entry) {
        ListView menu = main.findViewById(R.id.id_left_menu_list);
        menu.performItemClick(null, entry, entry);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void leftMenuSwitchesTabAndTitle() {
        MainActivity main = AppDriver.login("lisi", "123456");
        assertEquals("李四", ((TextView) main.findViewById(R.id.id_left_menu_name)).getText().toString());
        ListView menu = main.findViewById(R.id.id_left_menu_list);
        for (int i = menu.getCount() - 1; i >= 0; i--) {
            pick(main, i);
            assertEquals(menu.getAdapter().getItem(i), ((TextView) main.findViewById(R.id.id_title_center_text)).getText().toString());
            for (int j = 0; j < TAGS.length; j++) {
                if (TAGS[i] != null && TAGS[j] != null) assertEquals(TAGS[j], i != j, main.getSupportFragmentManager().findFragmentByTag(TAGS[j]).isHidden());
            }
        }
    }

    @Test
    public void titleBarActions() {
        MainActivity main = AppDriver.login("wangwu", "123456");
        pick(main, 6);
        ListView list = main.getSupportFragmentManager().findFragmentByTag(TAGS[6]).getView().findViewById(R.id.c_listView);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        ListAdapter shown = list.getAdapter();
        TextView right = main.findViewById(R.id.id_title_right_text);
        assertEquals("一键全读", right.getText().toString());
        main.findViewById(R.id.id_title_right_layout).performClick();
        AppDriver.waitFor(() -> list.getAdapter() != shown && list.getCount() > 2 && unread(list) == 0);

        pick(main, 7);
        assertEquals("新增案例", right.getText().toString());
        main.findViewById(R.id.id_title_right_layout).performClick();
        Intent create = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TaskCreateTypeChoiseActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(49, create.getIntExtra("TYPE", 0));

        pick(main, 8); // statistics: the annual-account page is only offered before 2017-02-01 (server date)
        main.findViewById(R.id.id_title_right_layout).performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    // A new avatar saved for the user (as the photo picker does) and announced by broadcast shows in the left menu.
    @Test
    public void changedAvatarShowsInLeftMenu() throws Exception {
        MainActivity main = AppDriver.login("lisi", "123456");
        String path = AppConfig.getUserIconDir(main) + "account_Img.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(77, 55, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceHelper.saveUserIconPath(main, path, "lisi");
        main.sendBroadcast(new Intent("com.evleno.hybird.action.change.user.icon"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Drawable icon = ((ImageView) main.findViewById(R.id.id_left_menu_icon)).getDrawable();
        assertEquals(77, icon.getIntrinsicWidth());
    }

    private static int unread(ListView list) {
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
