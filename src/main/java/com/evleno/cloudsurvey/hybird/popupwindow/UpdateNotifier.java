/*
 * Downloads an update APK with xUtils HttpUtils while showing a notification whose progress bar
 * tracks the download. When the download finishes it launches the package installer.
 * showUpdateNotification must run before the download starts, because the download callbacks
 * update the static notification and manager it stores. A failed download only shows a toast.
 */
package com.evleno.cloudsurvey.hybird.popupwindow;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.evleno.cloudsurvey.hybird.R;
import com.evleno.cloudsurvey.hybird.utils.ImageUtils;
import com.evleno.cloudsurvey.hybird.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 版本更新通知工具类
 */
public class UpdateNotifier {

	/**
	 * Shared with onLoading, which changes its progress bar and re-posts it. A second download
	 * replaces the fields.
	 */
	private static Notification notification;
	private static NotificationManager notificationManager;

	private static void showUpdateNotification(Context context, File file) {
		Intent installIntent = new Intent(); // 创建一个notitfy跳转到apk安装页面的intent
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW); // 执行intent过滤，可以跳到指定app安装页面
		installIntent.setDataAndType(ImageUtils.getFileUri(context, file), "application/vnd.android.package-archive"); // 给intent附加App安装包地址
		// Tapping the notification opens the installer for the same file path, whatever the
		// download state.
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, installIntent, 0);

		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "云查勘版本更新";
		notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify_update);

		notification.contentIntent = pendingIntent;
		// 点击后自动清除通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 0 is reused in onLoading, so progress updates replace this notification rather than
		// adding new ones.
		notificationManager.notify(0, notification);
	}

	/**
	 * 下载更新APK
	 */
	public static void downloadApk(String url, String filePath, Context con) {
		// Only onSuccess's startActivity and the failure toast go through this reference. Each
		// skips its action if the context has been collected.
		final WeakReference<Context> context = new WeakReference<>(con);
		final File file = new File(filePath);
		showUpdateNotification(con, file);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, filePath, true, true, new RequestCallBack<File>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Byte counts pass through strings to int. For example, total 5242880 and current
				// 1048576 show 20%. Sizes above Integer.MAX_VALUE make parseInt throw.
				notification.contentView.setProgressBar(R.id.content_view_progress, Integer.parseInt("" + total), Integer.parseInt("" + current), false);
				notificationManager.notify(0, notification);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Intent intent = new Intent();
				// 执行动作
				if (Build.VERSION.SDK_INT >= 24) { // 判读版本是否在7.0以上
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Granting Temporary Permissions to a URI
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 更新
				}
				intent.setAction(Intent.ACTION_VIEW);
				// 执行的数据类型
				intent.setDataAndType(ImageUtils.getFileUri(con, file), "application/vnd.android.package-archive");
				// Installation starts only while the weakly held context is still alive.
				if (context.get() != null) {
					context.get().startActivity(intent);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				if (context.get() != null)
					ToastUtils.showShortToast(context.get(), "下载文件失败");
			}

			public void onStart() {
			}

		});

	}
}
