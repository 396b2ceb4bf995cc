/*
 * Walks the offline map screen from the settings tab. It downloads a city, pauses it, resumes it,
 * then on the downloaded tab shows its map, updates it and deletes it. Progress is driven by
 * advancing the main looper's clock with after(), and text() and tap() read rows by position, so
 * the test waits until a row shows the expected label before acting on it.
 */
package com.evleno.cloudsurvey.hybird.map.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.fragment.SettingFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {

    private static String text(ListView list, int row, int id) {
        View v = list.getChildAt(row);
        // Returns an empty string while the row is not laid out yet, so waitFor can keep polling
        // instead of failing on null.
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int row, int id, String label) {
        // Waiting for the label makes sure the click lands on the button in the state the test
        // expects, such as 下载 as against 暂停.
        AppDriver.waitFor(() -> text(list, row, id).equals(label));
        list.getChildAt(row).findViewById(id).performClick();
    }

    /** Runs the main looper's clock on by ms (the offline map downloads 10% each 500 ms). */
    private static void after(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 全部城市: download a city, pause it (its percentage stays), resume it to the end; 已下载: see its map, update it, delete it. */
    @Test
    public void downloadPauseResumeThenShowAndDelete() {
        OfflineActivity screen = AppDriver.next(SettingFragmentTest.click(AppDriver.login("zhangsan", "123456"), R.id.id_setting_offline));
        ListView cities = screen.findViewById(R.id.offline_listview);
        AppDriver.waitFor(() -> text(cities, 0, R.id.cityname).equals("样本市"));
        tap(cities, 0, R.id.loading, "下载");
        // At 10% per 500 ms, 1000 ms gives about 20% before the pause, but the check below accepts
        // any of 10% to 90%.
        after(1000);
        tap(cities, 0, R.id.loading, "暂停");
        after(100);
        String paused = text(cities, 0, R.id.update);
        assertTrue(paused, paused.matches("[1-9]0%"));
        // A further 2000 ms paused must leave the percentage as it was and the button reading 继续.
        after(2000);
        assertEquals("继续 " + paused, text(cities, 0, R.id.loading) + " " + text(cities, 0, R.id.update));
        tap(cities, 0, R.id.loading, "继续");
        // After resuming, at most 90% remains, 9 steps or 4500 ms, so 5000 ms reaches the end.
        after(5000);
        assertEquals("已下", text(cities, 0, R.id.loading));

        screen.findViewById(R.id.offline_downloaded).performClick();
        AppDriver.waitFor(() -> screen.findViewById(R.id.noDataHint) != null);
        ListView done = screen.findViewById(R.id.offline_listview);
        AppDriver.waitFor(() -> text(done, 0, R.id.cityname).equals("样本市"));
        assertEquals("最新", text(done, 0, R.id.updateState));
        // Each downloaded row holds its menu as the second child; the menu's first item opens the
        // map and its second deletes.
        ViewGroup menu = (ViewGroup) ((ViewGroup) done.getChildAt(0)).getChildAt(1);
        menu.getChildAt(0).performClick();
        BaseMapActivity map = AppDriver.next(screen);
        MapView view = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        // The map screen centres on the city's latitude, 22.62.
        assertEquals(22.62, view.getMap().getMapStatus().target.latitude, 1e-9);
        OfflineActivity.offlineMap.getUpdateInfo(1).update = true; // the map service offers a newer package
        // Switching away and back rebuilds the downloaded list so it reads the changed update
        // info; the waits with a constant true only let pending work run.
        screen.findViewById(R.id.offline_all).performClick();
        AppDriver.waitFor(() -> true);
        screen.findViewById(R.id.offline_downloaded).performClick();
        AppDriver.waitFor(() -> true);
        tap(screen.findViewById(R.id.offline_listview), 0, R.id.updateState, "可更新");
        // The update downloads at the same pace, so 5000 ms lets it finish and the state return to
        // 最新.
        after(5000);
        ListView updated = screen.findViewById(R.id.offline_listview);
        AppDriver.waitFor(() -> text(updated, 0, R.id.updateState).equals("最新"));
        ((ViewGroup) ((ViewGroup) updated.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
        // Deleting the only city empties the list, which shows the no-data hint.
        AppDriver.waitFor(() -> screen.findViewById(R.id.noDataHint).getVisibility() == View.VISIBLE);
    }
}
