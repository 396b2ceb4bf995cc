/*
 * Logs in and writes a note with a reminder set for 9:30 tomorrow through the note screen. It then
 * fires the alarm that saving scheduled, checks that a notification shows the note's text, cancels
 * the alarm by its request code and checks that no alarm is left. Robolectric's shadow alarm
 * manager only records scheduled alarms and never fires them, so the test sends the alarm's
 * PendingIntent itself.
 */
package com.evleno.cloudsurvey.hybird.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.evleno.cloudsurvey.hybird.AppDriver;
import com.evleno.cloudsurvey.hybird.MainActivity;
import com.evleno.cloudsurvey.hybird.NoteDetailsActivity;
import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.popupwindow.AddPopupwindow;
import com.evleno.cloudsurvey.hybird.utils.AlarmHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MyAlarmBroadCastTest {

    // A note with a reminder: its alarm shows the note as a notification; cancelling the alarm removes it.
    @Test
    public void noteAlarmNotifiesAndCancels() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = AppDriver.login("lisi", "123456");
        // The add popup is constructed directly rather than opened from a menu; its note entry
        // starts the note screen.
        new AddPopupwindow(main).getContentView().findViewById(R.id.tv_note).performClick();
        NoteDetailsActivity note = AppDriver.next(main);
        ((EditText) note.findViewById(R.id.id_note_content)).setText("带上房产证复印件");
        Calendar at = Calendar.getInstance();
        // Adding a day keeps the reminder in the future even when the test runs after 9:30.
        at.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.MONTH is 0-based, so the +1 passes onTimeSet a 1-based month, e.g. a MONTH of 0
        // is passed as 1.
        note.onTimeSet(at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH), 9, 30);
        // Saving the note is the step that schedules the alarm read below.
        note.findViewById(R.id.id_title_right_layout).performClick();

        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // peekNextScheduledAlarm returns the earliest pending alarm without removing it, which
        // lets the later check see whether cancelling removed it.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarm.operation.send();
        // Idling the main looper lets the receiver run and post its notification before the
        // notifications are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Notification shown = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("带上房产证复印件", shown.extras.getString(Notification.EXTRA_TEXT));

        // The request code stored on the alarm's PendingIntent is the id that cancelAlarm takes;
        // once it is cancelled, no alarm is pending.
        AlarmHelper.getInstance(app).cancelAlarm(Shadows.shadowOf(alarm.operation).getRequestCode());
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
