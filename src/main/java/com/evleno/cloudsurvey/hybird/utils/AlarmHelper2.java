/*
 * Posts status-bar notifications on one channel named after the app. Every public show method goes
 * through notify and differs only in where the id comes from. Each notification clears itself and,
 * on tap, opens the app's launcher activity. The id lets callers replace or cancel a notification
 * later.
 */
package com.evleno.cloudsurvey.hybird.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.vo.NoteVO;

/** 状态栏通知: 推送、记事、行程提醒和上传进度; 点通知打开应用 */
public class AlarmHelper2 {

	private static final String CHANNEL = "cloudsurvey";
	private final Context context;
	private final NotificationManager manager;

	public AlarmHelper2(Context context) {
		this.context = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			// Channels exist only from API 26; creating one again with an existing id is allowed.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getTitle(), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	private String getTitle() {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 发出通知, 振动 vibrate 毫秒 */
	private void notify(int id, String text, long vibrate) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getTitle()).setContentText(text).setTicker(text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setVibrate(new long[]{0, vibrate});
		// This is null when the package has no launcher activity, and then the notification has no
		// tap action.
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			// Using the notification id as the request code keeps each notification's
			// PendingIntent apart.
			builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(id, builder.build());
	}

	public void showPushNotification(int id, String message, long vibrate) { notify(id, message, vibrate); }

	public void showAlarmNotification(int id, String content, long vibrate) { notify(id, content, vibrate); }

	public void showPlanNotification(int id, String content, long vibrate) { notify(id, content, vibrate); }

	/** 记事提醒, 通知编号为记事的 broadId */
	public void showNoteNotification(String content, long vibrate, NoteVO note) { notify(note.getBroadId(), content, vibrate); }

	public void notifyMessage(int id, String message, int vibrate) { notify(id, message, vibrate); }

	/**
	 * Removes a posted notification by the id it was shown with.
	 */
	public void cancelNotification(int id) { manager.cancel(id); }
}
