/*
 * Checks MyService under Robolectric: the six saved counters are decremented each simulated
 * second, each notification id is posted exactly once with the game's icon and launch intent, the
 * static stop flag zeroes the counters and stops the service, and a recreated service resumes from
 * the saved values. installGame seeds the preferences, start() creates and starts the service, and
 * tick() advances the main looper.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * Indexed by notification id, so slot 0 is null.
	 */
	static final String[] TITLES = {null, "Energy is Full", "Come Back!", "Your purchase is complete",
			"Your upgrade is complete", "Weekly competition has ended", "Monthly competition has ended"};

	static ServiceController<MyService> start() {
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1);
	}

	static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	}

	@Test
	public void countsDownNotifiesEachCounterOnceAndStopsAfterTheLast() throws Exception {
		// Example: TimeInMilis 2500 reads 1500, then 500, then -500; dailyLeaderBoardTimer 1 reads
		// 0 after second 1 and -6 after second 7, so counters keep falling below zero.
		int[] counters = {2500, 2, 4, 1, 3, 5};
		Application app = HostExample.installGame(counters);
		assertEquals("com.aag.warship.strike", app.getPackageManager().getServiceInfo(new ComponentName(app, MyService.class), 0).packageName);
		MyService service = start().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Entry s-1 lists the ids first posted during second s: id 4 when dailyLeaderBoardTimer
		// reaches 0, ids 1 and 2 when TimeInMilis reaches 500 and ReminderCallDuration reaches 0,
		// and nothing in seconds 6 and 7.
		int[][] posted = {{}, {4}, {1, 2}, {5}, {3}, {6}, {}};
		Notification[] shown = new Notification[7];
		for (int second = 1; second <= 7; second++) {
			// The service is still running after six ticks and has stopped itself after the
			// seventh.
			assertFalse(shadowOf(service).isStoppedBySelf());
			tick(1);
			for (int k = 0; k < 6; k++)
				assertEquals(counters[k] - (k == 0 ? 1000 : 1) * second, prefs(app).getInt(HostExample.KEYS[k], 0));
			for (int id : posted[second - 1]) {
				assertNull("posted twice: " + id, shown[id]);
				shown[id] = shadowOf(nm).getNotification(id);
				assertNotNull("second " + second + ", id " + id, shown[id]);
			}
			// assertSame on every id shows nothing is reposted or cancelled later, and ids not yet
			// due stay null.
			for (int id = 1; id <= 6; id++) assertSame(shown[id], shadowOf(nm).getNotification(id));
		}
		assertTrue(shadowOf(service).isStoppedBySelf());
		for (int id = 1; id <= 6; id++) {
			Notification n = shown[id];
			assertEquals(TITLES[id], shadowOf(n).getContentTitle());
			assertNotEquals(0, n.icon);
			assertEquals(app.getApplicationInfo().icon, n.icon);
			assertEquals(HostExample.GAME, shadowOf(n.contentIntent).getSavedIntent().getComponent());
			assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		}
	}

	@Test
	public void stopRequestZeroesTheCountersAndStops() {
		Application app = HostExample.installGame(9000, 9, 9, 9, 9, 9);
		MyService service = start().get();
		tick(1);
		// Set between ticks, so the following tick both zeroes the counters and stops the service.
		MyService.StopService = true;
		tick(1);
		for (String key : HostExample.KEYS) assertEquals(key, 0, prefs(app).getInt(key, -1));
		assertFalse(MyService.isServiceActive);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void recreatedServiceGoesOnFromTheSavedCounters() {
		Application app = HostExample.installGame(9000, 3, 9, 9, 9, 9);
		ServiceController<MyService> first = start();
		// A null intent is what a sticky restart delivers, and it still returns START_STICKY.
		assertEquals(Service.START_STICKY, first.get().onStartCommand(null, 0, 2));
		tick(2);
		first.get().stopTimer(); // the system kills the service; its ticks end with it
		first.destroy();
		start();
		tick(1);
		// 6000 = 9000 - 3 × 1000, so the recreated service continues from the saved value rather
		// than from 9000.
		assertEquals(6000, prefs(app).getInt("TimeInMilis", 0));
		assertEquals(0, prefs(app).getInt("ReminderCallDuration", 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// ReminderCallDuration is already 0, yet notification 2 shows up only one tick later.
		assertNull(shadowOf(nm).getNotification(2));
		tick(1);
		assertNotNull(shadowOf(nm).getNotification(2));
	}
}
