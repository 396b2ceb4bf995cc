/*
 * Covers the section screens of a survey form: a section screen with choice rows, a group screen
 * with number, multiple-choice and date rows, and the apartment layout screen with per-floor
 * values. Each child screen is closed with its title-left button and handed back through back,
 * after which the form's section label shows filled over total. The total grows with added floors,
 * from 8 to 10, and falls back when a floor is deleted.
 */
package com.evleno.cloudsurvey.hybird.blob;

import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.back;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.dialog;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.fill;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.section;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.tapSection;
import static com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivity;
import com.evleno.cloudsurvey.hybird.OneSurveyingTaskActivityTest;
import com.evleno.cloudsurvey.hybird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Sections of sunqi's tasks: 基本信息 (text and number rows) and 房屋结构 (a choice, the group 配套, the apartment group 户型). */
@RunWith(RobolectricTestRunner.class)
public class BlobSecondActivityTest {

    static View row(ViewGroup rows, int i) {
        // Idles the main looper 100 ms so pending list work lands. For a ListView the adapter
        // position is turned into a child index through the first visible position, so a row that
        // has scrolled off gives null.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rows instanceof ListView ? rows.getChildAt(i - ((ListView) rows).getFirstVisiblePosition()) : rows.getChildAt(i);
    }

    /**
     * Depth-first, pre-order search for the first TextView whose text equals the given text;
     * returns null if there is none.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void sectionTakesTextNumbersAndChoicesAndShowsProgress() {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄4");
        fill(form, 0, "翠湖山庄4栋", "88");
        // Two of section 0's five items are now filled.
        assertEquals("基本信息 2/5", section(form, 0));

        BlobSecondActivity second = tapSection(form, 1);
        assertEquals("房屋结构", text(second.getWindow().getDecorView(), R.id.id_title_center_text));
        ViewGroup rows = second.findViewById(R.id.bolb_second_lv);
        assertEquals(5, rows.getChildCount());
        row(rows, 0).performClick();
        // Item 1 of the choice dialog is the value the row shows afterwards.
        Shadows.shadowOf(dialog()).clickOnItem(1);
        assertEquals("砖混", text(row(rows, 0), R.id.text));
        second.findViewById(R.id.id_title_left_layout).performClick();
        back(form, second);
        // The single choice counts as 1 of the section's 8 items.
        assertEquals("房屋结构 1/8", section(form, 1));
    }

    @Test
    public void groupTakesNumberMultipleChoiceAndDate() {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄5");
        BlobSecondActivity second = tapSection(form, 1);
        ViewGroup rows = second.findViewById(R.id.bolb_second_lv);
        assertEquals("配套:", text(rows.getChildAt(1), R.id.title));
        rows.getChildAt(1).performClick();
        BlobThreeActivity group = OneSurveyingTaskActivityTest.next(second);
        assertEquals("配套", text(group.getWindow().getDecorView(), R.id.id_title_center_text));
        ListView list = group.findViewById(R.id.id_listview);
        ((EditText) row(list, 0).findViewById(R.id.edit)).setText("2");

        row(list, 1).performClick();
        // The second row call only idles the looper again, so the dialog exists before dialog()
        // reads it.
        row(list, 1);
        Shadows.shadowOf(dialog()).clickOnItem(0);
        // Both items stay ticked, and the positive button joins them with "|".
        Shadows.shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("保安|保洁", text(row(list, 1), R.id.text));

        row(list, 2).performClick();
        row(list, 2);
        // DatePicker months count from zero, so updateDate(2020, 5, 1) selects June, which the row
        // shows as 2020-06-01.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) find(picker.getWindow().getDecorView(), DatePicker.class)).updateDate(2020, 5, 1);
        ((Button) find(picker.getWindow().getDecorView(), "确定")).performClick();
        assertEquals("2020-06-01", text(row(list, 2), R.id.text));

        group.findViewById(R.id.id_title_left_layout).performClick();
        back(second, group);
        second.findViewById(R.id.id_title_left_layout).performClick();
        back(form, second);
        // The group's three answers count toward the section: 3 of 8.
        assertEquals("房屋结构 3/8", section(form, 1));
    }

    @Test
    public void apartmentLayoutAddsAndDeletesFloors() {
        OneSurveyingTaskActivity form = OneSurveyingTaskActivityTest.open("翠湖山庄6");
        BlobSecondActivity second = tapSection(form, 1);
        ((ViewGroup) second.findViewById(R.id.bolb_second_lv)).getChildAt(2).performClick();
        ApartmentLayoutActivity apartment = OneSurveyingTaskActivityTest.next(second);
        View screen = apartment.getWindow().getDecorView();
        ViewGroup floor = (ViewGroup) ((ViewGroup) apartment.findViewById(R.id.create_Lin)).getChildAt(0);
        assertEquals("户型", text(screen, R.id.id_title_center_text));
        assertEquals(1, floors(apartment));
        ((EditText) floor.getChildAt(0).findViewById(R.id.edit)).setText("3");

        apartment.findViewById(R.id.id_add_department).performClick();
        // Adding a floor moves the title to the second floor and shows empty fields, while
        // deleting it returns to floor 1 with its "3" intact, so each floor keeps its own values.
        assertEquals("第2层", text(screen, R.id.id_title_center_text));
        assertEquals(2, floors(apartment));
        assertEquals("", text(floor.getChildAt(0), R.id.edit));
        ((EditText) floor.getChildAt(0).findViewById(R.id.edit)).setText("2");
        apartment.findViewById(R.id.id_delete_department).performClick();
        assertEquals(1, floors(apartment));
        assertEquals("3", text(floor.getChildAt(0), R.id.edit));

        apartment.findViewById(R.id.id_add_department).performClick();
        ((EditText) floor.getChildAt(0).findViewById(R.id.edit)).setText("4");
        floor.getChildAt(1).performClick();
        Shadows.shadowOf(dialog()).clickOnItem(0);
        apartment.findViewById(R.id.id_title_left_layout).performClick();
        back(second, apartment);
        second.findViewById(R.id.id_title_left_layout).performClick();
        back(form, second);
        // The second floor adds its two rows to the total, taking it from 8 to 10, and the three
        // values entered count as filled.
        assertEquals("房屋结构 3/10", section(form, 1));

        second = tapSection(form, 1);
        ((ViewGroup) second.findViewById(R.id.bolb_second_lv)).getChildAt(2).performClick();
        apartment = OneSurveyingTaskActivityTest.next(second);
        // Reopening the screen shows both floors were kept.
        assertEquals(2, floors(apartment));
        apartment.findViewById(R.id.id_delete_department).performClick();
        apartment.findViewById(R.id.id_title_left_layout).performClick();
        back(second, apartment);
        second.findViewById(R.id.id_title_left_layout).performClick();
        back(form, second);
        // Deleting the second floor takes the total back to 8, and floor 1's value still counts as
        // 1 filled.
        assertEquals("房屋结构 1/8", section(form, 1));
    }

    static int floors(ApartmentLayoutActivity apartment) {
        // Counts the children of every group under Aid_parent_layout; each child is assumed to be
        // a ViewGroup.
        ViewGroup rows = apartment.findViewById(R.id.Aid_parent_layout);
        int n = 0;
        for (int i = 0; i < rows.getChildCount(); i++) n += ((ViewGroup) rows.getChildAt(i)).getChildCount();
        return n;
    }

    static View find(View v, Class<?> type) {
        // Same pre-order search, but by type, returning the first view that is an instance of the
        // given class.
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }
}
