/*
 * Runs as a bound service that watches the accelerometer and, on a shake, kills background
 * processes of installed non-system apps. It then reports the count in a toast. The static isShake
 * flag guards cleaning: onShake sets it before starting clearRAMTaskOnly, and a 7-second timer
 * after the task clears it. CleanedCacheDisplay also sets it while its result screen shows.
 * isShakeGlobal must be true for shakes to act at all. Clients bind through IMBinder and receive
 * the service as IAppManager.
 */
package com.pribezo.icleaner.memory.booster;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.pribezo.icleaner.memory.booster.interfaces.IAppManager;

import java.util.List;

public class ShakeService extends Service  implements IAppManager
{
	private NotificationManager mNM;

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new IMBinder();
	public String USERNAME = "";

	public static boolean isShakeGlobal = false;
	public static boolean isShake = false;
	
	private ShakeEventListener mSensorListener;

	private SensorManager mSensorManager;
	Vibrator vibe;

	@Override
	public void onCreate()
	{	
		Log.v("service", "on create");
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		// The listener stays registered for the service's whole life and is removed in onDestroy.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener()
		{

			public void onShake()
			{
				
				// Setting isShake before execute makes repeated shakes during a clean, and for 7
				// seconds after it, do nothing.
				if(!isShake && isShakeGlobal)
				{
					isShake = true;
					vibe.vibrate(150);
					new clearRAMTaskOnly().execute();
				}
				
			}
		});
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		Log.v("service", "binding");
		return mBinder;
	}

	@Override
	public void onDestroy()
	{
		Log.i("IMService is being destroyed", "...");
		mSensorManager.unregisterListener(mSensorListener);
		super.onDestroy();
	}

	public class IMBinder extends Binder
	{
		public IAppManager getService()
		{
			return ShakeService.this;
		}
	}
	
	PackageManager packageManager;
	List<ApplicationInfo> packages;
	/**
	 * Processes killed by the latest clean; reset at the start of doInBackground and read by
	 * onPostExecute.
	 */
	int	count;
	
	class clearRAMTaskOnly extends AsyncTask<Void, Integer, Void>
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Loads installed applications on the main thread before the background work, which
			// matches process names against this list.
			packageManager = getPackageManager();
			packages = packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {

			try {
				count=0;
				// Up to Jelly Bean, getRunningAppProcesses supplies the processes. Later versions
				// use ProcessManager.getRunningApps.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

					ActivityManager activityManager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);

					List<ActivityManager.RunningAppProcessInfo> runAppList = activityManager
							.getRunningAppProcesses();
					int listsize = runAppList.size();
					if (runAppList != null) {
						for (int i = 0; i < listsize; i++) {

							if (runAppList.get(i).pid != android.os.Process
									.myPid()) {

								// Each process is checked against every installed package. A match
								// requires the process name to equal the package name exactly, so
								// processes with suffixed names are skipped.
								for (ApplicationInfo packageInfo : packages) {
									if (runAppList.get(i).processName
											.equals(packageInfo.packageName)) {
										// Only apps without FLAG_SYSTEM are killed. Each kill both
										// signals the pid and asks ActivityManager to kill
										// background processes of that package, then counts once.
										if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
											android.os.Process
													.killProcess(runAppList
															.get(i).pid);
											activityManager
													.killBackgroundProcesses(runAppList
															.get(i).processName);
											count ++;
										}

									}

								}
							}
						}
					}

				} else {
					ActivityManager activityManager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);

					List<ProcessManager.Process> processes = ProcessManager.getRunningApps();
					for (ProcessManager.Process process : processes) {
						if (process.pid != android.os.Process.myPid()) {

							for (ApplicationInfo packageInfo : packages) {
								if (process.name.equals(packageInfo.packageName)) {
									if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
										android.os.Process.killProcess(process.pid);
										activityManager
												.killBackgroundProcesses(process.name);
										Log.v("process name", process.name
												+ "  " + process.uid);
										count ++;
									}

								}

							}

						}
					}

				}
			} catch (Exception e) {
				// Any failure ends the sweep early. Kills already made stay counted and are still
				// reported in onPostExecute.
				Log.v("Warning : ", e.getMessage() + "");
			}

			return null; 
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			vibe.vibrate(100);
			Toast.makeText(ShakeService.this, "iCleaner : "+count+" Process cleaned", Toast.LENGTH_SHORT).show();
			// Ticks each second for 7 seconds only to log. onFinish re-enables shake cleaning by
			// clearing isShake.
			new CountDownTimer(7000, 1000)
			{
				public void onTick(long millisUntilFinished) 
				{
					 Log.v("time" ,"seconds remaining: " + millisUntilFinished / 1000);
				}

				public void onFinish()
				{
					isShake = false;
					Log.v("time" ,"done");
				}
			}.start();
		}

	}
}
