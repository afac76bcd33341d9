/*
 * Measures the memory of running processes, lists them with their sizes, and on a tap kills other
 * processes and opens a result screen. getTotalSize resets the shared lists and counters and
 * starts ScanThread. That thread appends to five parallel lists, adds to the static total, counts
 * each process in totalCacheGet and posts to HeaderUpdateHandler on the main thread. When that
 * count reaches pkgSize, ColorThread posts to ColorHandler, which attaches the adapter and runs
 * the header animations. A short tap on the draggable button runs clearRAMTask once, and its
 * completion starts CleanedCacheDisplay and finishes this activity.
 */
package com.pribezo.icleaner.memory.booster;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

public class RamActivity extends Activity
{
	TextView txtTotalCache;
	Button btnClear;
	ListView lstFriends;
	LinearLayout leytop, leyTopOver, leyTopProcess, leyList;
	ValueAnimator va;
	PackageManager packageManager;
	List<ApplicationInfo> packages;
	private static final long ALL_YOUR_CACHE_ARE_BELONG_TO_US = Long.MAX_VALUE;
	Timer timer;
	private CachePackageDataObserver mClearCacheObserver;
	@Override
	protected void onPause()
	{

		super.onPause();
		// Clears the shared ShakeService flag while this screen is not in the foreground; onResume
		// sets it again.
		ShakeService.isShake = false;

	}

	@Override
	protected void onResume()
	{

		super.onResume();
		ShakeService.isShake = true;
	}

	@Override
	public void onBackPressed()
	{

		super.onBackPressed();
		finish();
		// overridePendingTransition applies to the transition just requested by finish, so it must
		// come right after that call.
		overridePendingTransition(R.anim.nothing, R.anim.anim_activity_top_corner);
	}

