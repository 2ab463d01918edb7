package com.belsarel.NotificationCenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belsarel.Overkill2.Overkill2Activity;
import com.belsarel.Overkill2.R;

import gameserver.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// What the device does around the game, played under Robolectric for runs and tests: the app's data folder as
// installed, ScheduleService run when bound, the sound known to the media player, alarms read and fired.
public final class Device {
	static final File XML_FILE = new File("/data/data/com.belsarel.Overkill2/files/OK2_android_notifications.xml");

	// Installs the game and starts it from its launcher activity
	public static ActivityController<Overkill2Activity> startGame() {
		return install().setup();
	}

	// Installs the game; its launcher activity is not created yet
	public static ActivityController<Overkill2Activity> install() {
		Application app = RuntimeEnvironment.getApplication();
		XML_FILE.getParentFile().mkdirs();
		XML_FILE.delete();
		Intent bind = new Intent(app, ScheduleService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), Robolectric.setupService(ScheduleService.class).onBind(bind));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ak47_fire01), new ShadowMediaPlayer.MediaInfo(100, 0));
		return Robolectric.buildActivity(Overkill2Activity.class);
	}

	// Has the game's server stand-in serve this notifications XML, at the path of the code's URL
	public static GameServer serve(String xml) throws Exception {
		File file = File.createTempFile("notifications", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		GameServer server = new GameServer("/leaderboards/OK2_android_notifications.xml", file);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static String entry(int id, String message, long fromNow, boolean debug) {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
		return "<notification id=\"" + id + "\" message=\"" + message + "\" date=\"" + date + "\" debug=\"" + debug + "\"/>";
	}

	public static List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	public static Intent intent(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	public static ScheduledAlarm alarm(int id) {
		for (ScheduledAlarm alarm : alarms()) {
			if (intent(alarm).getIntExtra(NotifyService.INTENT_ID, -1) == id) return alarm;
		}
		return null;
	}

	// The alarm goes off: the device starts NotifyService with the alarm's intent
	public static NotifyService fire(ScheduledAlarm alarm) throws InterruptedException {
		return stopped(Robolectric.buildService(NotifyService.class, intent(alarm)).create().startCommand(0, 1).get());
	}

	// Runs the main thread until the service has stopped itself, while its server check's thread works
	public static NotifyService stopped(NotifyService service) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end; Thread.sleep(10)) {
			idle();
		}
		idle();
		return service;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
