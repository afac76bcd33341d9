/*
 * Shows the result of a clean. For a RAM clean it measures the memory of the remaining processes
 * and displays how much was freed. onCreate reads the intent. For a RAM clean it stores the
 * pre-clean total and starts RamThread. RamThread sums the PSS of other apps' service processes
 * into the static total, then posts one message to HeaderUpdateHandler. The handler formats the
 * difference on the UI thread. Any other clean type just shows the text passed in the intent.
 */
package com.pribezo.icleaner.memory.booster;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CleanedCacheDisplay extends Activity
{
	TextView txtSize;
	/**
	 * The summed PSS of the measurement after the clean. It is static, so RamThread sets it back to
	 * 0 before each measurement.
	 */
	static long total = 0;
	/**
	 * Display label of the last process RamThread looked at: the application label when it
	 * resolves, otherwise the raw process name.
	 */
	static String processName = "";
	PackageManager packageManager;
	List<ApplicationInfo> packages;
	/**
	 * Number of distinct pids found by RamThread, compared with totalCacheGet in the handler.
	 */
	int pkgSize = 0;
	/** -1, so the one message after the measurement is shown even when nothing was counted. */
	int pkgCounter = -1;
	/**
	 * Count of memory-info entries RamThread has walked, whether or not their PSS was added.
	 */
	int totalCacheGet = 0;

	/**
	 * Pre-clean memory total from the intent, in kilobytes like getTotalPss, since the handler
	 * scales both by 1024 to get bytes.
	 */
	static long gettotal = 0;
	LinearLayout relMain;
	Button btnBack;

	/**
	 * Set when the entry bounce animation ends; both exit paths wait for it.
	 */
	boolean animationDone = false;

	@Override
	protected void onResume()
	{
		super.onResume();
		Animation animTranslate = AnimationUtils.loadAnimation(this, R.anim.bounce);
		animTranslate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				animationDone = true;
			}
		});
		relMain.startAnimation(animTranslate);
		// Keeps ShakeService's onShake from starting a clean while this screen is showing, because
		// onShake runs only when isShake is false.
		ShakeService.isShake = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_clean_display);
		Intent intent = getIntent();
		txtSize = (TextView) findViewById(R.id.txtName);
		relMain = (LinearLayout) findViewById(R.id.leyMain);
		btnBack = (Button) findViewById(R.id.btnBack);
		// Only the exact string "RAM" triggers a measurement; any other value shows the "clean"
		// extra verbatim.
		if (intent.getStringExtra("cleanType").toString().equals("RAM")) {
			gettotal = intent.getLongExtra("total", 0);
			new RamThread().start();
			relMain.setBackgroundColor(getResources().getColor(R.color.back_main_ram));
		} else {
			txtSize.setText(intent.getStringExtra("clean"));
		}
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (animationDone) {
					finish();
					overridePendingTransition(R.anim.bounce, R.anim.anim_activity_top);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (animationDone) {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.bounce, R.anim.anim_activity_top);
		}
	}

	/**
	 * Runs off the UI thread and touches no views; its only output is the shared fields plus one
	 * handler message.
	 */
	private class RamThread extends Thread
	{
		@Override
		public void run() {
			try {
				total = 0;
				packageManager = getPackageManager();
				// TreeMap keeps each pid once, in ascending order, so several services in one
				// process are measured once, under the last process name seen.
				Map<Integer, String> pidMap = new TreeMap<Integer, String>();
				packages = packageManager.
						getInstalledApplications(PackageManager.GET_META_DATA);
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
				for (ActivityManager.RunningServiceInfo rsi : runningServices) {
					if (rsi.pid != android.os.Process.myPid()) {
						pidMap.put(rsi.pid, rsi.process);
					}
				}

				pkgSize = pidMap.size();
				Log.v("size", pkgSize + " 1");
				Collection<Integer> keys = pidMap.keySet();
				// Queries pids one at a time with a single-element array, so each iteration yields
				// one MemoryInfo tied to a known pid.
				for (int key : keys) {
					int pids[] = new int[1];
					pids[0] = key;
					Log.v("size", key + " 2");
					Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
					for (Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
						if (pidMemoryInfo.getTotalPss() != 0) {
							// Only count memory of processes that resolve to an installed package
							try {
								// getApplicationIcon throws NameNotFoundException when the process
								// name is not an installed package, so only such processes are
								// added to total.
								packageManager.getApplicationIcon(pidMap.get(pids[0]));
								total += pidMemoryInfo.getTotalPss();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								Log.v("size", pkgSize + " 3");
							}
						}
						totalCacheGet++;
						try {
							processName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pidMap.get(pids[0]), 0)).toString();
						} catch (Exception e) {
							e.printStackTrace();
							processName = pidMap.get(pids[0]);
						}

					}
				}
				HeaderUpdateHandler.sendMessage(HeaderUpdateHandler
						.obtainMessage());

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may update txtSize.
	 */
	Handler HeaderUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			try {

				if (pkgCounter != totalCacheGet)
				{
					pkgCounter = totalCacheGet;

					// Both totals are kilobytes, so multiplying by 1024 gives bytes. Example:
					// 300000 − 200000 KB is 102,400,000 bytes, then ÷1024 gives 100000 KB, which
					// exceeds 1024, and ÷1024 again shows "97.66 MB".
					double tsize = gettotal * 1024 - total * 1024;
					if (tsize < 0)
					{
						// A post-clean measurement larger than the pre-clean one is shown as 0
						// instead of a negative size.
						tsize = 0;
					}
					if (tsize <= 1024)
					{
						txtSize.setText(String.format("%.2f Byte", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtSize.setText(String.format("%.2f KB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							if (tsize <= 1024) {
								txtSize.setText(String.format("%.2f MB", tsize));
							} else if (tsize > 1024) {
								tsize = tsize / 1024;
								txtSize.setText(String.format("%.2f GB", tsize));
							}
						}
					}

					// Equal when every pid produced exactly one memory-info entry; this is only
					// logged.
					if (pkgSize == totalCacheGet) {
						Log.v("process", "stop");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
}
