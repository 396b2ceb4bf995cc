/*
 * Drives the create form's property picker from login to a filled form. It taps the title button
 * after onStatus(8, ""), picks the residential type, and then finds the picker and the
 * survey-object label by walking the view tree. A search text opens the picker's first level. pick
 * then steps it down level by level, each step waiting until the picker is idle and shows the next
 * level's expected first row. The chosen house is then checked in its own form row and in a
 * neighbouring row.
 */
package com.evleno.cloudsurvey.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The create form's property picker (project, building, floor, house), answered by the data app of zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class FxtDataViewTest {

    /**
     * Builds row i afresh from the adapter instead of reading a laid-out child, so rows count
     * whether or not they are on screen; the label must carry id 1, or the cast or getText fails.
     */
    static String text(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(1)).getText().toString();
    }

    /** Taps row i, then waits for the next level's list, whose first row is given. */
    static void pick(FxtDataView picker, int i, String next) {
        picker.listView.performItemClick(null, i, 0);
        // Matching the first row as well as busy tells the new level apart from the list just
        // tapped, which also has more than one row.
        AppDriver.waitFor(() -> !picker.busy && picker.listView.getCount() > 1 && text(picker.listView, 0).equals(next));
    }

    @Test
    public void projectBuildingFloorAndHouseFillTheForm() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        main.onStatus(8, "");
        main.findViewById(R.id.id_title_right_layout).performClick();
        Activity types = AppDriver.next(main);
        types.findViewById(R.id.id_layout_residential).performClick();
        Activity create = AppDriver.next(types);
        View[] found = new View[2];
        // find fills found[0] with the picker and found[1] with the label; if either is missing,
        // the test fails with a NullPointerException further down.
        find(create.getWindow().getDecorView(), found);
        FxtDataView picker = (FxtDataView) found[0];
        ((View) found[1].getParent()).performClick();
        assertTrue(picker.isShown());
        picker.inputEdit.setText("海岸");
        // Exactly two rows are expected: the single match and the fixed fallback row.
        AppDriver.waitFor(() -> !picker.busy && picker.listView.getCount() == 2);
        assertEquals("海岸城", text(picker.listView, 0));
        assertEquals("找不到我想要的物业", text(picker.listView, 1));
        pick(picker, 0, "东座");
        pick(picker, 0, "1 层");
        // Floor row 4 is the fifth floor, whose houses start at 501; the plain tap on row 1 that
        // follows picks 502 without waiting for another level.
        pick(picker, 4, "501");
        picker.listView.performItemClick(null, 1, 0);
        assertEquals(5, picker.buttonContainer.getChildCount());
        picker.doneView.performClick();
        assertFalse(picker.isShown());
        View row = (View) found[1].getParent();
        // The four choices are joined without separators, the floor as "5层".
        assertEquals("海岸城东座5层502", ((TextView) row.findViewById(R.id.id_biness_content)).getText().toString());
        // The address row is taken by position (child 3 of the rows' parent), so reordering the
        // form's rows breaks this check; only its ending is compared.
        View address = ((ViewGroup) row.getParent()).getChildAt(3);
        assertTrue(((TextView) address.findViewById(R.id.id_biness_content)).getText().toString().endsWith("文心五路33号"));
    }

    /** The picker and the form row's label "查勘对象". */
    static void find(View v, View[] out) {
        if (v instanceof FxtDataView) out[0] = v;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("查勘对象")) out[1] = v;
        // A depth-first walk over every view; a later match overwrites an earlier one, so the last
        // picker and the last matching label win.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), out);
    }
}
