/*
 * Drives each of the app's screens under Robolectric as a user would and checks what it shows,
 * starts or kills. Phone.boot fakes running services with their PSS, stats installs packages whose
 * size query answers with given bytes, and child starts real Linux processes named like apps, so
 * code that reads /proc finds them. The main looper is paused: idleFor moves its clock, and
 * Phone.idleUntil also sleeps in real time so the app's own threads can finish. Static flags are
 * reset before each test and child processes destroyed after it, and RulesTest reuses these
 * helpers and hooks.
 */
package com.pribezo.icleaner.memory.booster;

import static android.os.Looper.getMainLooper;
import static com.pribezo.icleaner.memory.booster.Phone.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** One test for each of the app's jobs, through its screens as a user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPssActivityManager.class)
public class JobsTest {

	/**
	 * Sizes given to stats are in bytes, so 3 * MB / 2 = 1,572,864 bytes shows as "1.50 MB".
	 */
	static final long MB = 1024 * 1024;
	/**
	 * Static, so processes started through RulesTest's calls to child are destroyed by the same
	 * hook, which RulesTest runs through its JobsTest instance.
	 */
	static final List<java.lang.Process> CHILDREN = new ArrayList<java.lang.Process>();

	/**
	 * These flags live in static fields, so without this a value set by one test, such as Shake
	 * Clean turned on, would carry into the next test in the same JVM.
	 */
	@Before
	public void clearStatics() {
		Generalconstants.isShown = false;
		ShakeService.isShakeGlobal = false;
		ShakeService.isShake = false;
	}

