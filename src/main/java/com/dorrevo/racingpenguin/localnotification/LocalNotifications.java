package com.dorrevo.racingpenguin.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrevo.racingpenguin.activities.Inicio;
import com.dorrevo.racingpenguin.activities.RacingPenguinApplication;
import com.dorrevo.racingpenguin.config.RemoteConfigSettings;
import com.dorrevo.racingpenguin.free.R;

/**
 * The retention reminders. When the player leaves the app, one alarm per day count of the remote
 * settings (LocalNotificationRetDays) is set to post their message (LocalNotificationRetMsg), if
 * they enable it; tapping the notification opens the main menu with the RetentionNotification
 * extra. The main menu cancels the alarms still pending. This class also receives the alarms
 * (declared in the manifest).
 */
public class LocalNotifications extends BroadcastReceiver {

	static final String EXTRA_MESSAGE = "com.dorrevo.racingpenguin.localnotification.Message";
	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
	private static final int NOTIFICATION_ID = 1;

	public static void schedule(RacingPenguinApplication app) {
		RemoteConfigSettings settings = app.getRemoteSettings(false);
		String message = settings.getLocalNotificationRetMessage();
		if (!settings.isLocalNotificationEnabled() || message == null) {
			return;
		}
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		int[] days = settings.getLocalNotificationRetDays();
		long now = System.currentTimeMillis();
		for (int i = 0; i < days.length; i++) {
			alarms.set(AlarmManager.RTC, now + days[i] * DAY_MILLIS, alarm(app, i, message));
		}
	}

	public static void cancelPending(RacingPenguinApplication app) {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		int[] days = app.getRemoteSettings(false).getLocalNotificationRetDays();
		for (int i = 0; i < days.length; i++) {
			alarms.cancel(alarm(app, i, null));
		}
	}

	/** The i-th alarm; the same i gives the same alarm, whatever the message. */
	private static PendingIntent alarm(Context context, int i, String message) {
		Intent intent = new Intent(context, LocalNotifications.class).putExtra(EXTRA_MESSAGE, message);
		return PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, Inicio.class).putExtra("com.dorrevo.bikerace.RetentionNotification", true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon_fish)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(intent.getStringExtra(EXTRA_MESSAGE))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
