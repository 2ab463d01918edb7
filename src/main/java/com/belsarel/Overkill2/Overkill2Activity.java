// Plain stand-in for the game's activity: the game itself is not rebuilt. It is the start of the game's
// notifications: while it lives it keeps instance, asks for the server check and binds the schedule service.
package com.belsarel.Overkill2;

import android.app.Activity;
import android.os.Bundle;

import com.belsarel.NotificationCenter.ScheduleClient;

public class Overkill2Activity extends Activity {
	// The running game, read by NotifyService; null when the game is not running
	public static Overkill2Activity instance;
	// Schedules the game's notifications
	public ScheduleClient scheduleClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		scheduleClient = new ScheduleClient(this);
		scheduleClient.doChckServer(true);
		scheduleClient.doBindService();
	}

	@Override
	protected void onDestroy() {
		scheduleClient.doUnbindService();
		instance = null;
		super.onDestroy();
	}
}