	@After
	public void endChildren() {
		// Each child is a sleep 30; left running, it would still be in /proc when a later test
		// scans it and would be counted among the processes cleaned.
		for (java.lang.Process child : CHILDREN) {
			child.destroy();
		}
		// Cleared so the next test destroys only its own children.
		CHILDREN.clear();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a process named like an app, as `exec -a NAME` shows it in /proc, and gives its pid. */
	static int child(String name) throws Exception {
		// exec keeps bash's pid but gives the process the argv[0] NAME, so /proc/pid/cmdline reads
		// NAME then a NUL, the first word ProcessManager takes as the name.
		java.lang.Process child = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 30").start();
		CHILDREN.add(child);
		// Polls at most 100 times 20 ms, about 2 s, since until exec runs cmdline still shows
		// bash; after that it returns the pid even if the name never appeared.
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(Paths.get("/proc/" + child.pid() + "/cmdline")))
				.startsWith(name + "\0"); i++) {
			Thread.sleep(20);
		}
		return (int) child.pid();
	}

	/** Starts a process of the installed app com.example.app and gives its pid. */
	static int runningApp() throws Exception {
		int pid = child("com.example.app");
		// Flags 0 make it a user app; RulesTest shows that an app with FLAG_SYSTEM is left alone.
		Phone.install("com.example.app", 0);
		return pid;
	}

	/** Installs an app whose size query answers with these sizes. */
	static void stats(String packageName, int flags, long code, long cache, long data) throws Exception {
		PackageManager pm = app().getPackageManager();
		// The app under test is installed already, so its own PackageInfo is reused; any other
		// package is installed here with an icon.
		PackageInfo info = packageName.equals(app().getPackageName()) ? pm.getPackageInfo(packageName, 0)
				: Phone.install(packageName, flags);
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = code;
		stats.cacheSize = cache;
		stats.dataSize = data;
		// Pairing the info with stats is what makes the size query for this package answer with
		// these numbers.
		shadowOf(pm).addPackage(info, stats);
	}

	static void idleFor(long millis) {
		// Moves the paused main looper's clock and runs the tasks that fall due; it does not wait
		// for other threads, which Phone.idleUntil does.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static void touch(View view, int action, float x, float y) {
		// Down and event times are both 0; a test that needs a held press sleeps in real time
		// between events instead.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A tap: ACTION_DOWN then ACTION_UP at once. */
	static void tap(View view) {
		// With no pause between the two events the press counts as a click and not as a drag,
		// which in RulesTest needs a hold past 200 ms.
		touch(view, MotionEvent.ACTION_DOWN, 0, 0);
		touch(view, MotionEvent.ACTION_UP, 0, 0);
	}

	/** Opens the popup menu of the button and picks the item with that title. */
	static MenuItem pick(Button button, String title) {
		button.performClick();
		// The button's click opens its popup, which the shadow keeps as the latest one.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			MenuItem item = popup.getMenu().getItem(i);
			if (item.getTitle().toString().equals(title)) {
				// The listener the screen set is called directly, as a tap on the item would call
				// it; the item is returned so a caller can read a checkable item's new state.
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
				return item;
			}
		}
		// Fails the test when no item has that exact title.
		throw new AssertionError("no menu item " + title);
	}

	/** The names of a list's rows, top to bottom. */
	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with no recycled view, so the names follow the adapter's
			// current order, as after a sort.
			names.add(text(list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)));
		}
		return names;
	}

	/** One accelerometer reading with its own timestamp. */
	static void sense(long nanos, float x, float y, float z) {
		SensorManager sensors = app().getSystemService(SensorManager.class);
		// ShakeEventListener times gaps by event.timestamp, so a test picks the times freely and
		// never has to sleep.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).setTimestamp(nanos).build());
	}

	/** A shake: three readings of 3 g, 100 ms apart. */
	static void shake(long startNanos) {
		for (int i = 0; i < 3; i++) {
			// Each reading is 3 g, and 3 is at least 2.5; the gaps of 100 ms are under 500 ms, so
			// the third reading in a row reaches the count of 3 and fires onShake.
			sense(startNanos + i * 100000000L, 3 * SensorManager.GRAVITY_EARTH, 0, 0);
		}
	}

	static ShakeService startShakeService() {
		// An accelerometer is added before the service is set up, so one exists when the service
		// looks for it.
		shadowOf(app().getSystemService(SensorManager.class))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return Robolectric.setupService(ShakeService.class);
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, so the field must be declared
		// there and not in a superclass.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void splashOpensTheDashboardAfterTwoAndAHalfSeconds() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		// 2400 ms starts nothing and 100 ms more, 2500 in all, starts the dashboard, which pins
		// the delay from both sides.
		idleFor(2400);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idleFor(100);
		assertEquals(BaseActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void dashboardShowsTheRunningAppsMemoryAndEnablesBoost() throws Exception {
		// Boot's three apps use 100 + 200 + 50 = 350 MB of PSS, the figure shown.
		Phone.boot(Phone.APPS);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100 blocks with 25 free and 25 available: 75 of 100 are used, 75 %.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 25, 25);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		Phone.idleUntilScanned(dashboard);
		assertEquals("350.00 MB", text(dashboard.txtType));
		assertEquals("BOOST", text(dashboard.btnBoost));
		assertTrue(dashboard.btnBoost.isEnabled());
		// the bar counts /proc/meminfo's total in units of 100 bytes; storage is 75 % used
		long memTotalKb = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", ""));
		// The host's first /proc/meminfo line, MemTotal in kB, has its non-digits stripped; for
		// example 8,000,000 kB is 8,192,000,000 bytes, a maximum of 81,920,000.
		assertEquals((int) (memTotalKb * 1024 / 100), dashboard.progBar.getMax());
		assertEquals(75.0, dashboard.totlaStoragePer, 0);
	}

	@Test
	public void boostKillsTheInstalledAppsProcessesThenMeasuresAgain() throws Exception {
		// The process is started before boot, and its pid is not among boot's services, so the
		// kill checked below is of the /proc child.
		int pid = runningApp();
		Phone.boot(Phone.APPS);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		Phone.idleUntilScanned(dashboard);
		dashboard.btnBoost.performClick();
		// The button reads Counting... while the boost runs; the next line waits for the new
		// measurement.
		assertEquals("Counting...", text(dashboard.btnBoost));
		Phone.idleUntilScanned(dashboard);
		assertTrue(ShadowProcess.wasKilled(pid));
		// ShadowProcess records the kill without ending anything and boot's PSS table is
		// unchanged, so the second measurement still gives 350 MB.
		assertEquals("350.00 MB", text(dashboard.txtType));
	}

	@Test
	public void menuItemsDoWhatTheirTitlesSay() {
		Phone.boot(Phone.APPS);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		Button menu = dashboard.btnSetting;
		pick(menu, "By Usage");
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(ByStorage.class.getName(), started.getComponent().getClassName());
		// getFlags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any extra flag fails here.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
		pick(menu, "Battery Usage");
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(dashboard).getNextStartedActivity().getAction());
		pick(menu, "Data Usage");
		assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
				shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		pick(menu, "Manage Apps");
		assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());
		// Drops earlier broadcasts, the first launch's shortcut among them, so index 0 below is
		// the one this pick sent.
		shadowOf(app()).clearBroadcastIntents();
		pick(menu, "Add Shortcut");
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shadowOf(app()).getBroadcastIntents().get(0).getAction());
		// Each pick flips the item and ShakeService.isShakeGlobal together: on after the first,
		// off after the second.
		assertTrue(pick(menu, "Shake Clean").isChecked());
		assertTrue(ShakeService.isShakeGlobal);
		assertFalse(pick(menu, "Shake Clean").isChecked());
		assertFalse(ShakeService.isShakeGlobal);
		pick(menu, "More Apps");
		// Only the prefix is checked, leaving the developer id open.
		assertTrue(shadowOf(dashboard).getNextStartedActivity().getDataString()
				.startsWith("https://play.google.com/store/apps/developer?id="));
		pick(menu, "Rate Us");
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app().getPackageName()),
				shadowOf(dashboard).getNextStartedActivity().getData());
	}

	@Test
	public void firstLaunchAddsTheBoostShortcut() {
		Phone.boot(Phone.APPS);
		Robolectric.setupActivity(BaseActivity.class);
		// On a fresh app the first broadcast of the first launch is the shortcut.
		Intent add = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals("Boost", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent shortcut = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WidgetActivity.class.getName(), shortcut.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
		Intent.ShortcutIconResource icon = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is compared by resource name, which is how a ShortcutIconResource holds it.
		assertEquals(app().getResources().getResourceName(R.drawable.rocket), icon.resourceName);
	}

	@Test
	public void backAsksForARatingAndOnceRatedClosesAtOnce() {
		Phone.boot(Phone.APPS);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		dashboard.onBackPressed();
		// Work the back press posted runs before the dialog is looked for.
		idleFor(200);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted: the store intent and the stored flag.
		shadowOf(getMainLooper()).idle();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + app().getPackageName()),
				shadowOf(dashboard).getNextStartedActivity().getData());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("isReviewed", false));
		// as after a restart: only the stored rating is left
		Generalconstants.isShown = false;
		// With isShown reset but isReviewed stored, back finishes at once and shows no dialog.
		BaseActivity again = Robolectric.setupActivity(BaseActivity.class);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void anInterstitialIsLoadedOnEveryOtherLaunchAfterTheFirstTwo() throws Exception {
		Phone.boot(Phone.APPS);
		boolean[] loaded = new boolean[4];
		// The four launches share one app's preferences, so what one launch stores is seen by the
		// next; a non-null private interstitial means an ad was loaded.
		for (int i = 0; i < loaded.length; i++) {
			BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
			idleFor(300);
			loaded[i] = field(dashboard, "interstitial") != null;
		}
		// Only the third launch loads: false, false, true, false.
		assertArrayEquals(new boolean[] { false, false, true, false }, loaded);
	}

	@Test
	public void cacheCleanerListsCachesAndATapCleansThemAndOpensTheResult() throws Exception {
		// The app's own package gets all-zero sizes, so its size query answers and it adds nothing
		// to the totals.
		stats(app().getPackageName(), 0, 0, 0, 0);
		// Cache 3 * MB / 2 is 1.50 MB; the 4096 bytes of code are not part of the cache total.
		stats("com.example.mail", 0, 4096, 3 * MB / 2, 0);
		CacheActivity cache = Robolectric.setupActivity(CacheActivity.class);
		// The scan runs off the main thread, and the button is enabled once it ends.
		idleUntil(() -> cache.btnClear.isEnabled());
		assertEquals("1.50 MB", text(cache.txtTotalCache));
		assertEquals(1, cache.lstFriends.getAdapter().getCount());
		View row = cache.lstFriends.getAdapter().getView(0, null, cache.lstFriends);
		assertEquals("1.50 MB", text(row.findViewById(R.id.txtSize)));
		// The clean is started through touch events, the same path on which RulesTest tells a tap
		// from a drag.
		tap(cache.btnClear);
		idleUntil(cache::isFinishing);
		// The result screen gets the type and the freed size as text.
		Intent result = shadowOf(cache).getNextStartedActivity();
		assertEquals(CleanedCacheDisplay.class.getName(), result.getComponent().getClassName());
		assertEquals("CACHE", result.getStringExtra("cleanType"));
		assertEquals("1.50 MB", result.getStringExtra("clean"));
	}

	@Test
	public void ramCleanerListsProcessesAndATapKillsThemAndOpensTheResult() throws Exception {
		int pid = runningApp();
		Phone.boot(Phone.APPS);
		RamActivity ram = Robolectric.setupActivity(RamActivity.class);
		idleUntil(() -> ram.btnClear.isEnabled());
		assertEquals("350.00 MB", text(ram.txtTotalCache));
		// Three rows, and the first shows 100 MB, mail's PSS and the first entry of APPS.
		assertEquals(3, ram.lstFriends.getAdapter().getCount());
		View row = ram.lstFriends.getAdapter().getView(0, null, ram.lstFriends);
		assertEquals("100.00 MB", text(row.findViewById(R.id.txtSize)));
		// The first row starts ticked.
		assertEquals(R.drawable.checked,
				shadowOf(row.findViewById(R.id.row_check).getBackground()).getCreatedFromResId());
		tap(ram.btnClear);
		idleUntil(ram::isFinishing);
		assertTrue(ShadowProcess.wasKilled(pid));
		Intent result = shadowOf(ram).getNextStartedActivity();
		assertEquals(CleanedCacheDisplay.class.getName(), result.getComponent().getClassName());
		assertEquals("RAM", result.getStringExtra("cleanType"));
		// total is in kB: 350 * 1024 = 358,400, the PSS summed before the clean.
		assertEquals(350 * 1024, result.getLongExtra("total", 0));
	}

	/** The result screen as RamActivity opens it, with the PSS (kB) measured before the clean. */
	static CleanedCacheDisplay ramResult(long totalKb) throws InterruptedException {
		// Opens the result screen directly with the extras RamActivity sends; the screen measures
		// again off the main thread, hence the wait for text.
		Intent intent = new Intent(app(), CleanedCacheDisplay.class).putExtra("cleanType", "RAM").putExtra("total", totalKb);
		CleanedCacheDisplay result = Robolectric.buildActivity(CleanedCacheDisplay.class, intent).setup().get();
		idleUntil(() -> text(result.txtSize).length() > 0);
		return result;
	}

	@Test
	public void ramResultShowsWhatTheCleanFreedAndBackClosesIt() throws Exception {
		Phone.boot(new Object[][] { { "com.example.mail", 1001, 100 * 1024 }, { "com.example.music", 1002, 150 * 1024 },
				{ "com.example.maps", 1003, 50 * 1024 } });
		// Before the clean 350 MB, after it 100 + 150 + 50 = 300 MB, so 50 MB freed.
		CleanedCacheDisplay result = ramResult(350 * 1024);
		assertEquals("50.00 MB", text(result.txtSize));
		// Gives the screen's bounce time to end, since until then back is ignored.
		idleFor(800);
		result.btnBack.performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void storageListsEachAppsSizesSortsThemAndOpensAnAppsDetails() throws Exception {
		stats(app().getPackageName(), 0, 0, 0, 0);
		stats("com.example.a", 0, 3 * MB, 3 * MB / 2, 0);
		stats("com.example.b", 0, MB, 0, 3 * MB / 2);
		ByStorage storage = Robolectric.setupActivity(ByStorage.class);
		ListView list = storage.findViewById(R.id.lstFriends);
		idleUntil(() -> list.getAdapter() != null);
		// Code 3 + 1 = 4 MB, cache 1.5 MB, data 1.5 MB: 7 MB in all.
		assertEquals("7.00 MB", text(storage.txtTotal));
		assertEquals("App : 4.00 MB", text(storage.txtTotalApp));
		assertEquals("Cache : 1.50 MB", text(storage.txtTotalCache));
		assertEquals("Data : 1.50 MB", text(storage.txtTotalData));
		assertEquals(List.of("com.example.a", "com.example.b"), rows(list));
		pick(storage.btnSetting, "Data");
		// Sorted by data, b's 1.5 MB comes before a's 0.
		assertEquals(List.of("com.example.b", "com.example.a"), rows(list));
		// After the sort row 0 is b, whose details page opens by a package: URI.
		list.getAdapter().getView(0, null, list).performClick();
		Intent details = shadowOf(storage).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals(Uri.parse("package:com.example.b"), details.getData());
	}

	@Test
	public void shortcutBoostKillsAppsAndToastsTheCount() throws Exception {
		int pid = runningApp();
		// No boot here, so the one installed app with a running process is the /proc child.
		WidgetActivity widget = Robolectric.setupActivity(WidgetActivity.class);
		idleUntil(widget::isFinishing);
		assertTrue(ShadowProcess.wasKilled(pid));
		// The exact text, which differs from the shake's toast by a space after the colon.
		assertEquals("iCleaner :1 Process cleaned", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aShakeWithShakeCleanOnVibratesKillsAppsAndToasts() throws Exception {
		int pid = runningApp();
		startShakeService();
		// Shake Clean is turned on after the service starts; shake(0) is delivered at once and
		// vibrates for 150 ms before the clean's toast.
		ShakeService.isShakeGlobal = true;
		shake(0);
		assertEquals(150, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());
		// The clean runs on another thread, so the toast is waited for.
		idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("iCleaner : 1 Process cleaned", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(pid));
	}

	@Test
	public void crashHandlerLogsTheMessageAndEndsTheProcess() throws Exception {
		stats(app().getPackageName(), 0, 0, 0, 0);
		CacheActivity cache = Robolectric.setupActivity(CacheActivity.class);
		idleUntil(() -> cache.btnClear.isEnabled());
		// Calls whatever default handler is set once the cache screen is up, directly, instead of
		// crashing a thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertEquals("boom", ShadowLog.getLogsForTag("error:MainActivity").get(0).msg);
		// The handler's kill of its own pid is only recorded by ShadowProcess, so the test JVM
		// goes on.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