	/**
	 * Parallel lists: the entry at one index in each list describes the same process. appName
	 * backs the adapter and so sets the row count, appSize holds bytes, and appSelect holds the
	 * row's checkbox state.
	 */
	private ArrayList<String> appName=new ArrayList<String>();
	private ArrayList<String> appPkgName=new ArrayList<String>();
	private ArrayList<Double> appSize=new ArrayList<Double>();
	private ArrayList<Boolean> appSelect=new ArrayList<Boolean>();
	private ArrayList<Drawable> appIcon=new ArrayList<Drawable>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Installs a GlobalExceptionHandler as the default for uncaught exceptions on any thread
		// that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(
				this, "MainActivity"));
		setContentView(R.layout.ram_activity);
		txtTotalCache = (TextView) findViewById(R.id.txtTotalCache);
		txtPkgName = (TextView) findViewById(R.id.txtpkgName);
		btnClear = (Button) findViewById(R.id.btnClean);
		lstFriends = (ListView) findViewById(R.id.lstFriends);
		leyList = (LinearLayout) findViewById(R.id.leyList);
		leytop = (LinearLayout) findViewById(R.id.leyTop);
		leyTopOver = (LinearLayout) findViewById(R.id.leyTopOver);
		leyTopProcess = (LinearLayout) findViewById(R.id.leyTopProcess);
		// Created before the scan so it wraps the live appName list; it is attached to the list
		// view only in ColorHandler, after the scan finishes.
		adapter = new AppListAdapter(RamActivity.this);
		// Shows the sliding progress panel through AnimationHandler while getTotalSize starts the
		// scan.
		new AnimThread().start();
		getTotalSize();
		btnClear.setOnTouchListener(new View.OnTouchListener()
		{
			private static final int MAX_CLICK_DURATION = 200;
			private long startClickTime;
			// x and y persist across presses, so each drag continues from the button's last
			// offset; prevX and prevY hold the finger's raw position from the previous move event.
			int k = 0, x = 0, y = 0;
			int prevX, prevY;

			public boolean onTouch(View v, MotionEvent event)
			{

				LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) v
						.getLayoutParams();
				boolean result = false;

				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:

					startClickTime = Calendar.getInstance().getTimeInMillis();
					// the first move of this press seeds the previous finger position
					k = 0;
					break;

				case MotionEvent.ACTION_UP:
					result = true;
					long clickDuration = Calendar.getInstance()
							.getTimeInMillis() - startClickTime;
					// a short tap starts cleaning, a long press was a drag
					if (clickDuration < MAX_CLICK_DURATION)
					{
						// Captures the header's formatted total before cleaning, so it can be
						// handed to the result screen.
						cleanSize = txtTotalCache.getText().toString();
						// btnClicked is only ever set here, so at most one clearRAMTask runs for
						// this activity and later taps do nothing.
						if (!btnClicked)
						{
							btnClicked = true;
							clearRAMTask task = new clearRAMTask();
							task.execute();
						}

					}
					break;
				case MotionEvent.ACTION_MOVE:
					// move the button along with the finger
					if (k == 0)
					{
						prevY = (int) event.getRawY();
						prevX = (int) event.getRawX();
					}

					// Upward finger motion grows bottomMargin: moving rawY from 500 to 480 adds 20
					// to y and lifts the button 20 pixels; rightward motion grows leftMargin the
					// same way.
					y = y + (prevY - (int) event.getRawY());
					prevY = (int) event.getRawY();

					par.bottomMargin = y;

					x = x + ((int) event.getRawX() - prevX);
					prevX = (int) event.getRawX();

					par.leftMargin = x;
					Log.i("LOG", "x: " + x + ", y: " + y);

					k++;
					result = true;
					v.setLayoutParams(par);
					break;
				}
				return result;
			}
		});
	}

	private class ScanThread extends Thread
	{
		public void run()
		{
			try
			{
				packageManager = getPackageManager();
				// A TreeMap keyed by pid keeps one process name per pid, so several services in
				// one process count once, and it iterates in ascending pid order.
				Map<Integer, String> pidMap = new TreeMap<Integer, String>();
				packages= packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				for (ActivityManager.RunningServiceInfo rsi : activityManager
						.getRunningServices(Integer.MAX_VALUE))
				{
					// The app's own process is left out of the measurement.
					if (rsi.pid != android.os.Process.myPid())
						pidMap.put(rsi.pid, rsi.process);
				}

				// This is the number of processes expected. HeaderUpdateHandler compares it with
				// totalCacheGet to know when measuring is done. If the map is empty, one message
				// shows the empty result at once.
				pkgSize = pidMap.size();
				if (pkgSize == 0)
				{
					// -1 differs from totalCacheGet's 0, so the handler passes its change check
					// and, with pkgSize also 0, finishes at once.
					pkgCounter = -1;
					HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());
				}
				Collection<Integer> keys = pidMap.keySet();
				for (int key : keys)
				{
					int pids[] = new int[1];
					pids[0] = key;
					// Queried one pid at a time so each returned entry belongs to pids[0].
					android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager
							.getProcessMemoryInfo(pids);
					for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray)
					{
					// The if governs only the following try. Processes with zero PSS, or whose
					// icon lookup throws NameNotFoundException, add nothing to the lists, yet
					// every process still reaches the count below.
					if(pidMemoryInfo.getTotalPss()!=0)
							try {
								appIcon.add(packageManager.getApplicationIcon(pidMap.get(pids[0])));

						try
						{
							// A missing label falls back to the process name for both the name and
							// the package entries.
							appName.add(packageManager.getApplicationLabel(packageManager.getApplicationInfo(pidMap.get(pids[0]), 0)).toString());
							appPkgName.add(pidMap.get(pids[0]));
						} catch (PackageManager.NameNotFoundException e)
						{
							appName.add(pidMap.get(pids[0]));
							appPkgName.add(pidMap.get(pids[0]));
						}
						// getTotalPss is in kilobytes and appSize stores bytes, so 2048 KB becomes
						// 2,097,152.0; total keeps summing kilobytes.
						appSize.add(pidMemoryInfo.getTotalPss() * 1024.0);
						appSelect.add(true);
						total = total+ pidMemoryInfo.getTotalPss();
							} catch (PackageManager.NameNotFoundException e) {
							}
							// Counted whether or not the process was listed, so totalCacheGet
							// reaches pkgSize even when lookups fail.
							totalCacheGet++;
				 try
									{
										// processName is the label shown under the header for the
										// latest process; it is static and read on the main
										// thread.
										processName = packageManager
																.getApplicationLabel(packageManager
																		.getApplicationInfo(pidMap
																				.get(pids[0]),
																				0)).toString();
									} catch (Exception e)
									{
										processName = pidMap.get(pids[0]);
									}
						

						// Messages may pile up before the main thread handles them; the handler
						// reads the current counters rather than the message contents.
						HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());
					}

				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Static, so the sum outlives an instance until getTotalSize resets it; it is also passed to
	 * the result screen.
	 */
	static long total = 0;
	static String processName = "";

	/**
	 * Returns the first line of /proc/meminfo, or null if the file cannot be opened or read.
	 */
	public static String getTotalRAM()
	{

		RandomAccessFile reader = null;
		String load = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return load;
	}

	/**
	 * Touches views, so it must run on the main thread. Each call resets the counters, total and
	 * all five lists before a new ScanThread begins, so the thread never sees leftovers from an
	 * earlier scan.
	 */
	public void getTotalSize()
	{

		try
		{
			totalCacheGet = 0;
			pkgCounter = 0;
total=0;
			appName.clear();
			appPkgName.clear();
			appSize.clear();
			appSelect.clear();
			appIcon.clear();

			timer = new Timer();
			handler = new Handler();

			// The button stays disabled until ColorHandler re-enables it at the end of the scan.
			btnClear.setEnabled(false);

			txtPkgName.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leytop.getLayoutParams();
			// During the scan the header is 160 dp tall; ColorHandler later shrinks it to 110 dp.
			final int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 160, getResources()
							.getDisplayMetrics());
			params.height = height;
			txtPkgName.setVisibility(View.VISIBLE);
			// getTextSize returns pixels while setTextSize takes sp, so the size is converted
			// first: 48 px at scaled density 2 is 24 sp, enlarged to 36 sp.
			float sizefrom = pixelsToSp(getApplicationContext(),
					txtTotalCache.getTextSize());
			float sizeto = (float) (sizefrom * 1.5);
			leytop.setLayoutParams(params);
			txtTotalCache.setTextSize(sizeto);
			leytop.setBackgroundColor(Color.parseColor(getResources()
					.getString(R.color.back_main_ram)));
			leyTopOver.setVisibility(View.GONE);
			try
			{
				new ScanThread().start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Each row reads the parallel lists at its position; the row count comes from appName, the
	 * list passed to super.
	 */
	public class AppListAdapter extends ArrayAdapter<String>
	{
		Context context;

		public AppListAdapter(Context context)
		{

			super(context, R.layout.row_score, appName);
			this.context = context;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			try
			{
				if (view == null)
				{
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.row_ram, null);
				}
				TextView txtApp = (TextView) view.findViewById(R.id.txtName);
				txtApp.setText(appName.get(position));
				TextView txtSize = (TextView) view.findViewById(R.id.txtSize);
				double tsize = appSize.get(position);
				// The size moves up one unit per factor of 1024 until it is at most 1024:
				// 3,145,728 bytes becomes 3072 KB, then 3.00 MB.
				if (tsize <= 1024)
					txtSize.setText(String.format("%.2f Byte", tsize));
				else if (tsize > 1024)
				{
					tsize = tsize / 1024;
					if (tsize <= 1024)
						txtSize.setText(String.format("%.2f KB", (tsize)));
					else if (tsize > 1024)
					{
						tsize = tsize / 1024;
						if (tsize <= 1024)
							txtSize.setText(String.format("%.2f MB", (tsize)));
						else if (tsize > 1024)
						{
							tsize = tsize / 1024;
							txtSize.setText(String.format("%.2f GB", (tsize)));
						}
					}
				}

				final ImageView imgSelect = (ImageView) view
						.findViewById(R.id.row_check);
				// The checkbox image is set from appSelect on every bind, since a recycled row may
				// still show another row's image.
				if (appSelect.get(position))
				{
					imgSelect.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.checked));

				} else
					imgSelect.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.uncheck));
				// The listener captures this row's position and toggles appSelect there along with
				// the image.
				imgSelect.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (appSelect.get(position))
						{
							imgSelect.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.uncheck));
							appSelect.set(position, false);
						} else
						{
							imgSelect.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.checked));
							appSelect.set(position, true);

						}

					}
				});

				ImageView imgIcon = (ImageView) view.findViewById(R.id.row_icon);
				// Sets the icon only when the icon list has an entry at this position.
				if(position+1<=appIcon.size())
				imgIcon.setImageDrawable(appIcon.get(position));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Posts to AnimationHandler so the view work runs on the main thread, where that handler was
	 * created.
	 */
	class AnimThread extends Thread
	{

		public void run()
		{
			AnimationHandler.sendMessage(AnimationHandler.obtainMessage());
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there;
	 * it shows and animates the progress panel over the header.
	 */
	Handler AnimationHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{

				leyTopProcess.setVisibility(View.VISIBLE);
				leyTopProcess.bringToFront();
				Animation animTranslate = AnimationUtils.loadAnimation(
						RamActivity.this, R.anim.anim_right_top);

				leyTopProcess.startAnimation(animTranslate);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * pkgSize is the number of processes to measure, totalCacheGet how many have been handled, and
	 * pkgCounter the count last shown by HeaderUpdateHandler.
	 */
	int pkgSize = 0;
	int pkgCounter = 0, totalCacheGet = 0;
	Handler HeaderUpdateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{

				// Skips messages that bring no new count. With pkgSize 3, if the messages for
				// counts 2 and 3 are both handled after the third increment, the first shows 3 and
				// starts ColorThread, and the second returns.
				if (pkgCounter != totalCacheGet)
				{
					pkgCounter = totalCacheGet;
					// total is kept in kilobytes
					double tsiz = total*1024;
					// Same scaling as the rows: a total of 51,200 KB gives 52,428,800 bytes, then
					// 51,200 KB, then 50.00 MB.
					if (tsiz <= 1024)
						txtTotalCache.setText(String.format("%.2f Byte", tsiz));
					else if (tsiz > 1024)
					{
						tsiz = tsiz / 1024;
						if (tsiz <= 1024)
							txtTotalCache.setText(String.format("%.2f KB", (tsiz)));
						else if (tsiz > 1024)
						{
							tsiz = tsiz / 1024;
							if (tsiz <= 1024)
								txtTotalCache.setText(String.format("%.2f MB",
										(tsiz)));
							else if (tsiz > 1024)
							{
								tsiz = tsiz / 1024;
								txtTotalCache.setText(String.format("%.2f GB",
										(tsiz)));
							}
						}
					}

					txtPkgName.setText(processName);

					// Reaching the expected count ends the scan view; ColorThread hands the
					// finishing step back to the main thread through ColorHandler.
					if (pkgSize == totalCacheGet)
					{
						Log.v("animation", "stop");

						new ColorThread().start();

					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	AppListAdapter adapter;

	private class ColorThread extends Thread
	{

		public void run()
		{
			ColorHandler.sendMessage(ColorHandler.obtainMessage());
		}
	}

	/**
	 * Runs once the scan ends. It attaches the adapter, slides the progress panel away, re-enables
	 * the button, and animates the header back to its compact size.
	 */
	Handler ColorHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				lstFriends.setAdapter(adapter);
				RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) leyTopProcess
						.getLayoutParams();
				final int margin = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
								.getDisplayMetrics());
				// The panel's current right margin is removed for the slide and restored as 30 dp
				// when the slide ends.
				int tmargin = params1.rightMargin;
				params1.rightMargin = 0;
				leyTopProcess.setLayoutParams(params1);

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);
				float density = RamActivity.this.getResources()
						.getDisplayMetrics().density;
				float dpWidth = outMetrics.widthPixels / density;
				// The starting X offset comes from the margin as a share of screen width in dp: a
				// margin of 60 on a 360 dp screen gives 6000 / 360 ≈ 16.67.
				float per = ((tmargin * 100) / dpWidth);

				AnimationSet showanim = new AnimationSet(true);
				// The panel slides from that offset back to its place over 500 ms.
				Animation trans = new TranslateAnimation(-1 * per, 0, 0, 0);

				trans.setDuration(500);

				showanim.addAnimation(trans);

				showanim.setAnimationListener(new Animation.AnimationListener()
				{

					public void onAnimationStart(Animation animation)
					{

					}

					public void onAnimationRepeat(Animation animation)
					{

					}

					public void onAnimationEnd(Animation animation)
					{
						params1.rightMargin = margin;
						leyTopProcess.setLayoutParams(params1);
						leyTopProcess.setVisibility(View.GONE);
					}
				});
				leyTopProcess.startAnimation(showanim);
				// Any animation still on the button is cleared before the shake below starts.
				if (btnClear.getAnimation() != null)
				{
					Log.v("not null", "true");
					btnClear.clearAnimation();
				}
				btnClear.setEnabled(true);
				// leyTopOver takes the header color and animates over a now transparent header;
				// when it ends, the header takes the color back and the overlay hides.
				leytop.setBackgroundColor(Color.TRANSPARENT);
				leyTopOver.setBackgroundColor(Color.parseColor(getResources()
						.getString(R.color.back_main_ram)));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leytop.getLayoutParams();
				final int height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 110, getResources()
								.getDisplayMetrics());
				params.height = height;
				Animation animShake = AnimationUtils.loadAnimation(
						RamActivity.this, R.anim.anim_up);

				leyTopOver.setVisibility(View.VISIBLE);
				txtPkgName.setVisibility(View.GONE);
				leyList.setVisibility(View.GONE);
				float sizefrom = pixelsToSp(getApplicationContext(),
						txtTotalCache.getTextSize());
				// Reverses the 1.5x enlargement from getTotalSize. The textSize animator runs it
				// over one second, and the size is set outright when the overlay animation ends.
				final float sizeto = (float) (sizefrom / 1.5);
				animShake.setAnimationListener(new Animation.AnimationListener()
				{

					public void onAnimationStart(Animation animation)
					{

					}

					public void onAnimationRepeat(Animation animation)
					{

					}

					public void onAnimationEnd(Animation animation)
					{
						leytop.setLayoutParams(params);
						txtTotalCache.setTextSize(sizeto);
						leytop.setBackgroundColor(Color
								.parseColor(getResources().getString(
										R.color.back_main_ram)));
						leyTopOver.setVisibility(View.GONE);

						// The list stays hidden until the overlay animation ends.
						leyList.setVisibility(View.VISIBLE);
					}
				});
				va = ObjectAnimator.ofFloat(findViewById(R.id.txtTotalCache),
						"textSize", sizefrom, sizeto);
				va.setDuration(1000);
				va.setRepeatCount(0);
				va.setRepeatMode(ValueAnimator.REVERSE);
				va.start();
				leyTopOver.startAnimation(animShake);
				Animation animShake1 = AnimationUtils.loadAnimation(
						RamActivity.this, R.anim.shaker);
				btnClear.startAnimation(animShake1);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	Handler handler;
	TextView txtPkgName;

	/**
	 * Divides by scaledDensity, so the result follows the user's font scale.
	 */
	public static float pixelsToSp(Context context, float px)
	{
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	boolean btnClicked = false;

	class clearRAMTask extends AsyncTask<Void, Integer, Void>
	{

		private ProgressDialog progressDialog;

		protected void onPreExecute()
		{

			super.onPreExecute();

			// Loads installed packages on the main thread before the background work, which
			// matches process names against this list on newer releases.
			packageManager = getPackageManager();
			packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);



		}

		@Override
		protected Void doInBackground(final Void... param)
		{
			 
			try {
				// On API 16 and lower, getRunningAppProcesses lists the processes to stop; on
				// newer releases ProcessManager supplies the running apps instead.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
					ActivityManager activityManager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					@SuppressWarnings("static-access")
					List<ActivityManager.RunningAppProcessInfo> runAppList = activityManager.getRunningAppProcesses();
					int listsize = runAppList.size();
					count = 0;
					if (runAppList != null) {
						// Each other process gets both a killProcess call and
						// killBackgroundProcesses with its name, and count rises once per process.
						for (int i = 0; i < listsize; i++) {
							if (runAppList.get(i).pid != android.os.Process.myPid()) {

								android.os.Process.killProcess(runAppList.get(i).pid);
								activityManager.killBackgroundProcesses(runAppList.get(i).processName);
								Log.v("process name", runAppList.get(i).processName + "  " + runAppList.get(i).uid);
								count++;
							}
						}
					}
				} else {
					@SuppressWarnings("static-access")
					ActivityManager activityManager = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
				
					List<ProcessManager.Process> processes = ProcessManager.getRunningApps();
					for (ProcessManager.Process process : processes) {
						if (process.pid != android.os.Process.myPid()) {
							// Only processes whose name equals an installed package name are
							// stopped; a process with any other name is skipped.
							for (ApplicationInfo packageInfo : packages) {
								if(process.name.equals(packageInfo.packageName))
									{
									
									android.os.Process.killProcess(process.pid);
									activityManager.killBackgroundProcesses(process.name);
									Log.v("process name", process.name + "  " + process.uid);
									count++;

								}
						}
						
						}
					}
				}
			} catch (Exception e) {

				// Any failure stops the loop and is only logged; onPostExecute still runs.
				Log.v("Warning : ", e.getMessage() + "");
			}

			return null;
		}

		/**
		 * Runs on the main thread after the work. cleanSize is the header text captured at the
		 * tap, and total is the scanned sum in kilobytes.
		 */
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			Intent intent = new Intent(RamActivity.this, CleanedCacheDisplay.class);
			intent.putExtra("clean", cleanSize);
			intent.putExtra("total", total);
			intent.putExtra("cleanType", "RAM");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.nothing,
					R.anim.anim_activity_top_corner);

		}
	}

	/**
	 * Receives the results of package data removals and only logs them.
	 */
	private class CachePackageDataObserver extends IPackageDataObserver.Stub
	{

		public void onRemoveCompleted(final String packageName,
				final boolean succeeded)
		{

			Log.v("cache", "clear proces");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{

		ProgressDialog dialog = new ProgressDialog(this);

		// Dialog id 3 gets the short message; any other id gets the installed-applications one.
		if (id == 3)
			dialog.setMessage("Please wait...");
		else
			dialog.setMessage("Please wait while we get installed applications...");

		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * cleanSize holds the header text captured at the tap; count is the number of processes
	 * clearRAMTask issued kill calls for.
	 */
	String cleanSize = "";
	int count = 0;

}
