/*
 * Checks the city screen opened by the camera screen's city label. Its list shows two grid rows,
 * then one row per letter group. The letter bar selects a group and shows an overlay only while
 * pressed. Search shows either an empty message or a result list. Choosing a result finishes the
 * screen with RESULT_OK and a toast, and the camera label changes once that result is delivered by
 * hand.
 */
package com.galsarel.proimageActivity;

import static com.galsarel.proimageActivity.FxtCameraActivityTest.play;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The OCR city screen, opened from the camera screen's city label. */
@RunWith(RobolectricTestRunner.class)
public class FxtCityActivityTest {

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static Object cell(ListView list, int i) {
        // Rows 0 and 1 hold a grid as child 1, and only the grid's first item is read.
        return ((GridView) ((ViewGroup) row(list, i)).getChildAt(1)).getAdapter().getItem(0);
    }

    static String name(ListView list, int i) {
        ViewGroup row = (ViewGroup) row(list, i);
        // The letter from child 0 and the city from child 1, joined by a space; for example "G
        // 广州".
        return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void listsCitiesFindsOneAndSwitchesToIt() throws InterruptedException {
        FxtCameraActivity cam = FxtCameraActivityTest.openFromForm();
        play(cam, () -> "深圳市".contentEquals(cam.cityButton.getText()));
        cam.findViewById(3).performClick();
        Intent cities = shadowOf(cam).peekNextStartedActivity();
        FxtCityActivity city = AppDriver.next(cam);
        play(city, () -> city.cityList.getCount() == 4);
        assertEquals("深圳市", cell(city.cityList, 0));
        assertEquals("深圳", cell(city.cityList, 1));
        assertEquals("G 广州", name(city.cityList, 2));
        assertEquals("S 深圳", name(city.cityList, 3));

        // 18.5/24 of the bar's height is the middle of slot 18 of 24 equal slots; the assertions
        // expect that slot to be S, so this relies on the bar splitting its height into 24
        // letters.
        float y = city.letterView.getHeight() * 18.5f / 24;
        city.letterView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("S", city.overlayText.getText().toString());
        assertEquals(3, city.cityList.getSelectedItemPosition());
        // Lifting the finger hides the overlay with GONE.
        city.letterView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, city.overlayText.getVisibility());

        city.searchBox.setText("北京");
        // A city not in the list shows the empty text; a partial name shows matching rows in
        // resultList instead.
        assertEquals(View.VISIBLE, city.emptyText.getVisibility());
        city.searchBox.setText("广");
        assertEquals(View.VISIBLE, city.resultList.getVisibility());
        assertEquals(1, city.resultList.getCount());
        Thread.sleep(500);
        ((ViewGroup) row(city.resultList, 0)).getChildAt(0).performClick();
        play(city, city::isFinishing);
        assertEquals("已切换为广州", ShadowToast.getTextOfLatestToast());
        // The result goes back under the intent peeked before AppDriver.next took it.
        shadowOf(cam).receiveResult(cities, shadowOf(city).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        assertEquals("广州", cam.cityButton.getText().toString());
    }
}
