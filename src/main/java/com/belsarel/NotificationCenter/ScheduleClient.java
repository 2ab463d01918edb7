package com.belsarel.NotificationCenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ScheduleClient {

	// Time passed from setting notification to displaying it
	private static final int SHOW_TIME = 2;
	// How often server should be checked if new notifications have been set
	public static final int SERVER_REFRESH_TIME = 6; // in hours
	// Tag used for log messages
	private final String TAG = "Notifications";
	private Context mContext;
	private ScheduleService mBoundService = null;
	private boolean mIsBound;
	// Tells if the server checker should be set once the service is connected
	private boolean chckServer = false;
	// Unbind when services done running
	private boolean unbindReqest = false;
	public final int SERVER_NOTIF = 666;

	private ServiceConnection mConnection;
	/* Constructor takes and saves a reference to the passed context.
	* We need this to start the Schedule Services.
	*/
	public ScheduleClient(Context context) {
	    mContext = context;

	}

	// These are the Calendar and Text objects we use in the application.
	// These will be used to set our objects in the service.
	public class Task {
	    public Calendar date;
	    public String message;
	    public boolean notify;
	    public Integer ID;
	    public Integer repeatPeriod;

	    public Task(Calendar date, String message, int ID, int repeatPeriod, boolean notify) {
	        this.date = date;
	        this.message = message;
	        this.ID = ID;
	        this.repeatPeriod = repeatPeriod;
	        this.notify = notify;
	    }

	    public Task(Calendar date, String message, int ID, int repeatPeriod) {
	        this.date = date;
	        this.message = message;
	        this.ID = ID;
	        this.repeatPeriod = repeatPeriod;
	        this.notify = false;
	    }

	    public void Notify(){
	    	if(ID != -1 && repeatPeriod != -1){
	    		mBoundService.setNotification(date, message, ID, repeatPeriod, notify);
	    	} else if (ID != -1){
	    		mBoundService.setNotification(date, message, ID);
	    	} else {
	    		mBoundService.setNotification(date, message);
	    	}
	    }
	};

	// The ArrayList is used to keep track of all scheduled tasks.
	// Whenever a schedule if requested with the ScheduleClient,
	// a new task is created and added to this list.
	private List<Task> scheduledTasks = new ArrayList<Task>();

	// This method is called when a new reminder needs to be set.
	// If the service is not connected yet, a new task is created
	// and added to the array list; it is thrown to the service
	// when the service is connected.
	public void setNotification(Calendar c, String message) {
		if(mBoundService != null){
	        mBoundService.setNotification(c,message);
	    } else {
	    	scheduledTasks.add(new Task(c,message,-1,-1));
	    }
	    reportNewNotification(c,message);
	}

	// Synchronized with the connection: NotifyService's server check calls it from its own thread
	public synchronized void setNotification(Calendar c, String message, int ID) {
		if(mBoundService != null){
	        mBoundService.setNotification(c,message,ID);
	    } else {
	    	scheduledTasks.add(new Task(c,message,ID,-1));
	    }
	    reportNewNotification(c,message);
	}

	public void setNotification(int h, int type, String message) {
		// get a Calendar object with current time
		Calendar c = Calendar.getInstance();
		c.add(type,h);
		if(mBoundService != null){
	        mBoundService.setNotification(c,message);
	    } else {
	    	scheduledTasks.add(new Task(c,message,-1,-1));
	    }
	    reportNewNotification(c,message);
	}

	public void setNotification(int h, int type, String message, int ID) {
		// get a Calendar object with current time
		Calendar c = Calendar.getInstance();
		c.add(type,h);
		if(mBoundService != null){
	        mBoundService.setNotification(c,message,ID);
	    } else {
	    	scheduledTasks.add(new Task(c,message,ID,-1));
	    }
	    reportNewNotification(c,message);
	}

	public void setNotification(int h, int type, String message, int ID, int repeatPeriod) {
		// get a Calendar object with current time
		Calendar c = Calendar.getInstance();
		c.add(type,h);
		if(mBoundService != null){
	        mBoundService.setNotification(c,message,ID,repeatPeriod,true);
	    } else {
	    	scheduledTasks.add(new Task(c,message,ID,repeatPeriod,true));
	    }
	    reportNewNotification(c,message);
	}

	public void setNotification(String message) {
		// get a Calendar object with current time
		Calendar c = Calendar.getInstance();
		c.add(Calendar.SECOND, SHOW_TIME);
		if(mBoundService != null){
	        mBoundService.setNotification(c,message);
	    } else {
	    	scheduledTasks.add(new Task(c,message,-1,-1));
	    }
	    reportNewNotification(c,message);
	}

	private void reportNewNotification(Calendar c, String message){
		Date time = c.getTime();
		SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
		Log.i("Notifications","Next notification at: " + df.format(time) + " with message: " + message);
	}

	private void setServerChecker() {
		if(mBoundService != null){
			// get a Calendar object with current time
			Calendar c = Calendar.getInstance();
			c.add(Calendar.SECOND, SHOW_TIME);
			reportNewNotification(c,"server chck");
			Random r = new Random();
			int random = r.nextInt(2 * 60); //random value in 2h
			int period = (SERVER_REFRESH_TIME * 60 + random)*60; //client period in sec
			mBoundService.setNotification(c, "server chck", SERVER_NOTIF, period, false);
		} else {
			Log.e("Notifications","Schedule service isn't bounded");
		}
	}

	// Cancels the scheduled notification with the given ID.
	public void cancel(int ID){
		if(mBoundService != null){
			mBoundService.cancel(ID);
		} else {
			Log.e("Notifications","Schedule service isn't bounded");
		}
	}

	// This method is used for unbinding from the service.
	// It's important that we do this properly, otherwise
	// we will leak a service connection!
	public synchronized void doUnbindService() {
	     if (scheduledTasks.size()>0) {
	    	 unbindReqest = true;
	     } else if (mIsBound) {
	        // Detach our existing connection.
	        mContext.unbindService(mConnection);
	        mIsBound = false;
	        Log.d("Notifications","Unbinding notification service");
	     }
	}

	// BindService binds the activity to the ScheduleService.
	public void doBindService() {
	    mContext.bindService(new Intent(mContext, ScheduleService.class), mConnection, Context.BIND_AUTO_CREATE);
	    mIsBound = true;
	}

	public void doChckServer(boolean server){
		chckServer = server;
	}
	//  This is our service connection.
	//  In the onServiceConnected method we receive an instance
	//  of the ScheduleService and can start interacting with the service.
	//  We add all notifications that haven't yet been added to the service.

	{
	mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	        // This is called when the connection with the service has been
	        // established, giving us the service object we can use to
	        // interact with the service.  Because we have bound to a explicit
	        // service that we know is running in our own process, we can
	        // cast its IBinder to a concrete class and directly access it.
	        synchronized (ScheduleClient.this) {
		        mBoundService = ((ScheduleService.ServiceBinder)service).getService();
		        // Add notifications that haven't been scheduled yet
		        for(int i=0;i<scheduledTasks.size();i++){
		        	scheduledTasks.get(i).Notify();
		        }
		        // Clear the arrayList once all items have been added to service
		        scheduledTasks.clear();
		        if(chckServer){
		        	setServerChecker();
		        }
		        if(unbindReqest){
		        	doUnbindService();
		        }
	        }
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	    	// Because it is running in our same process, we should never
	        // see this happen.
	        mBoundService = null;
	    }
	};
	}
}
