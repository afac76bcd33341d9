/*
 * Lists the installed non-system apps with their code, cache and data sizes, and animates a header
 * while they are measured. onCreate calls getTotalSize, which resets the counters and lists and
 * starts ScanThread. That thread counts the non-system packages into pkgSize, then asks the
 * package manager for each one's sizes through a hidden method. Each size callback appends a
 * MyInfo to mInfoList, adds to the byte totals and bumps totalCacheGet under a lock on the
 * activity, then posts to HeaderUpdateHandler, which redraws the totals on the UI thread. Once
 * totalCacheGet reaches pkgSize, that handler starts ColorThread, whose handler sorts by name,
 * attaches AppListAdapter and shrinks the header so the list shows.
 */
package com.pribezo.icleaner.memory.booster;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;

public class ByStorage extends Activity {
	/**
	 * Orders by appName with a locale-aware Collator for the default locale, A before Z; used for
	 * the first display order and for the Name menu item.
	 */
	private static Comparator<MyInfo> sDisplayNameAssendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return collator.compare(myPackageInfo1.appName, myPackageInfo2.appName);
		}

	};
	/**
	 * Reverse of the name order, made by swapping the arguments to the same Collator comparison.
	 */
	private static Comparator<MyInfo> sDisplayNameDessendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return collator.compare(myPackageInfo2.appName, myPackageInfo1.appName);
		}

	};

	/**
	 * Size comparators unbox the Double fields into Double.compare; this one puts the largest
	 * appSize (code + cache + data) first and backs the Total menu item.
	 */
	private static Comparator<MyInfo> sDisplaySizeDessendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo2.appSize, myPackageInfo1.appSize);
		}

	};
	/**
	 * Smallest total size first; swapping the arguments is the only difference from the comparator
	 * above.
	 */
	private static Comparator<MyInfo> sDisplaySizeAssendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo1.appSize, myPackageInfo2.appSize);
		}

	};

	/**
	 * Largest apkSize, the reported code size, first; backs the Apps menu item.
	 */
	private static Comparator<MyInfo> sDisplayAppSizeDessendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo2.apkSize, myPackageInfo1.apkSize);
		}

	};
	private static Comparator<MyInfo> sDisplayAppSizeAssendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo1.apkSize, myPackageInfo2.apkSize);
		}

	};
	/**
	 * Largest cacheSize first; backs the Cache menu item.
	 */
	private static Comparator<MyInfo> sDisplayCacheSizeDessendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo2.cacheSize, myPackageInfo1.cacheSize);
		}

	};
	private static Comparator<MyInfo> sDisplayCacheSizeAssendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo1.cacheSize, myPackageInfo2.cacheSize);
		}

	};
	/**
	 * Largest dataSize first; backs the Data menu item.
	 */
	private static Comparator<MyInfo> sDisplayDataSizeDessendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo2.dataSize, myPackageInfo1.dataSize);
		}

	};
	private static Comparator<MyInfo> sDisplayDataSizeAssendingComparator = new Comparator<MyInfo>() {

		private final Collator collator = Collator.getInstance();

		public int compare(MyInfo myPackageInfo1, MyInfo myPackageInfo2) {
			return Double.compare(myPackageInfo1.dataSize, myPackageInfo2.dataSize);
		}

	};
	/**
	 * Created in getTotalSize, but attached to lstFriends only by ColorHandler once the scan count
	 * is complete.
	 */
	private AppListAdapter adapter;
	Button btnClear;
	Button btnSetting;
	Handler handler;

	LinearLayout leyList;
	LinearLayout leySize;
	LinearLayout leyTopOver;

	LinearLayout leyTopProcess;

	LinearLayout leytop;
	private ListView lstFriends;
	private PackageManager packageManager;

	Timer timer;
	TextView txtPkgName;
	TextView txtTotal;
	TextView txtTotalApp;
	TextView txtTotalCache;

	TextView txtTotalData;
	ValueAnimator va;
	/**
	 * Parallel per-app lists, filled in the same order as mInfoList by each accepted size
	 * callback; the adapter and the sorts read mInfoList instead.
	 */
	private ArrayList<String> appName = new ArrayList<String>();
	private ArrayList<String> appPkgName = new ArrayList<String>();
	private ArrayList<Double> appSize = new ArrayList<Double>();
	private ArrayList<Double> apkSize = new ArrayList<Double>();
	private ArrayList<Double> cacheSize = new ArrayList<Double>();
	private ArrayList<Double> dataSize = new ArrayList<Double>();
	private ArrayList<Boolean> appSelect = new ArrayList<Boolean>();
	private ArrayList<Drawable> appIcon = new ArrayList<Drawable>();
	/**
	 * One entry per package whose reported code size is non-zero; appended from size callbacks
	 * under the activity lock and sorted in place by ColorHandler and the sort menu.
	 */
	private List<MyInfo> mInfoList = new ArrayList<MyInfo>();
	/**
	 * Backing list of AppListAdapter; each accepted callback appends the current icounter, so the
	 * list holds 0, 1, 2 ... and row pos maps to mInfoList index pos, whatever order mInfoList has
	 * been sorted into.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * Byte sums over accepted packages: total is code + cache + data and the others hold one kind
	 * each; written in callbacks and read by HeaderUpdateHandler.
	 */
	long total = 0, totalapk = 0, totalcache = 0, totaldata = 0;
	/**
	 * Label of the package from the latest callback, shown in txtPkgName while scanning.
	 */
	String processName = "";
	int icounter = 0;
	int insId = 0;

	@Override
	protected void onPause() {
		super.onPause();
		// Static flag in ShakeService; it is false while this screen is paused and set back to
		// true in onResume.
		ShakeService.isShake = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ShakeService.isShake = true;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the default handler for uncaught exceptions on all threads, built from this
		// activity and a label.
		Thread.setDefaultUncaughtExceptionHandler(new GlobalExceptionHandler(this, "MainActivity"));
		setContentView(R.layout.by_storage);

		txtTotal = (TextView) findViewById(R.id.txtTotalCache);
		txtTotalApp = (TextView) findViewById(R.id.txtApp);
		txtTotalCache = (TextView) findViewById(R.id.txtCache);
		txtTotalData = (TextView) findViewById(R.id.txtData);

		txtPkgName = (TextView) findViewById(R.id.txtpkgName);
		btnSetting = (Button) findViewById(R.id.btnSetting);

		lstFriends = (ListView) findViewById(R.id.lstFriends);
		leyList = (LinearLayout) findViewById(R.id.leyList);

		leytop = (LinearLayout) findViewById(R.id.leyTop);
		leyTopOver = (LinearLayout) findViewById(R.id.leyTopOver);

		leyTopProcess = (LinearLayout) findViewById(R.id.leyTopProcess);

		leySize = (LinearLayout) findViewById(R.id.leySize);
		// Starts the slide-in of leyTopProcess; the thread only posts a message, so the animation
		// itself runs on the UI thread.
		new AnimThread().start();

		// Resets state, enlarges the header and starts the background scan; it touches the views
		// found above, so it must come after them.
		getTotalSize();

		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anchored to btnSetting, which getTotalSize hides and ColorHandler shows only
				// when its header animation ends, so sorting happens only after totalCacheGet has
				// reached pkgSize.
				PopupMenu popup = new PopupMenu(ByStorage.this, btnSetting);
				popup.getMenuInflater().inflate(R.menu.poupup_menu_sort, popup.getMenu());
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						Log.v("item", item.getTitle().toString());
						// Items are matched by their visible title text, so a title that matches
						// none of these leaves the order as it is but still refreshes the list.
						if (item.getTitle().toString().equals("Name")) {
							Collections.sort(mInfoList, sDisplayNameAssendingComparator);

						} else if (item.getTitle().toString().equals("Total")) {
							Collections.sort(mInfoList, sDisplaySizeDessendingComparator);

						} else if (item.getTitle().toString().equals("Apps")) {
							Collections.sort(mInfoList, sDisplayAppSizeDessendingComparator);
						} else if (item.getTitle().toString().equals("Cache")) {
							Collections.sort(mInfoList, sDisplayCacheSizeDessendingComparator);

						} else if (item.getTitle().toString().equals("Data")) {
							Collections.sort(mInfoList, sDisplayDataSizeDessendingComparator);

						}
						// The ids list stays 0..n-1, so the refresh makes each row read the
						// re-sorted mInfoList entry at its position.
						adapter.notifyDataSetChanged();
						return true;
					}
				});

				popup.show();
			}
		});

	}

	class AnimThread extends Thread {
		public void run() {
			AnimationHandler.sendMessage(AnimationHandler.obtainMessage());
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it shows the
	 * progress layout on top and plays anim_right_top.
	 */
	Handler AnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				leyTopProcess.setVisibility(View.VISIBLE);
				leyTopProcess.bringToFront();
				Animation animTranslate = AnimationUtils.loadAnimation(ByStorage.this, R.anim.anim_right_top);
				leyTopProcess.startAnimation(animTranslate);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Number of non-system packages ScanThread will query; the first pass sets it before any query
	 * starts.
	 */
	int pkgSize = 0;
	/**
	 * Value of totalCacheGet when the header was last redrawn.
	 */
	int pkgCounter = 0;
	/**
	 * Number of finished queries, whether reported by a callback or counted after a failed
	 * reflective call.
	 */
	int totalCacheGet = 0;

	/**
	 * Several messages can queue while callbacks arrive; the first to run redraws with the newest
	 * totals, and the rest find pkgCounter equal and do nothing, so ColorThread starts only once
	 * for a given count.
	 */
	Handler HeaderUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (pkgCounter != totalCacheGet) {

					pkgCounter = totalCacheGet;
					// Divides by 1024 until the value fits: 5,000,000 bytes is over 1024, /1024
					// gives 4882.8, which is still over, /1024 again gives 4.77, so the text reads
					// 4.77 MB; anything past the MB step is shown in GB however large it is.
					double tsize = total;
					if (tsize <= 1024) {
						txtTotal.setText(String.format("%.2f Byte", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtTotal.setText(String.format("%.2f KB", tsize));

						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							if (tsize <= 1024) {
								txtTotal.setText(String.format("%.2f MB", tsize));
							} else if (tsize > 1024) {
								tsize = tsize / 1024;
								txtTotal.setText(String.format("%.2f GB", tsize));
							}
						}
					}
					// Same 1024-step scaling is applied to the code, cache and data totals, each
					// with its own label prefix.
					tsize = totalapk;
					if (tsize <= 1024) {
						txtTotalApp.setText("App : " + String.format("%.2f Byte", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtTotalApp.setText("App : " + String.format("%.2f KB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							if (tsize <= 1024) {
								txtTotalApp.setText("App : " + String.format("%.2f MB", tsize));
							} else if (tsize > 1024) {
								tsize = tsize / 1024;
								txtTotalApp.setText("App : " + String.format("%.2f GB", tsize));
							}
						}
					}
					tsize = totalcache;
					if (tsize <= 1024) {
						txtTotalCache.setText("Cache : " + String.format("%.2f Byte", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtTotalCache.setText("Cache : " + String.format("%.2f KB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							if (tsize <= 1024) {
								txtTotalCache.setText("Cache : " + String.format("%.2f MB", tsize));
							} else if (tsize > 1024) {
								tsize = tsize / 1024;
								txtTotalCache.setText("Cache : " + String.format("%.2f GB", tsize));
							}
						}
					}
					tsize = totaldata;
					if (tsize <= 1024) {
						txtTotalData.setText("Data : " + String.format("%.2f Byte", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtTotalData.setText("Data : " + String.format("%.2f KB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							if (tsize <= 1024) {
								txtTotalData.setText("Data : " + String.format("%.2f MB", tsize));
							} else if (tsize > 1024) {
								tsize = tsize / 1024;
								txtTotalData.setText("Data : " + String.format("%.2f GB", tsize));
							}
						}
					}
					txtPkgName.setText(processName);

					// Every queried package has now been counted, so the header collapses and the
					// list is shown.
					if (pkgSize == totalCacheGet) {
						Log.v("animation", "stop");
						new ColorThread().start();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs once the scan count is complete: sorts by name, attaches the adapter, slides the
	 * progress layout away and shrinks the header back.
	 */
	Handler ColorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Log.v("mInfoList", mInfoList.size() + "");
				Log.v("ids", ids.size() + "");
				Collections.sort(mInfoList, sDisplayNameAssendingComparator);
				lstFriends.setAdapter(adapter);

				// Saves the current right margin of the progress layout and zeroes it, then
				// animates from an offset derived from the saved margin to the zero-margin spot.
				final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) leyTopProcess.getLayoutParams();
				final int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
				int tmargin = params1.rightMargin;

				params1.rightMargin = 0;
				leyTopProcess.setLayoutParams(params1);

				Display display = getWindowManager().getDefaultDisplay();
				DisplayMetrics outMetrics = new DisplayMetrics();
				display.getMetrics(outMetrics);
				float density = getResources().getDisplayMetrics().density;
				float dpWidth = outMetrics.widthPixels / density;
				// Saved margin times 100, divided by the screen width in dp: with a 90 px margin,
				// a 1080 px width and density 3, dpWidth is 360 and per is 25.0.
				float per = (tmargin * 100) / dpWidth;
				AnimationSet showanim;

				showanim = new AnimationSet(true);
				// This constructor takes absolute pixel deltas, so the layout starts per pixels to
				// the left of its zero-margin position and slides there in 500 ms.
				Animation trans = new TranslateAnimation(-per * 1f, 0f, 0f, 0.0f);
				trans.setDuration(500);
				showanim.addAnimation(trans);

				showanim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Restores a 30 dp margin rather than the saved one, then hides the
						// layout.
						params1.rightMargin = margin;
						leyTopProcess.setLayoutParams(params1);
						leyTopProcess.setVisibility(View.GONE);
					}
				});

				leyTopProcess.startAnimation(showanim);

				// Backgrounds swap: leytop goes transparent while the overlay layout takes the
				// main colour for the anim_up animation.
				leytop.setBackgroundColor(Color.TRANSPARENT);
				leyTopOver.setBackgroundColor(Color.parseColor(getResources().getString(R.color.back_main)));

				final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leytop.getLayoutParams();
				// Target header height of 110 dp, set on params now but handed to leytop through
				// setLayoutParams only when anim_up ends.
				final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());

				params.height = height;

				Animation animShake = AnimationUtils.loadAnimation(ByStorage.this, R.anim.anim_up);

				leyTopOver.setVisibility(View.VISIBLE);
				txtPkgName.setVisibility(View.GONE);
				leyList.setVisibility(View.GONE);

				// getTextSize returns pixels, while setTextSize(float) and the textSize property
				// take sp, so the value is converted; dividing by 1.5 undoes the enlargement in
				// getTotalSize, e.g. 24 sp back to 16 sp.
				final float sizefrom = pixelsToSp(getApplicationContext(), txtTotal.getTextSize());
				final float sizeto = (float) (sizefrom / 1.5);
				animShake.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// End state: collapsed header, final text size, overlay hidden, and the
						// list, sort button and size row shown.
						leytop.setLayoutParams(params);
						txtTotal.setTextSize(sizeto);
						leytop.setBackgroundColor(Color.parseColor(getResources().getString(R.color.back_main)));
						leyTopOver.setVisibility(View.GONE);
						leyList.setVisibility(View.VISIBLE);
						btnSetting.setVisibility(View.VISIBLE);
						leySize.setVisibility(View.VISIBLE);
					}
				});

				// Animates txtTotal's text size through its setTextSize(float) setter for one
				// second, alongside anim_up on the overlay.
				va = ObjectAnimator.ofFloat(findViewById(R.id.txtTotalCache), "textSize", sizefrom, sizeto);
				va.setDuration(1000);
				va.setRepeatCount(0);
				va.setRepeatMode(ValueAnimator.REVERSE);
				va.start();

				leyTopOver.startAnimation(animShake);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	int count = 0;
	String cleanSize = "";

	/**
	 * Like AnimThread, it only posts a message so that ColorHandler's work runs on the UI thread.
	 */
	private class ColorThread extends Thread {
		public void run() {
			ColorHandler.sendMessage(ColorHandler.obtainMessage());
		}
	}

	/**
	 * One listed app; all sizes are bytes held as Double, with appSize being code + cache + data,
	 * and the icon is null when it could not be loaded.
	 */
	private class MyInfo {

		Double apkSize;

		Drawable appIcon;

		String appName;

		String appPkgName;

		Boolean appSelect;

		Double appSize;

		Double cacheSize;

		Double dataSize;
	}

	/**
	 * Waits 500 ms, then makes two passes over the installed packages: the first sets pkgSize, and
	 * the second starts one asynchronous size query per non-system package.
	 */
	private class ScanThread extends Thread {

		public void run() {

			try {

				Thread.sleep(500);
				packageManager = getPackageManager();

				// When a fresh lookup fails, the applicationInfo carried by each listed entry is
				// used as the fallback.
				List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
				pkgSize = 0;
				Log.v("pkgsize", packs.size() + "");
				// first pass only counts the non-system packages that will be queried
				for (int i = 0; i < packs.size(); i++) {
					PackageInfo p = packs.get(i);
					ApplicationInfo apinfo = null;
					try {
						apinfo = packageManager.getApplicationInfo(p.packageName, 0);
					} catch (final NameNotFoundException e) {
						e.printStackTrace();
						// gone since it was listed: the listed info still tells whether it is a system app
						apinfo = p.applicationInfo;
					}

					// Only packages without FLAG_SYSTEM are counted.
					if ((apinfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {

					} else {
						pkgSize++;
					}

				}

				// Second pass repeats the system-flag test from the first, so the number of
				// queries started matches pkgSize.
				for (int i = 0; i < packs.size(); i++) {
					PackageInfo p = packs.get(i);
					ApplicationInfo apinfo = null;
					try {
						apinfo = packageManager.getApplicationInfo(p.packageName, 0);
					} catch (final NameNotFoundException e) {
						e.printStackTrace();
						// gone since it was listed: the listed info still tells whether it is a system app
						apinfo = p.applicationInfo;
					}

					if ((apinfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {

					} else {

						final PackageManager packageManager = getPackageManager();
						// hidden API, reached through reflection
						try {
							// getPackageSizeInfo is looked up by name on the runtime class of the
							// package manager; if it is missing or throws, the catch below still
							// advances the count.
							Method m = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
							m.invoke(packageManager, p.packageName, new IPackageStatsObserver.Stub() {

								// This may run once per queried package on a thread other than the UI
								// thread, several at once, so one callback at a time updates the
								// fields; views are changed later through HeaderUpdateHandler.
								public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) throws RemoteException {
									synchronized (ByStorage.this) {
										// A package reporting a code size of 0 is counted as
										// finished but gets no row and adds nothing to the totals.
										if (pStats.codeSize != 0) {
											final MyInfo minfo = new MyInfo();

											try {
												// The label is looked up again for the MyInfo; if
												// the package is gone, both the name and the package
												// name become empty strings.
												appName.add(packageManager.getApplicationLabel(packageManager.getApplicationInfo(pStats.packageName, 0)).toString());
												minfo.appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pStats.packageName, 0)).toString();

												appPkgName.add(pStats.packageName);
												minfo.appPkgName = pStats.packageName;
											} catch (NameNotFoundException e) {
												appName.add("");
												minfo.appName = "";
												appPkgName.add("");
												minfo.appPkgName = "";
												e.printStackTrace();

											}
											// Example: code 10 MB, cache 2 MB and data 3 MB give
											// an appSize of 15 MB, and the same three numbers are
											// added to total, totalapk, totalcache and totaldata
											// below.
											appSize.add((double) pStats.codeSize + pStats.cacheSize + pStats.dataSize);
											minfo.appSize = (double) pStats.codeSize + pStats.cacheSize + pStats.dataSize;
											apkSize.add((double) pStats.codeSize);
											minfo.apkSize = (double) pStats.codeSize;
											cacheSize.add((double) pStats.cacheSize);
											minfo.cacheSize = (double) pStats.cacheSize;
											dataSize.add((double) pStats.dataSize);
											minfo.dataSize = (double) pStats.dataSize;
											appSelect.add(false);
											minfo.appSelect = false;
											try {
												appIcon.add(packageManager.getApplicationIcon(pStats.packageName));
												minfo.appIcon = packageManager.getApplicationIcon(pStats.packageName);
											} catch (NameNotFoundException e) {
												e.printStackTrace();
												appIcon.add(null);
												minfo.appIcon = null;
											}
											total = total + pStats.dataSize + pStats.cacheSize + pStats.codeSize;
											totalapk = totalapk + (pStats.codeSize);
											totalcache = totalcache + (pStats.cacheSize);
											totaldata = totaldata + (pStats.dataSize);
											mInfoList.add(minfo);

											// Appending to ids grows the adapter's backing list,
											// and icounter keeps its values equal to mInfoList's
											// indices.
											ids.add(icounter);
											icounter++;

										}
										// Counted for every callback, with a row or without, so
										// the count can reach pkgSize.
										totalCacheGet = totalCacheGet + 1;
										try {
											// If the label lookup fails, the previous name stays
											// in processName.
											processName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pStats.packageName, 0)).toString();
										} catch (Exception e) {

										}

										// Posted while the lock is still held; the handler reads
										// the counters later, on the UI thread.
										HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());

									}
								}
							});
						} catch (final Exception e) {
							// A package whose size can't be asked for counts as reported, with
							// nothing listed, so the scan still ends.
							e.printStackTrace();
							synchronized (ByStorage.this) {
								totalCacheGet = totalCacheGet + 1;
							}
							HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());
						}

					}
				}

			} catch (final Exception e) {
				e.printStackTrace();
				Log.v("error", "come");
			}
		}
	}

	/**
	 * Divides by the display's scaledDensity: 48 px at a scaled density of 3.0 gives 16 sp.
	 */
	public static float pixelsToSp(Context context, float px) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	/**
	 * Resets the counters and lists, enlarges the header for the scanning phase and starts
	 * ScanThread; the views must already be found, and any exception is only printed.
	 */
	private void getTotalSize() {

		try {
			// Counters start at zero so that totalCacheGet counts up from 0 toward pkgSize for
			// this scan.
			totalCacheGet = 0;
			pkgCounter = 0;
			total = 0;
			totalapk = 0;
			totalcache = 0;
			totaldata = 0;
			appName.clear();
			appPkgName.clear();
			appSize.clear();
			apkSize.clear();
			cacheSize.clear();
			dataSize.clear();
			appSelect.clear();
			appIcon.clear();
			timer = new Timer();
			handler = new Handler();
			mInfoList.clear();
			ids.clear();
			// The size row and sort button stay hidden until ColorHandler's animation ends.
			leySize.setVisibility(View.GONE);
			txtPkgName.setVisibility(View.VISIBLE);
			btnSetting.setVisibility(View.GONE);
			// Wraps ids, which was just cleared, so the list starts empty once it is attached.
			adapter = new AppListAdapter(ByStorage.this);

			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) leytop.getLayoutParams();
			// The scanning header is 160 dp high; ColorHandler later sets it to 110 dp.
			final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
			params.height = height;

			txtPkgName.setVisibility(View.VISIBLE);

			final float sizefrom = pixelsToSp(getApplicationContext(), txtTotal.getTextSize());
			// Text grows by half, so 16 sp becomes 24 sp, which ColorHandler later divides back by
			// 1.5.
			final float sizeto = (float) (sizefrom * 1.5);
			leytop.setLayoutParams(params);
			txtTotal.setTextSize(sizeto);
			leytop.setBackgroundColor(Color.parseColor(getResources().getString(R.color.back_main)));
			leyTopOver.setVisibility(View.GONE);

			try {
				// The scan runs off the UI thread, and every view update it causes goes through
				// the handlers.
				new ScanThread().start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Adapter over the ids list; each row reads mInfoList through the index held at its position.
	 */
	public class AppListAdapter extends ArrayAdapter<Integer> {

		Context context;

		private AppListAdapter(Context context) {
			// Passes ids itself as the backing list, so entries added to ids become rows after
			// notifyDataSetChanged.
			super(context, R.layout.row_usage, ids);
			this.context = context;

		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;

			// pos is the list position, and ids maps it to an index in mInfoList; the two are the
			// same number while ids holds 0, 1, 2 ...
			final int position = ids.get(pos);
			Log.v("mInfoList", mInfoList.size() + "");
			Log.v("ids", ids.size() + "");
			Log.v("pos", pos + "");
			Log.v("position", position + "");
			try {
				// Recycled rows are reused; a view is inflated from row_usage, without a parent,
				// only when none is passed in.
				if (view == null) {
					final LayoutInflater layout = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					view = layout.inflate(R.layout.row_usage, null);

				}

				TextView txtApp = (TextView) view.findViewById(R.id.txtName);

				txtApp.setText(mInfoList.get(position).appName);

				TextView txtSize = (TextView) view.findViewById(R.id.txtSize);
				double tsize = mInfoList.get(position).appSize;
				// Same 1024-step scaling as the header, applied per row: 2048 bytes becomes 2.00
				// KB.
				if (tsize <= 1024) {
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

				TextView txtAppSize = (TextView) view.findViewById(R.id.txtApp);
				tsize = mInfoList.get(position).apkSize;
				if (tsize <= 1024) {
					txtAppSize.setText("App : " + String.format("%.2f Byte", tsize));
				} else if (tsize > 1024) {
					tsize = tsize / 1024;
					if (tsize <= 1024) {
						txtAppSize.setText("App : " + String.format("%.2f KB", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtAppSize.setText("App : " + String.format("%.2f MB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							txtAppSize.setText("App : " + String.format("%.2f GB", tsize));
						}
					}
				}

				TextView txtCacheSize = (TextView) view.findViewById(R.id.txtCache);
				tsize = mInfoList.get(position).cacheSize;
				if (tsize <= 1024) {
					txtCacheSize.setText("Cache : " + String.format("%.2f Byte", tsize));
				} else if (tsize > 1024) {
					tsize = tsize / 1024;
					if (tsize <= 1024) {
						txtCacheSize.setText("Cache : " + String.format("%.2f KB", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtCacheSize.setText("Cache : " + String.format("%.2f MB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							txtCacheSize.setText("Cache : " + String.format("%.2f GB", tsize));
						}
					}
				}

				TextView txtDataSize = (TextView) view.findViewById(R.id.txtData);
				tsize = mInfoList.get(position).dataSize;
				if (tsize <= 1024) {
					txtDataSize.setText("Data : " + String.format("%.2f Byte", tsize));
				} else if (tsize > 1024) {
					tsize = tsize / 1024;
					if (tsize <= 1024) {
						txtDataSize.setText("Data : " + String.format("%.2f KB", tsize));
					} else if (tsize > 1024) {
						tsize = tsize / 1024;
						if (tsize <= 1024) {
							txtDataSize.setText("Data : " + String.format("%.2f MB", tsize));
						} else if (tsize > 1024) {
							tsize = tsize / 1024;
							txtDataSize.setText("Data : " + String.format("%.2f GB", tsize));
						}
					}
				}

				ImageView imgIcon = (ImageView) view.findViewById(R.id.row_icon);
				// The icon is set only when position is a valid index into mInfoList; a null icon
				// clears the image.
				if ((position + 1) <= mInfoList.size()) {
					imgIcon.setImageDrawable(mInfoList.get(position).appIcon);
				}

				// The click listener is replaced on each bind, so a recycled row opens the app at
				// its current position.
				view.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						try {
							// Opens the system app details screen for this package through a
							// package: URI; if no activity handles it, the general application
							// list opens instead.
							final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
							intent.setData(Uri.parse("package:" + mInfoList.get(position).appPkgName));
							startActivity(intent);
						} catch (final ActivityNotFoundException e) {

							final Intent intent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
							startActivity(intent);

						}

					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

}
