/*
 * Drives the main booster screen, which shows RAM and storage use and frees memory. Each resume
 * reads total RAM from /proc/meminfo and computes external storage occupancy. It then starts two
 * threads: ScanThread, which sums the PSS of other running service processes, and a poller, which
 * shows that sum as a percentage on a progress bar and gauge. ScanThread and the UI share pkgSize,
 * totalCacheGet, pkgCounter, total, processName and mProgressStatus. ScanThread writes them and
 * HeaderUpdateHandler reads them on the main thread; once the counter reaches pkgSize it enables
 * BOOST. BOOST runs clearCachTask, which kills other processes, asks the package manager via
 * reflection to free storage, animates the gauge meanwhile, then calls onResume to measure again.
 */
package com.pribezo.icleaner.memory.booster;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pribezo.icleaner.memory.booster.interfaces.IAppManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.codeandmagic.android.gauge.GaugeView;

/**
 * Main Activity of the App which handles the base functionalities of the App
 */

public class BaseActivity extends Activity {
    /**
     * Full-alpha ARGB endpoints the boost button's background cycles between while the scan runs.
     */
    private static final int RED = 0xffff8080;
    private static final int BLUE = 0xff0090ff;
    /**
     * Set as the effect image's background on each resume and cleared by HeaderUpdateHandler when
     * the scan completes.
     */
    private WaveDrawable waveDrawable;

    Button btnBoost;
    FloatingActionButton btnCach, btnRam;
    Button btnSetting;
    TextView txtType;
    TextView txtPer;
    ProgressBar progBarCache;
    private static final long ALL_YOUR_CACHE_ARE_BELONG_TO_US = Long.MAX_VALUE;
    /**
     * Created lazily by clearCache and reused on later boosts.
     */
    private CachePackageDataObserver mClearCacheObserver;
    /**
     * Built during activity construction on the main thread, so runnables posted from worker
     * threads run on the UI thread.
     */
    private Handler mHandler = new Handler();
    ProgressBar proProgress;
    private InterstitialAd interstitial;
    Animation animButton;
    RelativeLayout leyButtons;

    private AdRequest adRequest;
    /**
     * Occupied external storage in percent (0 to 100), averaged with the RAM percentage to drive
     * the gauge.
     */
    double totlaStoragePer = 0;
    /**
     * Last RAM percentage shown by the poller, kept so the handler can set the final gauge value
     * when the scan ends.
     */
    double totalRamPer = 0;

    /**
     * Set in onPause and read by ScanThread, which stops measuring as soon as it sees true.
     */
    boolean activityPause = false;
    PackageManager packageManager;

    LinearLayout leyCache, leyRam;

    List<ApplicationInfo> packages;

    /**
     * Holds the bound service while connected and null after disconnection.
     */
    private IAppManager imService;

    ImageView imgProfileEffect;
    /**
     * progCount is 1 only while clearCachTask runs and keeps doSomeWorkProg looping; count tallies
     * processes the task kills.
     */
    int progCount = 0, count;
    /**
     * Alternates between 0 and 1 on each gauge tick so the needle swings between zero and a random
     * value.
     */
    int progState = 0;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            imService = ((ShakeService.IMBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            imService = null;
            Toast.makeText(BaseActivity.this, "Service Stopped", Toast.LENGTH_SHORT).show();
        }
    };
    ValueAnimator colorAnim;

