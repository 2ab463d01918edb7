package com.belsarel.NotificationCenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmTask implements Runnable{
	// The date selected for the alarm
	private final Calendar date;
	// The android system alarm manager
	private final AlarmManager am;
	// Context used to reach the alarm manager and the notification service
	private final Context context;
	// Message for push notification to display
	private final String message;
	//Unique notification ID;
	private final int ID;
	// Repeat period in seconds, 0 means none
	private final int repeatPeriod;
	// Nofiify or just wait for app load
	private final boolean notify;

	// Create a new alarm task.
	public AlarmTask(Context context, Calendar date, String message, int ID, int repeatPeriod, boolean notify) {

		// Set the context and message
		this.context = context;
		this.am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		this.date = date;
		this.message = message;
		this.ID = ID;
		this.repeatPeriod = repeatPeriod;
		this.notify = notify;
	}

	//  Cancel the alarm.
	public static void cancel(Context context, int ID) {
		Log.i("Notifications","Cancel notification");
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		// Intent matching the one used when the alarm was scheduled
		Intent updateServiceIntent = new Intent(context,NotifyService.class);

		try {
			// Getting a reference to the sender of a Pending Intent
			PendingIntent pendingUpdateIntent = PendingIntent.getService(context, ID, updateServiceIntent, 0);

			// Cancel the AlarmManager
			alarmManager.cancel(pendingUpdateIntent);
			Log.i("Notifications", "Scheduled totification with ID: " + ID + " was cancelled.");
		} catch (Exception e) {
			Log.e("Notifications","AlarmManager update was not canceled. " + e.toString());
		}
	}

	// Schedules the alarm that will start the notification service.
	public void run() {
		// Intent for calling the Notification Service
		Intent intent = new Intent(context, NotifyService.class);
		intent.putExtra(NotifyService.INTENT_NOTIFY, notify);
		intent.putExtra(NotifyService.INTENT_MESSAGE, message);
		intent.putExtra(NotifyService.INTENT_ID, ID);
		PendingIntent pendingIntent = PendingIntent.getService(context, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(repeatPeriod>0){
			am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), repeatPeriod * 1000, pendingIntent);
		} else {
			// Schedule the alarm
			am.set(AlarmManager.RTC, date.getTimeInMillis(), pendingIntent);
		}
	}
}
