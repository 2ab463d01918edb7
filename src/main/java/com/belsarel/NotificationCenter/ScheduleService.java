package com.belsarel.NotificationCenter;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleService extends Service {

	// Last generated notification ID
	private static int ID = 0;

	/**
	 * Class for clients to access.  Because we know this service always
	 * runs in the same process as its clients, we don't need to deal with
	 * IPC.
	 */
	public class ServiceBinder extends Binder {
		ScheduleService getService() {
	        return ScheduleService.this;
	    }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    Log.i("ScheduleService", "Received start id " + startId + ": " + intent);
	    // Don't restart the service if it gets killed
	    return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
	    return mBinder;
	}

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new ServiceBinder();

	/**
	* This method is called when the service is stopped
	*/
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.d("Notifications","Service stopped");
	}

	/**
	 * This method is called from the ScheduleClient when another scheduled task
	 * needs to inserted into the system.
	 * @param c
	 * @param task
	 */
	public void setNotification(Calendar c, String task){
		//Unique ID
		SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmss");
		String currentTime = sdf.format(Calendar.getInstance().getTime());
		ID = Math.max(Integer.parseInt(currentTime), ID + 1);
		// Create a new Task AlarmTask
		(new AlarmTask(this, c, task, ID, 0, true)).run();
	}


	public void setNotification(Calendar c, String task, int ID){
		// Create a new Task AlarmTask
		(new AlarmTask(this, c, task, ID, 0, true)).run();
	}

	public void setNotification(Calendar c, String task, int ID, int repeatPeriod, boolean notify){
		// Create a new Task AlarmTask
		(new AlarmTask(this, c, task, ID, repeatPeriod, notify)).run();
	}


	public void cancel(int ID){
		AlarmTask.cancel(this, ID);
	}
}
