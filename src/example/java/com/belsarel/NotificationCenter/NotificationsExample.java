package com.belsarel.NotificationCenter;

import static com.belsarel.NotificationCenter.Device.entry;

import android.content.Intent;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

// The README's start: the game starts under Robolectric while the game server's stand-in serves one coming, one past
// and one debug notification; the server check's alarm goes off; the alarms that the real classes set are printed.
@RunWith(RobolectricTestRunner.class)
public class NotificationsExample {
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void run() throws Exception {
		GameServer server = Device.serve("<notifications>" + entry(101, "New weapons are in!", DAY, false)
				+ entry(102, "Last week's event", -DAY, false) + entry(103, "Debug entry", DAY, true) + "</notifications>");
		try {
			Device.startGame();
			print("Alarms after the game's start");
			Device.fire(Device.alarm(666));
			print("Alarms after the server check (served ids 101 coming, 102 past, 103 debug)");
		} finally {
			server.stop();
		}
	}

	private static void print(String title) {
		System.out.println(title + ":");
		for (ScheduledAlarm alarm : Device.alarms()) {
			Intent intent = Device.intent(alarm);
			System.out.printf("  id %d at %tF %<tT, repeat every %d s, notify %b: %s%n", intent.getIntExtra(NotifyService.INTENT_ID, 0),
					alarm.triggerAtTime, alarm.interval / 1000, intent.getBooleanExtra(NotifyService.INTENT_NOTIFY, false),
					intent.getStringExtra(NotifyService.INTENT_MESSAGE));
		}
	}
}
