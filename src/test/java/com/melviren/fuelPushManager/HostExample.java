/*
 * Stands in for the game (the Unity app that hosts this project, not rebuilt here), with
 * Robolectric as Android: the game is installed, saves the six counters to TimeToNotify,
 * starts MyService and later calls obdatro.huluxia.toast. Prints each notification in the
 * second it is posted. Run: mvn -q test -Dtest=HostExample [-Dcounters=E,R,H,D,W,M]
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import obdatro.huluxia;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs under Robolectric, so the package manager, shared preferences, main looper, notification
 * manager and toasts are all simulated in-process, and time passes only when the looper is idled.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * Position i in KEYS pairs with counters[i] in installGame and with the i-th value of
	 * -Dcounters; MyServiceTest depends on the same order.
	 */
	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};
	/**
	 * MyServiceTest expects every notification's content intent to name exactly this component.
	 */
	static final ComponentName GAME = new ComponentName("com.aag.warship.strike", "com.unity3d.player.UnityPlayerActivity");

	/** Registers the game's launcher activity and saves the counters, as the game does. */
	static Application installGame(int... counters) {
		Application app = RuntimeEnvironment.getApplication();
		// A MAIN/LAUNCHER filter on GAME makes it the package's launcher activity, the one the
		// notifications are expected to open.
		IntentFilter launcher = new IntentFilter("android.intent.action.MAIN");
		launcher.addCategory("android.intent.category.LAUNCHER");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(GAME);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(GAME, launcher);
		SharedPreferences.Editor ed = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE).edit();
		// Reads KEYS.length entries, so a counters array shorter than six throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < KEYS.length; i++) ed.putInt(KEYS[i], counters[i]);
		// commit writes synchronously, so the counters are stored before the service is created
		// and reads them.
		ed.commit();
		return app;
	}

	@Test
	public void run() throws Exception {
		// Fewer than six values fails at the loop below, a non-integer throws
		// NumberFormatException, and any values past the sixth are ignored.
		String[] given = System.getProperty("counters", "500,1,2,3,4,5").split(",");
		int[] counters = new int[6];
		for (int i = 0; i < 6; i++) counters[i] = Integer.parseInt(given[i].trim());
		Application app = installGame(counters);
		// create() then startCommand(0, 1) runs onCreate and onStartCommand in the order Android
		// would.
		MyService service = Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Indexed by notification id 1 to 6, with slot 0 unused; it keeps the object last printed
		// per id, so an id prints again only when a new Notification is posted under it.
		Notification[] shown = new Notification[7];
		// Stops only when the service calls stopSelf; if it never does, this loop never ends.
		for (int second = 1; !shadowOf(service).isStoppedBySelf(); second++) {
			// Advancing the simulated clock one second runs whatever is due, so "second" counts
			// simulated time, not wall time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			for (int id = 1; id <= 6; id++) {
				Notification n = shadowOf(nm).getNotification(id);
				if (n != null && n != shown[id]) {
					shown[id] = n;
					System.out.println("second " + second + ": notification " + id + " \""
							+ shadowOf(n).getContentTitle() + "\": " + shadowOf(n).getContentText());
				}
			}
			// Checked after the notifications are printed, so the last second's notifications
			// appear before the stop line.
			if (shadowOf(service).isStoppedBySelf()) System.out.println("second " + second + ": service stopped");
		}
		// Called only after the service has stopped.
		huluxia.toast(app);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