    /**
     * Starts the progress poller; it stops once BOOST is enabled or mProgressStatus passes
     * progBar's max, so the button must be disabled before this is called.
     */
    public void doSomeWork(int i) {
        Thread level = new Thread(new Runnable() {
            public void run() {
                // This polls every 200 ms until mProgressStatus passes the bar max or the scan
                // ends and enables BOOST. Each tick posts a UI update to the main thread.
                while (mProgressStatus < progBar.getMax() + 1 && !btnBoost.isEnabled()) {


                    // Update the progress bar
                    mHandler.post(new Runnable() {
                        public void run() {
                            // Skips the update once the scan has counted every process, so the
                            // handler's final gauge value is not overwritten.
                            if (pkgSize != totalCacheGet) {
                                progBar.setProgress(mProgressStatus);
                                // Computes in long because 100 times a status near the max can
                                // exceed int range: with 4 GiB RAM the max is about 42,949,672.
                                // Example: status 5,000 of max 20,000 gives 25; with storage at 60
                                // the gauge gets 100 - (25+60)/2 = 57.5.
                                int per = (int) ((100L * mProgressStatus) / progBar.getMax());

                                txtPer.setText(new StringBuilder().append(per).append(" %"));
                                mGaugeView1.setTargetValue((float) (100f - ((per + totlaStoragePer) / 2)));


                                totalRamPer = per;

                            }
                        }
                    });


                    try {

                        Thread.sleep(200);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        level.start();
    }

    /**
     * Starts the gauge animation shown during a boost, ticking every 500 ms while progCount is 1;
     * setting progCount to 0 stops it after the current sleep.
     */
    public void doSomeWorkProg(int i) {
        Thread level = new Thread(new Runnable() {
            public void run() {
                while (progCount == 1) {


                    // Update the gauge
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (progState == 1) {

                                Random rnd = new Random();
                                // nextInt(100) gives a value from 0 to 99, so the needle swings
                                // between 0 and a random reading below 100.
                                mGaugeView1.setTargetValue(rnd.nextInt(100));
                                progState = 0;

                            } else {

                                progState = 1;
                                mGaugeView1.setTargetValue(0);
                            }

                        }
                    });


                    try {

                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        level.start();
    }

    TextView txtBoosting;


    /**
     * Used RAM in units of 100 bytes, written by HeaderUpdateHandler and read by the poller thread
     * on the same scale as progBar's max.
     */
    int mProgressStatus;

    ProgressBar progBar;

    RelativeLayout relMain;

    private GaugeView mGaugeView1;

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the bindService in onResume; the two calls must stay paired.
        unbindService(mConnection);

        ShakeService.isShake = false;
        // Makes a running ScanThread stop its loops on the next process it examines.
        activityPause = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds on every resume, including the direct call from clearCachTask.onPostExecute.
        bindService(new Intent(this, ShakeService.class), mConnection, Context.BIND_AUTO_CREATE);

        activityPause = false;

        ShakeService.isShake = true;


        // The first meminfo line looks like "MemTotal:    3887828 kB"; the text after the colon
        // with "kB" removed still holds spaces, which parseDouble trims. A null line from
        // getTotalRAM throws here.
        totalMem = Double.parseDouble(getTotalRAM().split(":")[1].replace("kB", ""));
        // Converts kB to bytes: 3,887,828 kB becomes 3,981,135,872 bytes.
        totalMem = totalMem * 1024;

        // Uses bytes / 100, the same scale HeaderUpdateHandler gives mProgressStatus, so
        // progress/max is used PSS over total RAM. Example: 3,981,135,872 bytes gives a max of
        // 39,811,358.
        progBar.setMax((int) (totalMem / 100));
        progBar.setProgress(1);
        mProgressStatus = 1;
        btnBoost.setText("Counting...");
        // Disabling BOOST keeps the poller's loop condition true until the handler re-enables it
        // at scan end.
        btnBoost.setEnabled(false);


        animButton = AnimationUtils.loadAnimation(this, R.anim.btn_fade_out);


        imgProfileEffect = (ImageView) findViewById(R.id.img_profile_effect);


        waveDrawable = new WaveDrawable(Color.parseColor("#9B1609"), 500);
        imgProfileEffect.setBackgroundDrawable(waveDrawable);


        // Calls setBackgroundColor with ARGB-interpolated values, reversing forever until
        // HeaderUpdateHandler calls end().
        colorAnim = ObjectAnimator.ofInt(btnBoost, "backgroundColor", RED, BLUE);
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setRepeatCount(ValueAnimator.INFINITE);
        colorAnim.setRepeatMode(ValueAnimator.REVERSE);
        colorAnim.start();


        // Must follow the button being disabled above, otherwise the poller's loop exits before
        // its first tick.
        doSomeWork(0);

        // Starts a fresh scan on each resume; it resets the shared counters before it measures.
        ScanThread actThread = new ScanThread();
        actThread.start();

        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free external space in GiB (available blocks times block size divided by 2^30), only
        // logged.
        double gigaAvailable = (double) stat.getAvailableBlocks()
                * stat.getBlockSize() / 1073741824.0;

        Log.v("available", gigaAvailable + "");
        // These root-partition figures are replaced in the branch below when external storage is
        // mounted; otherwise nothing here reaches the gauge.
        StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long Block = statFs.getBlockSize();
        long Total = statFs.getBlockCount() * Block;
        long Available = statFs.getAvailableBlocks() * Block;


        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {

            statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            Block = statFs.getBlockSize();
            Total = statFs.getBlockCount() * Block;
            Available = statFs.getAvailableBlocks() * Block;


            double ocupie = Total - Available;
            // Occupied share in percent. Example: 64e9 bytes total with 16e9 available gives 75.
            double per = (100 * ocupie) / Total;


            totlaStoragePer = per;
            // Shows the storage percentage until the poller's first tick replaces it with the
            // combined value.
            mGaugeView1.setTargetValue((float) (per));
        }

        btnRam.setColorNormal(getResources().getColor(R.color.back_main_ram));
        btnRam.setColorPressed(getResources().getColor(R.color.back_ram_press));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_screen);
        // Runs before the views are looked up; the ad is loaded on a delayed handler post, so view
        // setup is not held up.
        showads();

        btnBoost = (Button) findViewById(R.id.btnBooster);

        btnCach = (FloatingActionButton) findViewById(R.id.btnCacheClean);
        btnRam = (FloatingActionButton) findViewById(R.id.btnRamClean);
        btnSetting = (Button) findViewById(R.id.btnSetting);

        progBar = (ProgressBar) findViewById(R.id.progressBar11);

        txtType = (TextView) findViewById(R.id.txtType);
        txtPer = (TextView) findViewById(R.id.txtPercentage);


        relMain = (RelativeLayout) findViewById(R.id.relMain);

        mGaugeView1 = (GaugeView) findViewById(R.id.gauge_view1);

        leyRam = (LinearLayout) findViewById(R.id.leyProcess);
        leyButtons = (RelativeLayout) findViewById(R.id.leyButtons);
        // Stays disabled until the first scan started from onResume finishes.
        btnBoost.setEnabled(false);

        btnBoost.setText("Counting...");
        //////////////////add shortcut once//////////////////
        sh = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sha = PreferenceManager.getDefaultSharedPreferences(this);
        // The "Shortcut" preference makes the home-screen shortcut be added only on first launch.
        if (!sha.getBoolean("Shortcut", false)) {
            Log.v("adding", "shortcut");
            addShortcut();
            sh.putBoolean("Shortcut", true);
            sh.commit();
        }
        // Builds a new popup on each tap, so its check marks come only from the code below, not
        // from earlier popups.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // creating popup menu
                PopupMenu popup = new PopupMenu(BaseActivity.this, btnSetting);

                // Inflating popup menu from poupup_menu.xml file
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items are matched by their displayed title, so the strings here must
                        // stay identical to the titles in poupup_menu.
                        if (item.getTitle().toString().equals("By Usage")) {
                            Intent intent = new Intent(BaseActivity.this, ByStorage.class);
                            // Reuses an existing ByStorage instance in this task's stack, clearing
                            // any activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (item.getTitle().toString().equals("Battery Usage")) {
                            Intent intentBatteryUsage = new Intent(
                                    android.content.Intent.ACTION_POWER_USAGE_SUMMARY);
                            startActivity(intentBatteryUsage);
                        } else if (item.getTitle().toString().equals("Data Usage")) {
                            Intent intent = new Intent();
                            // Opens the system settings app's data-usage screen by explicit
                            // component; if no such activity exists, startActivity throws.
                            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                            intent.setComponent(cn);
                            startActivity(intent);

                        } else if (item.getTitle().toString().equals("Manage Apps")) {


                            Intent intentSettings = new Intent();
                            intentSettings.setAction(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intentSettings);

                        } else if (item.getTitle().toString().equals("Add Shortcut")) {

                            addShortcut();
                            // Stores the flag so the first-launch check in onCreate will not add
                            // the shortcut again.
                            sh.putBoolean("Shortcut", true);
                            sh.commit();

                        } else if (item.getTitle().toString().equals("Shake Clean")) {
                            Log.v("check", item.isChecked() + "");
                            // Toggles the item's check mark and the global shake flag in step, so
                            // both show the same state.
                            if (item.isChecked()) {
                                item.setChecked(false);

                                ShakeService.isShakeGlobal = false;
                            } else {
                                item.setChecked(true);
                                ShakeService.isShakeGlobal = true;
                            }

                        } else if (item.getTitle().toString().equals("More Apps")) {
                            Log.v("check", item.isChecked() + "");
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));

                        } else if (item.getTitle().toString().equals("Rate Us")) {
                            final String appName = getString(R.string.package_name);
                            // Builds the store listing URL from the package name held in
                            // resources.
                            String url = "https://play.google.com/store/apps/details?id=" + appName;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }

                        return true;
                    }
                });

                popup.show();
                // Marks item index 5 from the global flag, so the Shake Clean entry must stay at
                // position 5 in the menu.
                if (ShakeService.isShakeGlobal) {
                    popup.getMenu().getItem(5).setChecked(true);
                } else {
                    popup.getMenu().getItem(5).setChecked(false);
                }

            }
        });
        btnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling and relabelling the button blocks a second tap until the rescan that
                // follows the task enables it again.
                btnBoost.setEnabled(false);
                btnBoost.setText("Counting...");

                new clearCachTask().execute();
            }
        });


        //////////////////Cache clean///////////////////
        btnCach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, CacheActivity.class));

            }
        });

        btnRam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(BaseActivity.this, RamActivity.class));

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Once the user has chosen Rate, back always just closes the screen.
        boolean isReviewed = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("isReviewed", false);

        // Generalconstants.isShown is set by showReviewDialog, so after the dialog has appeared
        // once, later back presses close the screen directly.
        if (isReviewed || Generalconstants.isShown) {
            finish();
            overridePendingTransition(R.anim.nothing, R.anim.anim_activity_top);
        } else {
            Handler h = new Handler();
            // Shows the review dialog after a 200 ms delay instead of finishing.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showReviewDialog();
                }
            }, 200);
        }
    }


    /**
     * Only logs completion; nothing waits on this callback.
     */
    private class CachePackageDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName,
                                      final boolean succeeded) {
            Log.v("cache", "clear proces");
        }
    }

    /**
     * Functionality to clear all the cache data including other app's data from the device
     */
    private final void clearCache() {
        // Reuses one observer instance across boosts.
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }

        PackageManager mPM = getPackageManager();
        // Parameter types of freeStorageAndNotify, looked up by reflection because the method is
        // not in the public PackageManager API.
        final Class[] classes = {long.class, IPackageDataObserver.class};
        // Asking to free the maximum amount makes the system drop all app caches
        Long maxBytes = Long.MAX_VALUE;
        try {
            // getMethod searches the runtime PackageManager class; if the method is absent,
            // NoSuchMethodException is caught and logged and no cache is freed.
            Method freeStorageMethod = mPM.getClass().getMethod("freeStorageAndNotify",
                    classes);
            try {
                // Reflection unboxes the Long into the long parameter; errors from the call itself
                // are caught and logged.
                freeStorageMethod.invoke(mPM, maxBytes, mClearCacheObserver);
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
    }

    private void addShortcut() {
        //Adding shortcut for WidgetActivity
        //on Home screen
        Intent shortcutIntent = new Intent(getApplicationContext(),
                WidgetActivity.class);

        // ACTION_MAIN lets the launcher start WidgetActivity from the shortcut.
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Boost");

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(
                        getApplicationContext(), R.drawable.rocket));

        addIntent.putExtra("duplicate", false);  //may it's already there so don't duplicate
        addIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(addIntent);
    }


    /**
     * Shows an interstitial ad on every other call, toggled through the "isTurn" preference
     */
    void showads() {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        // Skips ads on devices whose brand is "generic", as emulators commonly report.
        if (sh.getBoolean("isTurn", false) && !Build.BRAND.equalsIgnoreCase("generic")) {

            adRequest = new AdRequest.Builder()
                    .build();


            // Defers creating and loading the interstitial by 300 ms after onCreate.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitial = new InterstitialAd(BaseActivity.this);
                    interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                    interstitial.loadAd(adRequest);


                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Shows the ad as soon as it loads; load failures are silently
                            // ignored.
                            interstitial.show();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                        }
                    });
                }
            }, 300);
        }
        SharedPreferences.Editor sha = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Flips the stored flag. The read above defaults to false and this one to true, so with no
        // stored value the first launch shows no ad and stores false. The second launch then shows
        // none and stores true, the third shows an ad and stores false, and so on.
        sha.putBoolean("isTurn", !sh.getBoolean("isTurn", true));
        sha.commit();

    }


    /**
     * Editor and preferences created in onCreate; showads declares locals with the same names that
     * hide these fields.
     */
    SharedPreferences.Editor sh;
    SharedPreferences sha;

    /**
     * Measures memory of other apps' processes in the background, posting to HeaderUpdateHandler
     * after each measured process so the UI shows progress and, at the end, the total.
     */
    private class ScanThread extends Thread {
        @Override
        public void run() {
            try {
                pkgSize = 0;
                pkgCounter = 0;
                totalCacheGet = 0;
                total = 0;
                packageManager = getPackageManager();
                // Keyed by pid, so several services in one process count once and pids are visited
                // in ascending order.
                Map<Integer, String> pidMap = new TreeMap<Integer, String>();
                packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                ActivityManager activityManager = (ActivityManager) BaseActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
                // Integer.MAX_VALUE as the limit asks for every running service.
                for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                    // Leaves out this app's own process.
                    if (runningServiceInfo.pid != android.os.Process.myPid()) {
                        pidMap.put(runningServiceInfo.pid, runningServiceInfo.process);
                    }
                }

                pkgSize = pidMap.size();
                // With no other process to measure, one message shows the empty result at once.
                if (pkgSize == 0) {
                    // Makes pkgCounter differ from totalCacheGet (0), so the handler's first check
                    // passes and, with pkgSize equal to totalCacheGet, it runs the completion
                    // branch.
                    pkgCounter = -1;
                    HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());
                }
                Collection<Integer> keys = pidMap.keySet();
                for (int key : keys) {
                    // One pid per query, so each call returns one MemoryInfo for that process.
                    int pids[] = new int[1];
                    pids[0] = key;
                    android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);

                    for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray) {
                        // Processes reporting zero PSS add nothing to the total.
                        if (pidMemoryInfo.getTotalPss() != 0) {
                            try {

                                // Only count processes that belong to an installed package
                                packageManager.getApplicationIcon(pidMap.get(pids[0]));
                                // PSS is in kB and is summed into the static total, which the
                                // handler converts to bytes.
                                total = total + pidMemoryInfo.getTotalPss();
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }


                        // Counted whether or not memory was added, so totalCacheGet still reaches
                        // pkgSize when every process has been visited.
                        totalCacheGet = totalCacheGet + 1;
                        try {
                            // Shows the app label when the process name is an installed package,
                            // else the raw process name.
                            processName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(pidMap.get(pids[0]), 0)).toString();
                        } catch (Exception e) {
                            processName = pidMap.get(pids[0]);

                        }
                        if (activityPause) {
                            // Marking the scan complete stops the poller's updates; no handler
                            // message follows the break.
                            totalCacheGet = pkgSize;
                            break;
                        }


                        // The handler runs later on the main thread and reads whatever the shared
                        // fields hold then, so it may skip intermediate counts.
                        HeaderUpdateHandler.sendMessage(HeaderUpdateHandler.obtainMessage());


                    }
                    // Also leaves the outer pid loop when the activity has paused.
                    if (activityPause) {
                        totalCacheGet = pkgSize;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Total RAM in bytes, set in onResume.
     */
    double totalMem;

    /**
     * Returns only the first line of /proc/meminfo, the MemTotal line, or null if the read fails;
     * the file is closed in every case.
     */
    public static String getTotalRAM() {

        RandomAccessFile reader = null;
        String load = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return load;
    }

    final int CONTEXT_MENU_VIEW = 2;
    final int CONTEXT_STORAGE = 1;
    final int CONTEXT_MENU_EDIT = 3;
    final int CONTEXT_MENU_ARCHIVE = 4;
    /**
     * Scan state: pkgSize is the number of pids to visit, totalCacheGet how many were visited,
     * pkgCounter the count last shown by the handler.
     */
    int pkgSize = 0;
    int pkgCounter = 0;
    int totalCacheGet = 0;
    /**
     * Static, so the PSS sum and last process name are shared by every instance of this activity.
     */
    static long total = 0;
    static String processName = "";

    /**
     * Runs on the main thread and acts only when the visit count has changed since the last
     * message it handled.
     */
    Handler HeaderUpdateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if (pkgCounter != totalCacheGet) {
                    pkgCounter = totalCacheGet;


                    // Converts the kB sum to bytes; dividing by 100 below matches progBar's max
                    // scale.
                    double tsize = total * 1024;

                    mProgressStatus =(int)(tsize / 100);
                    txtType.setText(processName);
                    if (pkgSize == totalCacheGet) {
                        Log.v("animation", "stop");

                        // Formats with 1024 steps: 1,500,000 kB is 1,536,000,000 bytes, which
                        // becomes 1,500,000 KB, then 1464.84 MB, then "1.43 GB".
                        if (tsize <= 1024) {
                            txtType.setText(String.format("%.2f Byte", tsize));
                        } else if (tsize > 1024) {
                            tsize = tsize / 1024;
                            if (tsize <= 1024) {


                                txtType.setText(String.format("%.2f KB", tsize));
                            } else if (tsize > 1024) {
                                tsize = tsize / 1024;
                                if (tsize <= 1024) {
                                    txtType.setText(String.format("%.2f MB", tsize));
                                } else if (tsize > 1024) {
                                    tsize = tsize / 1024;
                                    txtType.setText(String.format("%.2f GB", tsize));
                                }
                            }

                        }


                        btnBoost.setEnabled(true);
                        btnBoost.setText("BOOST");

                        // Final gauge value is 100 minus the average of the last RAM percentage
                        // and the storage percentage.
                        mGaugeView1.setTargetValue((float) (100f - ((totalRamPer + totlaStoragePer) / 2)));

                        imgProfileEffect.setBackgroundDrawable(null);

                        // end() jumps the color animator to its final value and stops the repeats;
                        // the background resource set below then replaces the color.
                        colorAnim.end();

                        btnBoost.setBackgroundResource(R.xml.txt_click_effect);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Performs a boost: animates the gauge on the UI, kills other processes and frees caches in
     * the background, then remeasures through onResume.
     */
    class clearCachTask extends AsyncTask<Void, Integer, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Must be 1 before the thread starts, or doSomeWorkProg's loop would not run.
            progCount = 1;
            doSomeWorkProg(0);


            packageManager = getPackageManager();


            // Refreshes the installed package list that doInBackground matches process names
            // against.
            packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Up to API 16 the platform's running-process list is used; newer versions get
                // processes from ProcessManager.getRunningApps.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {

                    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> runAppList = activityManager.getRunningAppProcesses();
                    final int listsize = runAppList.size();
                    count = 0;

                    if (runAppList != null) {
                        for (int index = 0; index < listsize; index++) {
                            // Never targets this app's own process; for each other process both a
                            // kill by pid and a background kill by process name are issued.
                            if (runAppList.get(index).pid != android.os.Process.myPid()) {
                                android.os.Process.killProcess(runAppList.get(index).pid);
                                activityManager.killBackgroundProcesses(runAppList.get(index).processName);
                                Log.v("process name", runAppList.get(index).processName + "  " + runAppList.get(index).uid);

                                count++;
                            }
                        }
                    }

                } else {

                    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    final List<ProcessManager.Process> processes = ProcessManager.getRunningApps();

                    for (ProcessManager.Process process : processes) {

                        if (process.pid != android.os.Process.myPid()) {
                            // Kills a process only when its name equals an installed package name,
                            // adding one to count per match.
                            for (ApplicationInfo packageInfo : packages) {
                                if (process.name.equals(packageInfo.packageName)) {
                                    android.os.Process.killProcess(process.pid);

                                    activityManager.killBackgroundProcesses(process.name);
                                    Log.v("process name", process.name + "  " + process.uid);

                                    count++;
                                }
                            }
                        }
                    }
                }

                // Runs after the kills in both branches; any exception here or above is logged by
                // message and the task still reaches onPostExecute.
                clearCache();
            } catch (Exception e) {
                Log.v("Warning : ", e.getMessage() + "");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Stops the gauge animation loop after its current 500 ms sleep.
            progCount = 0;

            Animation animTranslate = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.fade_in);
            animTranslate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // Calls onResume directly to repeat the whole measurement: progress reset, service
            // bind, animations, poller and a new ScanThread.
            onResume();


        }

    }

    private void showReviewDialog() {
        // Set before showing, so the next back press finishes instead of asking again.
        Generalconstants.isShown = true;
        AlertDialog.Builder alert = new AlertDialog.Builder(BaseActivity.this);
        alert.setTitle("Rate Us");
        alert.setMessage("If you like this Application, Please take a moment to rate the app. Thank you for your support!!!");
        alert.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                final String appName = getString(R.string.package_name);
                String url = "https://play.google.com/store/apps/details?id=" + appName;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                SharedPreferences.Editor sh = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).edit();
                // A stored isReviewed makes every later back press close the screen without the
                // dialog.
                sh.putBoolean("isReviewed", true);
                sh.putInt("boostCount", 1);
                sh.commit();
            }
        });
        alert.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Later closes the screen without saving anything; only the isShown flag stops the
                // dialog from coming back.
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.anim_activity_top);
            }
        });

        alert.show();
    }


}
