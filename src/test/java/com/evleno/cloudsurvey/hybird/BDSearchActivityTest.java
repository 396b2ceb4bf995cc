/*
 * Marks a task on the map, opens place search from it, and types a query. The test waits for
 * exactly one result, picks it, and saves with the map's title-right action. The survey's latitude
 * and longitude must then equal the chosen place's coordinates.
 */
package com.evleno.cloudsurvey.hybird;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.next;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.evleno.cloudsurvey.hybird.core.EvlenoApplication;
import com.evleno.cloudsurvey.hybird.map.sign.LocationMapActivity;
import com.evleno.cloudsurvey.hybird.map.sign.LocationMapActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BDSearchActivityTest {

    @Test
    public void searchedPlaceBecomesTheMark() throws Exception {
        LocationMapActivity map = LocationMapActivityTest.mark("翠湖山庄15");
        map.findViewById(R.id.iv_search).performClick();
        BDSearchActivity search = next(map);
        ((EditText) search.findViewById(R.id.et_content)).setText("银行营业部");
        ListView list = search.findViewById(R.id.lv_search_result);
        // Results arrive asynchronously after the text changes, so the test polls for the single
        // expected row.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        back(map, search);
        map.findViewById(R.id.id_title_right_layout).performClick();
        // A 1e-6 tolerance allows for rounding when the doubles are compared.
        assertEquals(22.5521, EvlenoApplication.getCurrentSurvey().getLat(), 1e-6);
        assertEquals(113.9474, EvlenoApplication.getCurrentSurvey().getLng(), 1e-6);
    }
}
