/*
 * Robolectric tests of the game's notifications: starting Overkill2Activity schedules a repeating
 * server check as alarm 666, its ScheduleClient schedules and cancels notification alarms by id,
 * and firing an alarm into NotifyService either shows a notification or fetches an XML list from a
 * GameServer and schedules its entries. Each test drives the app through the Device helpers, then
 * reads the shadow alarm manager back through alarm(id) and intent(alarm) to compare trigger
 * times, intervals and extras. Servers started with Device.serve are stopped in finally blocks, so
 * a failing assertion does not leave them running.
 */
package com.belsarel.NotificationCenter;

import static com.belsarel.NotificationCenter.Device.alarm;
import static com.belsarel.NotificationCenter.Device.entry;
import static com.belsarel.NotificationCenter.Device.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

import com.belsarel.Overkill2.Overkill2Activity;

import gameserver.GameServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	/**
	 * One hour in milliseconds; being long, it keeps 6 * HOUR and now + HOUR in long arithmetic.
	 */
	private static final long HOUR = 3600 * 1000L;

	@Test
	public void gameStartBindsAndSetsTheServerCheck() {
		ActivityController<Overkill2Activity> game = Device.startGame();
		assertSame(game.get(), Overkill2Activity.instance);
		ScheduledAlarm check = alarm(666);
		// The getter's default of true makes a missing extra fail the check, so the extra must be
		// present and false.
		assertFalse(intent(check).getBooleanExtra(NotifyService.INTENT_NOTIFY, true));
		// The check repeats every six hours up to, but not including, eight: 21,600,000 to
		// 28,799,999 ms.
		assertTrue(check.interval >= 6 * HOUR && check.interval < 8 * HOUR);
		game.destroy();
		assertNull(Overkill2Activity.instance);
		// Exactly one unbound connection after destroy means the activity released the service
		// binding it had made.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void schedulesBeforeAndAfterTheServiceIsBound() {
		// Only create runs, and the first setNotification comes before Device.idle while the
		// second comes after, so the call made before the binding and the one made after it are
		// both checked.
		ActivityController<Overkill2Activity> game = Device.install().create();
		ScheduleClient client = game.get().scheduleClient;
		long now = System.currentTimeMillis();
		// Amount 1 of Calendar.HOUR from now, alarm id 7, interval 60, which the checks below read
		// back as 60 * 1000 ms.
		client.setNotification(1, Calendar.HOUR, "queued", 7, 60);
		Device.idle();
		client.setNotification(1, Calendar.HOUR, "bound", 8, 60);
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, 2);
		// This overload triggers at the Calendar's exact time; the checks show it gets interval 0,
		// a single shot.
		client.setNotification(date, "by date", 9);
		for (int id : new int[] {7, 8}) {
			ScheduledAlarm alarm = alarm(id);
			assertEquals(60 * 1000L, alarm.interval);
			// Within one second of now + HOUR: with now at 0 that is 3,600,000 ms give or take
			// 1000.
			assertEquals(now + HOUR, alarm.triggerAtTime, 1000);
			assertTrue(intent(alarm).getBooleanExtra(NotifyService.INTENT_NOTIFY, false));
			assertEquals(id == 7 ? "queued" : "bound", intent(alarm).getStringExtra(NotifyService.INTENT_MESSAGE));
		}
		assertEquals(date.getTimeInMillis(), alarm(9).triggerAtTime);
		assertEquals(0, alarm(9).interval);
		assertEquals("by date", intent(alarm(9)).getStringExtra(NotifyService.INTENT_MESSAGE));
	}

	@Test
	public void notificationsWithoutIdScheduledTogetherKeepTheirOwnAlarms() {
		ActivityController<Overkill2Activity> game = Device.install().create();
		Calendar first = Calendar.getInstance();
		first.add(Calendar.HOUR, 1);
		Calendar second = Calendar.getInstance();
		second.add(Calendar.HOUR, 2);
		// These overloads take no id; each message must keep its own trigger time, which fails if
		// the second call replaced the first one's alarm.
		game.get().scheduleClient.setNotification(first, "First");
		game.get().scheduleClient.setNotification(second, "Second");
		Device.idle();
		Map<String, Long> times = new HashMap<>();
		for (ScheduledAlarm alarm : Device.alarms()) times.put(intent(alarm).getStringExtra(NotifyService.INTENT_MESSAGE), alarm.triggerAtTime);
		assertEquals(Long.valueOf(first.getTimeInMillis()), times.get("First"));
		assertEquals(Long.valueOf(second.getTimeInMillis()), times.get("Second"));
	}

	@Test
	public void cancelsTheAlarmWithThatId() {
		ScheduleClient client = Device.startGame().get().scheduleClient;
		client.setNotification(1, Calendar.HOUR, "Come back", 5);
		client.cancel(5);
		assertNull(alarm(5));
		// Cancelling id 5 must leave other alarms, such as 666, in place.
		assertNotNull(alarm(666));
	}

	@Test
	public void alarmShowsTheNotificationThatOpensTheGame() throws Exception {
		MediaPlayer[] sound = new MediaPlayer[1];
		// The listener keeps the last MediaPlayer the shadow creates; the one-element array lets
		// the lambda store it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
		ActivityController<Overkill2Activity> game = Device.startGame();
		game.get().scheduleClient.setNotification(1, Calendar.HOUR, "Come back", 5);
		// The activity is destroyed first, so the service shows the notification with no game
		// running.
		game.destroy();
		NotifyService service = Device.fire(alarm(5));
		assertTrue(sound[0].isPlaying());
		Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(5);
		assertEquals(NotifyService.TITLE, shadowOf(shown).getContentTitle());
		assertEquals("Come back", shadowOf(shown).getContentText());
		// The saved intent is the one the PendingIntent sends when the notification is tapped.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Overkill2Activity.class.getName(), tap.getComponent().getClassName());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void restartedWithoutAnIntentTheServiceStops() {
		NotifyService service = Robolectric.setupService(NotifyService.class);
		service.onStartCommand(null, Service.START_FLAG_RETRY, 2);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void serverCheckOnASlowNetworkLeavesTheMainThreadFree() throws Exception {
		// Port 0 takes any free port; the socket never accepts, so connections sit unanswered in
		// its backlog of 50 and a request sent through it hangs.
		ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// The JVM-wide proxy properties send every HTTP request that honours them to the silent
		// socket.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		// Closing the socket after three seconds ends the hanging request; exceptions from the
		// sleep or the close are ignored.
		new Thread(() -> {
			try {
				Thread.sleep(3000);
				slow.close();
			} catch (Exception e) {
			}
		}).start();
		Device.startGame();
		long start = System.currentTimeMillis();
		NotifyService service = Robolectric.buildService(NotifyService.class, intent(alarm(666))).create().startCommand(0, 1).get();
		// onStartCommand must return within two seconds, before the socket closes at three, so the
		// request cannot run on the calling thread.
		assertTrue(System.currentTimeMillis() - start < 2000);
		assertTrue(shadowOf(Device.stopped(service)).isStoppedBySelf());
	}

	@Test
	public void serverCheckSchedulesOnlyComingEntriesThatAreNotDebug() throws Exception {
		// The three entries each differ in one way: 101 is an hour ahead, 102 an hour past, 103
		// ahead but with the last flag true; only 101 may become an alarm.
		GameServer server = Device.serve("<notifications>" + entry(101, "Coming", HOUR, false)
				+ entry(102, "Past", -HOUR, false) + entry(103, "Debug", HOUR, true) + "</notifications>");
		try {
			Device.startGame();
			NotifyService service = Device.fire(alarm(666));
			assertTrue(Device.XML_FILE.length() > 0);
			assertEquals("Coming", intent(alarm(101)).getStringExtra(NotifyService.INTENT_MESSAGE));
			assertEquals(System.currentTimeMillis() + HOUR, alarm(101).triggerAtTime, 2000);
			assertNull(alarm(102));
			assertNull(alarm(103));
			assertTrue(shadowOf(service).isStoppedBySelf());
		} finally {
			server.stop();
		}
	}

	@Test
	public void changedServerEntryIsRescheduledWithItsNewText() throws Exception {
		GameServer server = Device.serve("<notifications>" + entry(71, "Old text", HOUR, false) + "</notifications>");
		GameServer changed = null;
		try {
			Device.startGame();
			Device.fire(alarm(666));
			assertEquals("Old text", intent(alarm(71)).getStringExtra(NotifyService.INTENT_MESSAGE));
			// Same id 71, new text and two hours ahead; the next check must replace the alarm, not
			// keep the first one, and now is read after it so 2000 ms covers the time it took.
			changed = Device.serve("<notifications>" + entry(71, "New text", 2 * HOUR, false) + "</notifications>");
			Device.fire(alarm(666));
			assertEquals(System.currentTimeMillis() + 2 * HOUR, alarm(71).triggerAtTime, 2000);
			assertEquals("New text", intent(alarm(71)).getStringExtra(NotifyService.INTENT_MESSAGE));
		} finally {
			server.stop();
			if (changed != null) changed.stop();
		}
	}
}
