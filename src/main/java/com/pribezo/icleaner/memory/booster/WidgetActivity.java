/*
 * Runs a one-shot memory clean while a rocket animation plays, then closes itself. onCreate starts
 * the animation and a clearCachTask together. On a background thread, the task kills running
 * processes of installed non-system apps, skipping its own process. It finds those processes
 * through ActivityManager up to Jelly Bean and through ProcessManager on later versions, then asks
 * PackageManager by reflection to free cache. It waits on the volatile animStop flag, which the
 * animation's end listener or onDestroy sets, and then shows a toast with the kill count and
 * finishes. onResume and onPause switch ShakeService.isShake on and off while the screen is in the
 * foreground.
 */
package com.pribezo.icleaner.memory.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribezo.icleaner.memory.booster.interfaces.IAppManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class WidgetActivity extends Activity {

	ImageView				imgClean, imgSmoke;
	RelativeLayout			relMain;
	int						totalCacheGet	= 0;
	double					cacheNewSize	= 0;
	PackageManager			packageManager;
	List<ApplicationInfo>	packages;
	int						pkgSize			= 0;
	int						pkgCounter		= 0;

	ArrayList<String>		appName			= new ArrayList<String>();
	ArrayList<Double>		cache			= new ArrayList<Double>();
	String					cacheTotal		= "";
	String					cacheAvailable	= "";
	String					processName		= "";
	private IAppManager		imService;

	/**
	 * Passed as the byte amount to free, so the request asks for as much cache as the system will
	 * release.
	 */
	private static final long ALL_YOUR_CACHE_ARE_BELONG_TO_US = Long.MAX_VALUE;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	Timer			timer;
	FrameLayout		frmRocket;

	@Override
	protected void onResume() {
		super.onResume();

		// Stays true only between onResume and onPause, that is, while this screen is in the
		// foreground.
		ShakeService.isShake = true;

	}

	@Override
	protected void onPause() {
		super.onPause();

		ShakeService.isShake = false;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a destroyed screen's animation never ends, so the clean stops waiting for it
		animStop = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Installs the handler as the process-wide default, so it covers uncaught exceptions on
		// every thread, including the task's worker.
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(WidgetActivity.this,"MainActivity"));
		setContentView(R.layout.widget_clean);

		imgClean = (ImageView) findViewById(R.id.imgClean);
		imgSmoke = (ImageView) findViewById(R.id.imgsmoke);
		frmRocket = (FrameLayout) findViewById(R.id.frmRocket);
		// Draws the rocket frame above its siblings so the animation is not hidden behind the
		// smoke image.
		frmRocket.bringToFront();

		// Each activity instance runs one clean; onPreExecute runs on the UI thread before
		// doInBackground starts.
		clearCachTask task = new clearCachTask();
		task.execute();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog pDialog = new ProgressDialog(this);

		// Dialog id 3 gets the short message and any other id the longer one; both dialogs are
		// indeterminate and cancelable.
		if (id == 3) {

			pDialog.setMessage("Please wait...");
		} else {
			pDialog.setMessage("Please wait while we get installed applications...");
		}
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);

		return pDialog;
	}

	class clearCachTask extends AsyncTask<Void, Integer, Void> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Loaded on the UI thread before doInBackground runs, because both kill branches match
			// processes against this list.
			packageManager = WidgetActivity.this.getPackageManager();
			packages = packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA);

			Animation push = AnimationUtils.loadAnimation(
					WidgetActivity.this, R.anim.anim_up_widget);

			final Animation fade = AnimationUtils.loadAnimation(
					WidgetActivity.this, R.anim.fade_out);

			push.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					imgClean.setVisibility(View.VISIBLE);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Releases the wait loop at the end of doInBackground, so the toast cannot
					// appear before the rocket has finished.
					animStop = true;
					imgClean.setVisibility(View.GONE);
					frmRocket.setVisibility(View.GONE);
				}
			});

		

			imgSmoke.startAnimation(fade);
			frmRocket.startAnimation(push);

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// API 16 and below read processes from ActivityManager; newer versions use
				// ProcessManager.getRunningApps.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					ActivityManager am = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);

					List<RunningAppProcessInfo> runAppList = am
							.getRunningAppProcesses();
					// runAppList.size() runs before the null check, so a null list throws here and
					// goes to the outer catch.
					int listsize = runAppList.size();

					count = 0;

					if (runAppList != null) {
						for (int i = 0; i < listsize; i++) {

							// Skips this app's own pid so the clean does not kill the process
							// running it.
							if (runAppList.get(i).pid != android.os.Process
									.myPid()) {
								for (ApplicationInfo packageInfo : packages) {
									// A process is killed only if its name equals a package name
									// exactly and FLAG_SYSTEM is clear; a process named
									// differently from its package, such as one with a ":suffix",
									// never matches.
									if ((runAppList.get(i).processName
											.equals(packageInfo.packageName))
											&& ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)) {

										// Kills by pid and also asks ActivityManager to kill
										// background processes of the same package.
										android.os.Process
												.killProcess(runAppList.get(i).pid);
										am.killBackgroundProcesses(runAppList.get(
												i).processName);
										count++;
									}
								}

							}
						}
					}
				} else {
					ActivityManager manager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);

					List<ProcessManager.Process> processes = ProcessManager
							.getRunningApps();

					for (ProcessManager.Process process : processes) {

						if (process.pid != android.os.Process.myPid()) {
							for (ApplicationInfo packageInfo : packages) {
								if ((process.name.equals(packageInfo.packageName))
										&& ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM)) {

									android.os.Process.killProcess(process.pid);
									manager.killBackgroundProcesses(process.name);
									Log.v("process name", process.name + "  "
											+ process.uid);
									count++;
								}
							}

						}
					}
				}
				// Created on first use and reused by later calls on this instance.
				if (mClearCacheObserver == null) {
					mClearCacheObserver = new CachePackageDataObserver();
				}
				// Hidden PackageManager API, reached by reflection, to free as much cache as possible
				Method freeStorageAndNotify;
				Class<?>[] typeArgs = new Class[2];
				typeArgs[0] = long.class;
				typeArgs[1] = IPackageDataObserver.class;
				Long maxBytes = ALL_YOUR_CACHE_ARE_BELONG_TO_US;

				try {
					// Looked up on the runtime class; if the method is absent, the exception is
					// printed and the kill count is unaffected.
					freeStorageAndNotify = packageManager.getClass().getMethod(
							"freeStorageAndNotify", typeArgs);

					try {
						freeStorageAndNotify.invoke(packageManager, maxBytes,
								mClearCacheObserver);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

				// Any exception in the kill or cache phase ends that phase, but the wait loop
				// below still runs, so the activity still finishes.
				Log.v("Warning : ", e.getMessage() + "");

			}

			// Wait until the rocket animation has finished, or the screen is destroyed and it
			// never will
			while (!animStop) {
				SystemClock.sleep(20);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// With count 3 the toast reads the app name followed by " :3 Process cleaned".
			CharSequence text = getString(R.string.app_name)
					+ " :" +count + " Process cleaned";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(WidgetActivity.this, text, duration);
			toast.show();
			// The toast outlives the activity, so it stays visible after the screen closes.
			WidgetActivity.this.finish();

		}
	}

	/**
	 * Only logs the completion callback; nothing else reads the result of the cache request.
	 */
	private class CachePackageDataObserver extends IPackageDataObserver.Stub {

		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {
			Log.v("cache", "clear proces");
		}
	}

	private CachePackageDataObserver	mClearCacheObserver;
	Handler								handler;
	long								totalsize;
	/**
	 * Incremented once per matching process and package pair; only the Jelly Bean branch resets it
	 * to 0.
	 */
	int									count;
	/**
	 * Volatile because the UI thread writes it, from the animation end or onDestroy, while the
	 * background loop reads it.
	 */
	volatile boolean					animStop	= false;
}
