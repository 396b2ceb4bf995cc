/*
 * Creates a note with a reminder through the main screen's add menu, then checks that the stored
 * note and the scheduled alarm both carry the picked time. The picker dialog is driven through its
 * view tree by child position: the date picker first, then the time picker, then a button row
 * whose second child confirms. A change to the dialog's layout would shift these indexes. The
 * expected time is built here as tomorrow at 09:30:00, so it can be compared with what the picker
 * produced.
 */
package com.evleno.cloudsurvey.hybird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evleno.cloudsurvey.hybird.core.CoreManager;
import com.evleno.cloudsurvey.hybird.vo.NoteVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NoteDetailsActivityTest {

    /** Main screen's add action → 便签: a note with a reminder time is stored and its alarm is set for that time. */
    @Test
    public void storesNoteAndSetsItsAlarm() {
        MainActivity main = AppDriver.login("zhangsan", "123456");
        main.photoAlbumHelper.getContentView().findViewById(R.id.tv_note).performClick();
        NoteDetailsActivity note = AppDriver.next(main);
        ((EditText) note.findViewById(R.id.id_note_content)).setText("明早九点半复勘海岸城");
        note.findViewById(R.id.id_layout_alarm).performClick();
        // Calendar rolls the added day over month and year ends. The set call keeps that date and
        // sets 09:30:00, but it leaves the current milliseconds in place, which is why the stored
        // time is later compared in whole seconds.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH), 9, 30, 0);
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content frame is the picker's own layout, and it holds
        // the three parts indexed below.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) root.getChildAt(0)).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) root.getChildAt(1)).setHour(9);
        ((TimePicker) root.getChildAt(1)).setMinute(30);
        ((ViewGroup) root.getChildAt(2)).getChildAt(1).performClick();
        assertTrue(((TextView) note.findViewById(R.id.id_alarm_time)).getText().toString().endsWith("09:30"));
        note.findViewById(R.id.id_title_right_layout).performClick();
        assertEquals("已成功添加便签！", ShadowToast.getTextOfLatestToast());
        assertTrue(note.isFinishing());
        // get(0) takes the first stored note of this user, so the check relies on the newly added
        // note being the only or the first one.
        NoteVO kept = CoreManager.getInstance().getSurveyService().getNotesByUser("zhangsan").get(0);
        assertEquals("明早九点半复勘海岸城", kept.getContent());
        // Whole seconds are compared, so leftover milliseconds do not matter: 1700000000123 ms and
        // 1700000000456 ms both become second 1700000000.
        assertEquals(when.getTimeInMillis() / 1000, kept.getAlarmTime() / 1000);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm must fire at exactly the stored alarm time in milliseconds, so
        // the alarm and the note hold the same value.
        assertEquals(kept.getAlarmTime(), Shadows.shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
    }
}
