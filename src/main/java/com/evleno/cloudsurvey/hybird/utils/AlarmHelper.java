/*
 * Schedules and cancels one-shot broadcasts to MyAlarmBroadCast through AlarmManager, keyed by a
 * note id. setAlarm first stores a PendingIntent in a static field and then calls scheduleAlarm,
 * which hands that field to AlarmManager, so the two steps must run in that order. Context,
 * instance and pendingIntent are static and shared by every caller.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evleno.cloudsurvey.hybird.receiver.MyAlarmBroadCast;
import com.evleno.cloudsurvey.hybird.vo.NoteVO;

import java.util.Calendar;

public class AlarmHelper {
    private static Context context;
    private static AlarmHelper instance;
    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    private AlarmHelper() {
    }

    /**
     * Always returns the same instance, but each call overwrites the shared context with the one
     * passed in.
     */
    public static AlarmHelper getInstance(Context context) {
        AlarmHelper.context = context;
        ensureInstance();

        return instance;
    }

    private static void ensureInstance() {
        if (instance == null) {
            instance = new AlarmHelper();
        }
    }

    /**
     * Uses whatever PendingIntent setAlarmIntent stored last. RTC fires at the wall-clock time of
     * c and does not wake the device.
     */
    public static void scheduleAlarm(Context context, Calendar c) {
        // 使用AlarmManager来运行广播
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pendingIntent);
    }

    private void setAlarmIntent(String alarmContent, NoteVO note, int noteId) {
        Intent intentOne = new Intent(context, MyAlarmBroadCast.class);
        intentOne.setAction("com.intent.alarmservice");//（intent-filter action）

        Bundle bundle = new Bundle();
        intentOne.putExtra("ArmId", noteId);
        bundle.putString("alarmContent", alarmContent);
        if (note != null) {
            bundle.putSerializable("note", note);
            bundle.putBoolean("hasVO", true);
        } else {
            bundle.putBoolean("hasVO", false);
        }

        intentOne.putExtras(bundle);
        // Using noteId as the request code keeps each note's alarm separate. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing alarm that has the same id.
        pendingIntent = PendingIntent.getBroadcast(context, noteId, intentOne,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void cancelAlarm(int noteId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MyAlarmBroadCast.class);
        intent.setAction("com.intent.alarmservice");
        // This matches the scheduled PendingIntent because the action, component and request code
        // are the same; extras take no part in that match.
        PendingIntent sender = PendingIntent.getBroadcast(context, noteId, intent, 0);
        alarmManager.cancel(sender);
    }

    public void setAlarm(String alramContent, Calendar date, NoteVO note, int noteId) {
        setAlarmIntent(alramContent, note, noteId);
        scheduleAlarm(context, date);
    }
}
