/*
 * Posts one notification per call on the "push" channel. Tapping it opens url with whatever app
 * handles a view intent, or opens SplashActivity when url is empty, and the tap also dismisses it.
 */
package com.jalsalio.tv.izle.pro;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

// Shows a pushed message as a notification that opens its url, or the app when url is empty.
public class NotificationHelper {
	private static final String CHANNEL_ID = "push";

	private final Context context;

	public NotificationHelper(Context context) {
		this.context = context;
	}

	public void showNotification(String title, String body, String url) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. Every call creates the channel again;
		// re-creating an existing id only refreshes its name.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = url.isEmpty() ? new Intent(context, SplashActivity.class) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Intents with different urls differ in their data, so each keeps its own PendingIntent.
		// All empty-url notifications share one PendingIntent, because they share request code 0.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(body)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// The id is the current time truncated to int. Notifications posted in different
		// milliseconds therefore stack instead of replacing each other.
		manager.notify((int) System.currentTimeMillis(), builder.build());
	}
}
