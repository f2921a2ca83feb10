/*
 * Schedules and cancels the two daily repeating alarms that fire ProximityStartReceiver and
 * ProximityStopReceiver. Each setter builds the next occurrence of the given time, today or
 * tomorrow, and registers a wakeup alarm that repeats every day. cancelAlarm removes both alarms.
 * It rebuilds the same component intents with the same request codes, so they match the
 * PendingIntents that were scheduled.
 */
package com.telvenor.waveunlock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telvenor.waveunlock.broadcastreceiver.ProximityStartReceiver;
import com.telvenor.waveunlock.broadcastreceiver.ProximityStopReceiver;

import java.util.Calendar;

public class Timer {
	/**
	 * The request codes keep the start and stop PendingIntents distinct. cancelAlarm must pass the
	 * same codes to find them again.
	 */
	private static final int REQUEST_CODE_START_SENSOR = 1;
	private static final int REQUEST_CODE_STOP_SENSOR = 2;
	
	public static void setAlarmForStartSensor(Context context, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		// The time is rolled to tomorrow once it has passed today. For example, at 21:30 with hour
		// 20 and minute 0, 20:00:00 today is in the past, so the first alarm is 20:00 tomorrow.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ProximityStartReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_START_SENSOR, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires in wall-clock time even when the device sleeps. Setting again with the
		// same PendingIntent replaces the earlier alarm rather than adding a second one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
	
	public static void setAlarmForStopSensor(Context context, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ProximityStopReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_STOP_SENSOR, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
	}
	
	public static void cancelAlarm(Context context) {
		
		Intent startIntent = new Intent(context, ProximityStartReceiver.class);
		Intent stopIntent = new Intent(context, ProximityStopReceiver.class);
		
		cancelAlarmIfExists(context, REQUEST_CODE_START_SENSOR, startIntent);
		cancelAlarmIfExists(context, REQUEST_CODE_STOP_SENSOR, stopIntent);
	}
	
	/**
	 * Flags 0 returns the existing matching PendingIntent or creates one. Either way, cancelling
	 * it with AlarmManager and then on its own clears the alarm. Any exception is printed and not
	 * rethrown.
	 */
	public static void cancelAlarmIfExists(Context context, int requestCode, Intent intent) {
		
		try {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			am.cancel(pendingIntent);
			pendingIntent.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
