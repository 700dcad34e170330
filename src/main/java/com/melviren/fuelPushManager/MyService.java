/*
 * Runs a countdown once per second that keeps six game timers in the "TimeToNotify" preferences
 * and posts a notification when each timer crosses zero. onCreate schedules mUpdateTime on the
 * handler. Each run calls updateTime, which loads the timers from preferences on its first tick,
 * then decrements them, writes them back and reposts itself until every timer has passed its
 * notify window. Setting the static StopService flag makes the next tick write zero to all stored
 * timers and stop the service. Each notification opens the package named by PackageName.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService  extends Service{

	/**
	 * False means the next tick must reload every timer from preferences; onCreate and the
	 * StopService path both reset it.
	 */
	public static boolean isServiceActive=false;
	/**
	 * Used both to look up the notification icon and to build the launch intent that a tapped
	 * notification runs.
	 */
	public final String PackageName = "com.aag.warship.strike";
	private final Handler mHandler = new Handler();
	public static boolean StopService=false;

	public static String ReminderText;
	public static String EnergyText;
	/**
	 * The energy timer counts milliseconds and drops by 1000 per tick; the five timers below count
	 * ticks and drop by 1.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weaklyTimeLeft;
	int monthlyTimeLeft;



	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive=false;
		StopService=false;
		// Clears any pending tick before scheduling, so only one chain of ticks runs.
		stopTimer();
		Log.e(""," Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);			
	}

	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Asks the system to recreate the service after it is killed; onCreate then reloads the
		// timers from preferences.
		return START_STICKY;
	}

	void showPush(CharSequence notificationTitle, CharSequence notificationDesc, int notificationID)
	{
		Log.e("showPush",notificationTitle.toString());
		// take the system notification manager
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// access the resource package (needed to get app icon)

		Resources res = this.getResources();
		int iconId = 0;
		try 

		{

			iconId = this.getPackageManager().getApplicationInfo(this.PackageName, 0).icon;
		}

		catch (PackageManager.NameNotFoundException e) 
		{
			// Used when the package is not installed: falls back to a drawable named app_icon,
			// looked up within that package.
			iconId = res.getIdentifier("app_icon", "drawable", this.PackageName);
			e.printStackTrace();
		}



		// set the notification parameters
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(iconId, notificationTitle, System.currentTimeMillis());
		// generate the pending intent
		// when the push clicked - we run the registered application (if its not active)



		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, this.getPackageManager().getLaunchIntentForPackage(PackageName),PendingIntent.FLAG_CANCEL_CURRENT);



		// set the notification content
		notification.setLatestEventInfo(this, notificationTitle, notificationDesc, pendingIntent);
		// notification params

		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Sound and vibration use the device defaults.
		notification.defaults |= Notification.DEFAULT_SOUND;

		notification.defaults |= Notification.DEFAULT_VIBRATE;



		// run the notification
		if (notificationManager != null) 
		{
			// Each timer has a fixed ID, so a repeat push replaces the earlier one instead of
			// stacking.
			notificationManager.notify(notificationID, notification);
		}
	}

	public void stopTimer()
	{
		try
		{
			mHandler.removeCallbacks(mUpdateTime);	
		}
		catch(Exception e)
		{

		}
	}
	/**
	 * Any exception from updateTime stops the service; nothing reposts the runnable, so the ticks
	 * end.
	 */
	Runnable mUpdateTime = new Runnable() 
	{
		public void run() 
		{
			try
			{

				updateTime();

			}catch(Exception e)
			{
				MyService.this.stopSelf();
			}  

		}
	} ;

	void updateTime()
	{
		Log.e(""," timer started "); 
		if(StopService) 
		{
			// Cancels the pending tick, then writes zero to all six stored timers before stopping.
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("TimeToNotify",Context.MODE_PRIVATE); 
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("TimeInMilis",0);
			ed.commit();
			ed.putInt("ReminderCallDuration",0);
			ed.commit();
			ed.putInt("healthTimer",0);
			ed.commit();
			ed.putInt("dailyLeaderBoardTimer",0);
			ed.commit();
			ed.putInt("weaklyLeaderBoardTimer",0);
			ed.commit();
			ed.putInt("MonthlyLeaderBoardTimer",0);
			ed.commit();
			isServiceActive=false;
			stopSelf();
		}
		else 
		{  
			// Only the first tick after creation reads preferences; later ticks continue from the
			// fields.
			if(!isServiceActive)
			{

				isServiceActive=true;
				SharedPreferences prefs = getSharedPreferences("TimeToNotify", MODE_PRIVATE);
				energyPushTimeLeft=prefs.getInt("TimeInMilis", 0); 
				Log.e(""," energyPushTime = "+energyPushTimeLeft);
				reminderTimeLeft=prefs.getInt("ReminderCallDuration", 0); 
				Log.e("", " timeReminder = "+reminderTimeLeft);
				healthTimeLeft=prefs.getInt("healthTimer", 0);
				dailyTimeLeft=prefs.getInt("dailyLeaderBoardTimer",0);
				weaklyTimeLeft=prefs.getInt("weaklyLeaderBoardTimer",0);
				monthlyTimeLeft=prefs.getInt("MonthlyLeaderBoardTimer",0);
			}


			// Example: a stored 3000 becomes 2000, 1000, 0, then -1000, so the energy push fires
			// on the fourth tick.
			energyPushTimeLeft=energyPushTimeLeft-1000;
			Log.e("",""+energyPushTimeLeft);

			SharedPreferences timePref = getApplicationContext().getSharedPreferences("TimeToNotify",Context.MODE_PRIVATE); 
			SharedPreferences.Editor ed1= timePref.edit();
			ed1.putInt("TimeInMilis", energyPushTimeLeft);
			ed1.commit();	

			reminderTimeLeft--;
			Log.e("",""+reminderTimeLeft);
			ed1.putInt("ReminderCallDuration", reminderTimeLeft);
			ed1.commit();	


			healthTimeLeft--;
			Log.e("Health Time Left",""+healthTimeLeft);
			ed1.putInt("healthTimer", healthTimeLeft);
			ed1.commit();	

			dailyTimeLeft--;
			Log.e("Daily Time Left",""+dailyTimeLeft);
			ed1.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
			ed1.commit();	

			weaklyTimeLeft--;
			Log.e("Weekly Time Left",""+weaklyTimeLeft);
			ed1.putInt("weaklyLeaderBoardTimer",weaklyTimeLeft);
			ed1.commit();	
			
			monthlyTimeLeft--;
			Log.e("Monthly Time Left",""+monthlyTimeLeft);
			ed1.putInt("MonthlyLeaderBoardTimer",monthlyTimeLeft);
			ed1.commit();	



			// The window is one tick wide, so each timer fires its push once per countdown rather
			// than on every later tick.
			if(energyPushTimeLeft<0 && energyPushTimeLeft>=-1000)
			{
				showPush("Energy is Full", "Your Energy is now Full!!\nCome back and take on the advancing enemies.", 1);
			}

			// For the tick counters, a value of 0 becomes -1 on the next tick, which is the only
			// value that fires.
			if(reminderTimeLeft<0 && reminderTimeLeft>=-1)
			{
				showPush("Come Back!", "Enemy is making a move, devise a plan against them", 2);
			}
			if(healthTimeLeft<0 && healthTimeLeft>=-1)
			{
				showPush("Your purchase is complete","Your purchase is complete", 3);
			}
			if(dailyTimeLeft<0 && dailyTimeLeft>=-1)
			{
				showPush("Your upgrade is complete","Your upgrade is complete", 4);
			}
			if(weaklyTimeLeft<0 && weaklyTimeLeft>=-1)
			{
				showPush("Weekly competition has ended","Click to Claim Your Rewards", 5);
			}
			if(monthlyTimeLeft<0 && monthlyTimeLeft>=-1)
			{
				showPush("Monthly competition has ended","Click to Claim Your Rewards", 6);
			}
			// The service stops only once all six timers are past their windows. Until then it
			// keeps ticking, and timers already past keep dropping below -1 without posting new
			// pushes.
			if(monthlyTimeLeft<-1 && weaklyTimeLeft<-1 && dailyTimeLeft<-1 && healthTimeLeft<-1 && reminderTimeLeft<-1 && energyPushTimeLeft<-1000)
			{
				Log.e("", " Stopping Service ");
				stopSelf();
			}
			else
				mHandler.postDelayed(mUpdateTime, 1000);


		}   	
	}



}
