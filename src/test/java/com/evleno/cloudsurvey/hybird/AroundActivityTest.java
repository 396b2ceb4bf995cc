/*
 * Drives the nearby-places flow from a marked map location to form values in the current survey.
 * The test sets which place kinds and which radius to use, waits for each kind's page to load, and
 * picks places. It then checks the picks through value(), which rebuilds the survey's form items
 * from its stored JSON and blob content. page() reaches the pager's fragments directly so the test
 * can poll their loaded items.
 */
package com.evleno.cloudsurvey.hybird;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.fragment.AroundFragment;
import com.evleno.cloudsurvey.hybird.map.sign.LocationMapActivity;
import com.evleno.cloudsurvey.hybird.map.sign.LocationMapActivityTest;
import com.evleno.cloudsurvey.hybird.service.ResponseParser;
import com.evleno.cloudsurvey.hybird.vo.BlobSecondVO;
import com.evleno.cloudsurvey.hybird.vo.BlobVO;
import com.evleno.cloudsurvey.hybird.vo.SurveyVO;
import com.evleno.cloudsurvey.hybird.vo.ToSurveyVO;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;

/** Nearby places of sunqi's tasks (marked at the location stand-in, near the POIs of stubs/baidu/pois.json). */
@RunWith(RobolectricTestRunner.class)
public class AroundActivityTest {

    /** The value of the current survey's form item with that caption. */
    public static String value(String caption) {
        // The form is rebuilt on each call from the survey's stored type JSON and blob content, so
        // the value reflects what was last saved. The method returns the S of the first item whose
        // caption matches, or null if no item matches.
        SurveyVO survey = EvlenoApplication.getCurrentSurvey();
        for (BlobVO blob : ResponseParser.parseBlobList(new Gson().fromJson(survey.getToSurveyVOString(), ToSurveyVO.class), survey.getBlobContent())) {
            // Blobs whose V is not a List are skipped. Every element of a List is cast to
            // BlobSecondVO, so any other element type throws.
            if (blob.getV() instanceof List) for (Object o : (List<?>) blob.getV()) {
                if (caption.equals(((BlobSecondVO) o).getC())) return ((BlobSecondVO) o).getS();
            }
        }
        return null;
    }

    /**
     * The fragment comes from the adapter's getItem, in the order the kinds were chosen: index 0
     * is the first kind picked and index 1 the second.
     */
    static AroundFragment page(AroundActivity around, int i) {
        return (AroundFragment) ((AroundActivity.KindPagerAdapter) ((android.support.v4.view.ViewPager) around.findViewById(R.id.vp_main)).getAdapter()).getItem(i);
    }

    @Test
    public void kindsAndRadiusAreConfiguredThenPlacesPickedPerKindFillTheForm() throws Exception {
        LocationMapActivity map = LocationMapActivityTest.mark("翠湖山庄16");
        map.findViewById(R.id.id_title_right_layout).performClick();
        map.findViewById(R.id.iv_collect).performClick();
        // Two seconds of looper time let the collect action finish before its count label is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0条", text(map.getWindow().getDecorView(), R.id.tv_ar_nb));
        map.findViewById(R.id.loc_arrow_view).performClick();
        AroundActivity around = next(map);

        around.findViewById(R.id.tv_config).performClick();
        AroundConfigActivity config = next(around);
        ListView kinds = config.findViewById(R.id.lv_set);
        assertEquals("银行", text(kinds.getAdapter().getView(0, null, kinds), R.id.tv_name));
        // Rows 0 and 1 are clicked in order, and row 0 is the kind whose name is asserted just
        // above. The order decides which kind lands on page 0 and which on page 1.
        kinds.performItemClick(null, 0, 0);
        kinds.performItemClick(null, 1, 1);
        ((EditText) config.findViewById(R.id.et_radius)).setText("500");
        config.findViewById(R.id.id_title_right_layout).performClick();
        // The title-right click saves the kinds and radius, and back hands the result to the
        // nearby screen, which reloads its pages.
        back(around, config);

        // Page 0's items load asynchronously, so the test polls until exactly two places are
        // there.
        AppDriver.waitFor(() -> page(around, 0).getItems() != null && page(around, 0).getItems().size() == 2);
        ListView banks = page(around, 0).getView().findViewById(R.id.lv_fragment);
        assertEquals("示例银行示例路支行", text(banks.getAdapter().getView(0, null, banks), R.id.tv_name));
        // A fresh view for row 1 is inflated and its select icon clicked. The adapter's listener
        // on that icon records the pick.
        banks.getAdapter().getView(1, null, banks).findViewById(R.id.iv_select).performClick();
        ((ViewGroup) around.findViewById(R.id.rg_nav_content)).getChildAt(1).performClick();
        AppDriver.waitFor(() -> page(around, 1).getItems() != null && page(around, 1).getItems().size() == 1);
        // The distance is read from the loaded item instead of being hard-coded, and it is
        // compared as a string below.
        int hospital = page(around, 1).getItems().get(0).getDistance();

        // The title-right action writes the picks and the radius into the current survey, which
        // value() and getMapSearchRadius then read.
        around.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("示例银行示例路支行", value("银行"));
        assertEquals(hospital + "", value("医院距离"));
        assertEquals(500, EvlenoApplication.getCurrentSurvey().getMapSearchRadius());
    }
}
