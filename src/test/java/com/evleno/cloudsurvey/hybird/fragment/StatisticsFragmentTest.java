/*
 * Drives the statistics tab of the main screen under Robolectric, using the seeded accounts
 * described on the class. statistics() switches MainActivity to the tab and returns the fragment's
 * view. weekCounts() reads the survey count from every page the week pager currently holds. The
 * tests then read totals, per-week figures and the rank popup from that view, and wait through
 * AppDriver because the figures arrive after login rather than at once.
 */
package com.evleno.cloudsurvey.hybird.fragment;

import static com.evleno.cloudsurvey.hybird.fragment.NewTaskFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.FootActivity;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.popupwindow.RankPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The statistics tab: zhaoliu finished 2007 and 2008 today and 2010 a week ago (seed.json); qianba has no city. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {

    /**
     * onStatus is given index 9 and the tab label; the 300 ms idle lets the fragment transaction
     * commit, because findFragmentByTag finds nothing before that and getView would then fail.
     */
    static View statistics(MainActivity main) {
        main.onStatus(9, "统计");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return main.getSupportFragmentManager().findFragmentByTag("StatisticsFragment").getView();
    }

    /** The survey counts the week pages now show, one per page the pager holds. */
    static List<String> weekCounts(View tab) {
        List<String> counts = new ArrayList<>();
        ViewGroup pager = tab.findViewById(R.id.vp_statistics);
        // Only pages the pager has already created are children, so the list can be shorter than
        // the number of weeks, and its order follows creation order rather than calendar order.
        for (int i = 0; i < pager.getChildCount(); i++) counts.add(text(pager.getChildAt(i), R.id.tv_surveyCount));
        return counts;
    }

    @Test
    public void showsTotalsWeekDataRankAndOtherWeeksByTab() {
        View tab = statistics(AppDriver.login("zhaoliu", "123456"));
        // Waits on the total because it loads asynchronously; the seed gives three finished
        // surveys in all, two of them today, so today's count is read only once the total shows 3.
        AppDriver.waitFor(() -> "3".equals(text(tab, R.id.tv_ck_total)));
        assertEquals("2", text(tab, R.id.tv_ck_today));
        AppDriver.waitFor(() -> weekCounts(tab).contains("2"));
        // The page is found by the count it shows instead of a fixed child index, since which
        // child holds the current week depends on the order in which the pager created them.
        ViewGroup page = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.vp_statistics)).getChildAt(weekCounts(tab).indexOf("2"));
        assertEquals("5", text(page, R.id.tv_imageCount));
        assertEquals("5", text(page, R.id.tv_distance));
        assertEquals("1", text(page, R.id.tv_no));
        // The rank popup is never opened by the test; it must appear by itself once the week data
        // has loaded.
        AppDriver.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof RankPopupWindow);

        ViewGroup tabs = tab.findViewById(R.id.rg_nav_content);
        // Clicks the second-to-last radio child of the nav group; the pager must then hold a page
        // counting 1, the week with the single older survey.
        tabs.getChildAt(tabs.getChildCount() - 2).performClick();
        AppDriver.waitFor(() -> weekCounts(tab).contains("1"));
    }

    @Test
    public void footprintButtonOpensFootprints() {
        MainActivity main = AppDriver.login("zhaoliu", "123456");
        statistics(main).findViewById(R.id.iv_xingc).performClick();
        assertEquals(FootActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void footprintButtonRefusesUserWithoutCity() {
        MainActivity noCity = AppDriver.login("qianba", "123456");
        statistics(noCity).findViewById(R.id.iv_xingc).performClick();
        // With no city on the account, no activity is started and the refusal shows only as a
        // toast.
        assertNull(Shadows.shadowOf(noCity).getNextStartedActivity());
        assertEquals("该用户没有权限,请完善用户城市权限", ShadowToast.getTextOfLatestToast());
    }
}
