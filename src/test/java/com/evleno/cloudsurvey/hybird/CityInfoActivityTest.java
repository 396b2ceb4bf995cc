/*
 * Fills the address row of the task-creation form through the city screen. The test picks a
 * district, restarts the cascade at the province, picks province, city and district, types an
 * address, and leaves with the back key. The form row must then show the city, district and
 * address.
 */
package com.evleno.cloudsurvey.hybird;

import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.back;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.child;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.pick;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.row;
import static com.evleno.cloudsurvey.hybird.TaskCreateStartActivityTest.shown;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityInfoActivityTest {

    @Test
    public void provinceCityAreaAndAddressGoBackToTheForm() {
        TaskCreateStartActivity form = TaskCreateStartActivityTest.form("zhouba");
        // Row 3 is the address row, as the shown(form, 3) check confirms.
        row(form, 3).performClick();
        CityInfoActivity city = child(form);
        // Picking a district from the first list also fills the province and city shown above it.
        pick("福田区");
        assertEquals("广东", ((TextView) city.findViewById(R.id.id_provice)).getText().toString());
        assertEquals("深圳市", ((TextView) city.findViewById(R.id.id_city)).getText().toString());
        // Clicking the province restarts the cascade, so the next three picks run province, then
        // city, then district.
        city.findViewById(R.id.id_provice).performClick();
        pick("广东");
        pick("广州市");
        pick("越秀区");
        assertEquals("越秀区", ((TextView) city.findViewById(R.id.id_area)).getText().toString());
        ((EditText) city.findViewById(R.id.id_address)).setText("北京路1号");
        // The back key, not a title button, is what returns the picks and the typed address to the
        // form.
        city.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(form, city);
        // The shown value leaves out the province and joins the rest with no separator.
        assertEquals("广州市越秀区北京路1号", shown(form, 3));
    }
}
