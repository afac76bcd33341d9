/*
 * Checks the rules under the jobs in JobsTest: which processes and packages count, how the clean
 * button tells a tap from a drag, what happens only once, when a shake fires and how long it
 * waits, and what the measurements give on empty or negative input. It reuses JobsTest's static
 * helpers, and a JobsTest instance for the reset and cleanup hooks, so both classes start each
 * test from the same state.
 */
package com.pribezo.icleaner.memory.booster;

import static android.os.Looper.getMainLooper;
import static com.pribezo.icleaner.memory.booster.JobsTest.MB;
import static com.pribezo.icleaner.memory.booster.JobsTest.app;
import static com.pribezo.icleaner.memory.booster.JobsTest.child;
import static com.pribezo.icleaner.memory.booster.JobsTest.idleFor;
import static com.pribezo.icleaner.memory.booster.JobsTest.pick;
import static com.pribezo.icleaner.memory.booster.JobsTest.ramResult;
import static com.pribezo.icleaner.memory.booster.JobsTest.rows;
import static com.pribezo.icleaner.memory.booster.JobsTest.sense;
import static com.pribezo.icleaner.memory.booster.JobsTest.shake;
import static com.pribezo.icleaner.memory.booster.JobsTest.startShakeService;
import static com.pribezo.icleaner.memory.booster.JobsTest.stats;
import static com.pribezo.icleaner.memory.booster.JobsTest.tap;
import static com.pribezo.icleaner.memory.booster.JobsTest.text;
import static com.pribezo.icleaner.memory.booster.JobsTest.touch;
import static com.pribezo.icleaner.memory.booster.Phone.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.codeandmagic.android.gauge.GaugeView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules the jobs rest on, and their edge and error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPssActivityManager.class)
public class RulesTest {

	private final JobsTest jobs = new JobsTest();

	@Before
	public void clearStatics() {
		jobs.clearStatics();
	}

	@After
	public void endChildren() {
		jobs.endChildren();
	}

	@Test
	public void shortcutBoostAndShakeLeaveSystemAppsAndTheirOwnProcessAlone() throws Exception {
		// Three real processes: a user app, a system app, and one that is made the app's own pid
		// below.
		int user = child("com.example.app");
		int system = child("com.example.system");
		int own = child("com.example.own");
		Phone.install("com.example.app", 0);
		Phone.install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
		Phone.install("com.example.own", 0);
		// myPid now gives own's pid, so a clean takes that process for the app itself.
		ShadowProcess.setPid(own);
		WidgetActivity widget = Robolectric.setupActivity(WidgetActivity.class);
		idleUntil(widget::isFinishing);
		// Of the three, only the user app counts, so 1.
		assertEquals("iCleaner :1 Process cleaned", ShadowToast.getTextOfLatestToast());
		// Forgets the widget's kills, so the checks below see only the shake's.
		ShadowProcess.clearKilledProcesses();
		startShakeService();
		ShakeService.isShakeGlobal = true;
		ShakeService.isShake = false;
		shake(0);
		// The shake's toast is the second one shown.
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("iCleaner : 1 Process cleaned", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(user));
		assertFalse(ShadowProcess.wasKilled(system));
		assertFalse(ShadowProcess.wasKilled(own));
	}

	@Test
	public void dashboardCountsOnlyInstalledAppsAndNotItself() throws Exception {
		Phone.boot(Phone.APPS);
		ActivityManager am = app().getSystemService(ActivityManager.class);
		// Copies boot's three services and adds gone, which is not installed, and itself, under
		// mail's name but with the app's own pid.
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>(
				am.getRunningServices(Integer.MAX_VALUE));
		ActivityManager.RunningServiceInfo gone = new ActivityManager.RunningServiceInfo();
		gone.pid = 1004;
		gone.process = "com.example.gone";
		gone.service = new ComponentName(gone.process, gone.process + ".Service");
		ActivityManager.RunningServiceInfo itself = new ActivityManager.RunningServiceInfo();
		itself.pid = android.os.Process.myPid();
		itself.process = "com.example.mail";
		itself.service = new ComponentName(itself.process, itself.process + ".Other");
		services.add(gone);
		services.add(itself);
		shadowOf(am).setServices(services);
		// Large PSS values make either one visible if counted: 350 + 500 or 350 + 400 instead of
		// 350.
		ShadowPssActivityManager.PSS.put(gone.pid, 500 * 1024);
		ShadowPssActivityManager.PSS.put(itself.pid, 400 * 1024);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		Phone.idleUntilScanned(dashboard);
		assertEquals("350.00 MB", text(dashboard.txtType));
	}

	@Test
	@Config(shadows = ShadowRefusingPackageManager.class)
	public void zeroSizedAndRefusedPackagesAreLeftOutAndARefusedCleanFreesNothing() throws Exception {
		// a has 1.5 MB of cache, b has none, and refused is installed with no stats at all.
		stats(app().getPackageName(), 0, 0, 0, 0);
		stats("com.example.a", 0, MB, 3 * MB / 2, 0);
		stats("com.example.b", 0, 0, 0, 2 * MB);
		Phone.install("com.example.refused", 0);
		CacheActivity cache = Robolectric.setupActivity(CacheActivity.class);
		idleUntil(() -> cache.btnClear.isEnabled());
		// Only a's cache counts; b, with zero cache, and refused get no row.
		assertEquals("1.50 MB", text(cache.txtTotalCache));
		assertEquals(List.of("com.example.a"), rows(cache.lstFriends));
		ByStorage storage = Robolectric.setupActivity(ByStorage.class);
		ListView list = storage.findViewById(R.id.lstFriends);
		idleUntil(() -> list.getAdapter() != null);
		// 2.50 MB is a's 1 + 1.5 MB alone, so neither b's 2 MB of data nor refused is counted.
		assertEquals("2.50 MB", text(storage.txtTotal));
		assertEquals(List.of("com.example.a"), rows(list));
		tap(cache.btnClear);
		idleUntil(cache::isFinishing);
		// The refused clean frees nothing, shown as 0.00 Byte.
		assertEquals("0.00 Byte", shadowOf(cache).getNextStartedActivity().getStringExtra("clean"));
	}

	@Test
	public void styledAppLabelsAreListedByTheirText() throws Exception {
		stats(app().getPackageName(), 0, 0, 0, 0);
		// Boot installs a as a running app, then stats installs it again with sizes; the label is
		// set on that last PackageInfo.
		Phone.boot(new Object[][] { { "com.example.a", 1001, 100 * 1024 } });
		stats("com.example.a", 0, MB, MB, 0);
		SpannableString label = new SpannableString("Alpha");
		label.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.example.a").applicationInfo.nonLocalizedLabel = label;
		CacheActivity cache = Robolectric.setupActivity(CacheActivity.class);
		idleUntil(() -> cache.btnClear.isEnabled());
		// Each screen shows the styled label by its plain text.
		assertEquals(List.of("Alpha"), rows(cache.lstFriends));
		ByStorage storage = Robolectric.setupActivity(ByStorage.class);
		ListView list = storage.findViewById(R.id.lstFriends);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(List.of("Alpha"), rows(list));
		RamActivity ram = Robolectric.setupActivity(RamActivity.class);
		idleUntil(() -> ram.btnClear.isEnabled());
		assertEquals(List.of("Alpha"), rows(ram.lstFriends));
	}

	@Test
	public void aPressHeldPast200msDragsTheButtonAndOnlyOneCleanStarts() throws Exception {
		stats(app().getPackageName(), 0, 0, 0, 0);
		stats("com.example.a", 0, MB, 3 * MB / 2, 0);
		CacheActivity cache = Robolectric.setupActivity(CacheActivity.class);
		idleUntil(() -> cache.btnClear.isEnabled());
		// Down at (100, 100), then a move to (130, 80): 30 px right and 20 px up.
		touch(cache.btnClear, MotionEvent.ACTION_DOWN, 100, 100);
		touch(cache.btnClear, MotionEvent.ACTION_MOVE, 100, 100);
		touch(cache.btnClear, MotionEvent.ACTION_MOVE, 130, 80);
		// The hold passes 200 ms, so the up ends a drag and starts no clean.
		Thread.sleep(250);
		touch(cache.btnClear, MotionEvent.ACTION_UP, 130, 80);
		idleFor(500);
		assertNull(shadowOf(cache).getNextStartedActivity());
		LinearLayout.LayoutParams moved = (LinearLayout.LayoutParams) cache.btnClear.getLayoutParams();
		// The margins follow the move: left 30, and bottom 20, since moving up by 20 raises the
		// bottom margin.
		assertEquals(30, moved.leftMargin);
		assertEquals(20, moved.bottomMargin);
		// Two quick taps start a single clean: one result screen and no second.
		tap(cache.btnClear);
		tap(cache.btnClear);
		idleUntil(cache::isFinishing);
		idleFor(500);
		assertNotNull(shadowOf(cache).getNextStartedActivity());
		assertNull(shadowOf(cache).getNextStartedActivity());
	}

	@Test
	public void theShortcutIsAddedOnlyOnce() {
		Phone.boot(Phone.APPS);
		Robolectric.setupActivity(BaseActivity.class);
		Robolectric.setupActivity(BaseActivity.class);
		int added = 0;
		for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
			// Counts only shortcut broadcasts, which either launch could send.
			added += "com.android.launcher.action.INSTALL_SHORTCUT".equals(broadcast.getAction()) ? 1 : 0;
		}
		assertEquals(1, added);
	}

	@Test
	public void laterClosesTheDashboardAndTheDialogIsShownOnlyOnce() {
		Phone.boot(Phone.APPS);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		dashboard.onBackPressed();
		idleFor(200);
		// The negative button closes the dashboard.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(dashboard.isFinishing());
		// isShown is not reset here, so the second dashboard closes on back without the dialog.
		BaseActivity again = Robolectric.setupActivity(BaseActivity.class);
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}

	@Test
	public void resultScreenIgnoresBackUntilItsBounceEndsAndNeverShowsLessThanZero() throws Exception {
		Intent intent = new Intent(app(), CleanedCacheDisplay.class).putExtra("cleanType", "CACHE").putExtra("clean", "1.50 MB");
		// resumed but not yet drawn: the bounce has not run
		ActivityController<CleanedCacheDisplay> controller = Robolectric.buildActivity(CleanedCacheDisplay.class, intent)
				.create().start().resume();
		CleanedCacheDisplay cache = controller.get();
		assertEquals("1.50 MB", text(cache.txtSize));
		// Before the screen is visible, neither back nor its button closes it.
		cache.onBackPressed();
		cache.btnBack.performClick();
		assertFalse(cache.isFinishing());
		// Becoming visible starts the bounce; 1000 ms later back works.
		controller.visible();
		idleFor(1000);
		cache.onBackPressed();
		assertTrue(cache.isFinishing());
		Phone.boot(Phone.APPS);
		// Boot's PSS is 350 MB, more than the 300 MB before: 300 - 350 = -50 MB, shown as 0.
		assertEquals("0.00 Byte", text(ramResult(300 * 1024).txtSize));
	}

	@Test
	public void twoRamCleansInARowEachShowWhatTheyFreed() throws Exception {
		Phone.boot(new Object[][] { { "com.example.mail", 1001, 300 * 1024 } });
		// 350 - 300 = 50 MB.
		assertEquals("50.00 MB", text(ramResult(350 * 1024).txtSize));
		Phone.boot(new Object[][] { { "com.example.mail", 1001, 250 * 1024 } });
		// Then 300 - 250 = 50 MB: each result subtracts from its own before figure.
		assertEquals("50.00 MB", text(ramResult(300 * 1024).txtSize));
	}

	@Test
	public void sortMenuOrdersByNameOrLargestFirst() throws Exception {
		stats(app().getPackageName(), 0, 0, 0, 0);
		stats("com.example.a", 0, MB, 4 * MB, 8 * MB);
		stats("com.example.b", 0, 4 * MB, 6 * MB, 2 * MB);
		stats("com.example.c", 0, 10 * MB, MB, 3 * MB);
		ByStorage storage = Robolectric.setupActivity(ByStorage.class);
		ListView list = storage.findViewById(R.id.lstFriends);
		idleUntil(() -> list.getAdapter() != null);
		// Totals are a 1 + 4 + 8 = 13, b 4 + 6 + 2 = 12, c 10 + 1 + 3 = 14 MB, so by total c, a,
		// b.
		pick(storage.btnSetting, "Total");
		assertEquals(List.of("com.example.c", "com.example.a", "com.example.b"), rows(list));
		// Code: c 10, b 4, a 1.
		pick(storage.btnSetting, "Apps");
		assertEquals(List.of("com.example.c", "com.example.b", "com.example.a"), rows(list));
		// Cache: b 6, a 4, c 1.
		pick(storage.btnSetting, "Cache");
		assertEquals(List.of("com.example.b", "com.example.a", "com.example.c"), rows(list));
		// Data: a 8, c 3, b 2.
		pick(storage.btnSetting, "Data");
		assertEquals(List.of("com.example.a", "com.example.c", "com.example.b"), rows(list));
		// Name sorts by package: a, b, c.
		pick(storage.btnSetting, "Name");
		assertEquals(List.of("com.example.a", "com.example.b", "com.example.c"), rows(list));
	}

	@Test
	public void shakesFireOnlyOnSeveralStrongReadingsInQuickSuccession() throws Exception {
		startShakeService();
		ShakeService.isShakeGlobal = true;
		// at rest, then single jolts more than half a second apart
		for (int i = 0; i < 20; i++) {
			// At rest the force is 9.81 / 9.81, about 1 g, below 2.5, so none of these counts.
			sense(i * 100000000L, 0, 0, 9.81f);
		}
		// 30 m/s² is about 3.06 g and counts; the 9.81 reading after it is ignored.
		sense(3000000000L, 30, 0, 0);
		sense(3100000000L, 0, 0, 9.81f);
		// Each jolt comes a second after the last strong one, more than 500 ms, so the count
		// restarts at 1 and never reaches 3.
		sense(4000000000L, 0, 30, 0);
		sense(5000000000L, 0, 0, 30);
		assertFalse(ShakeService.isShake);
		// At 6 s the count starts again, and three readings 100 ms apart fire the shake.
		shake(6000000000L);
		assertTrue(ShakeService.isShake);
		// the clean it started ends here, not in a later test
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
	}

	@Test
	public void shakeCleaningWaitsForShakeCleanAndForTheCooldownAndEndsWithTheService() throws Exception {
		ShakeService service = startShakeService();
		// Shake Clean is off, so this shake sets nothing.
		shake(0);
		assertFalse(ShakeService.isShake);
		ShakeService.isShakeGlobal = true;
		// Each shake starts a second or more after the last, so it is counted fresh.
		shake(1000000000L);
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
		// This shake falls in the cooldown of the clean at 1 s, and 6000 ms of looper time bring
		// no new toast.
		shake(2000000000L);
		idleFor(6000);
		assertEquals(1, ShadowToast.shownToastCount());
		// After 1000 ms more, 7000 in all, a shake cleans again.
		idleFor(1000);
		shake(9000000000L);
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(2, ShadowToast.shownToastCount());
		idleFor(7000);
		// Once the service is destroyed, a shake is no longer heard.
		service.onDestroy();
		shake(20000000000L);
		assertFalse(ShakeService.isShake);
	}

	@Test
	public void withNoOtherAppRunningEachMeasurementStillEnds() throws Exception {
		// No services at all: each measurement must still end and enable its button.
		Phone.boot(new Object[0][]);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		Phone.idleUntilScanned(dashboard);
		assertTrue(dashboard.btnBoost.isEnabled());
		assertEquals("0.00 Byte", text(dashboard.txtType));
		RamActivity ram = Robolectric.setupActivity(RamActivity.class);
		idleUntil(() -> ram.btnClear.isEnabled());
		assertEquals("0.00 Byte", text(ram.txtTotalCache));
		// With nothing running after the clean, 350 - 0 = 350 MB is shown as freed.
		assertEquals("350.00 MB", text(ramResult(350 * 1024).txtSize));
	}

	@Test
	public void eachShakeCountsOnlyTheProcessesItCleaned() throws Exception {
		child("org.demo.notes");
		Phone.install("org.demo.notes", 0);
		startShakeService();
		ShakeService.isShakeGlobal = true;
		shake(0);
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
		// notes is the one installed app running, so 1.
		assertEquals("iCleaner : 1 Process cleaned", ShadowToast.getTextOfLatestToast());
		// Waits out the cooldown before the second shake.
		idleFor(7000);
		// killProcess is shadowed, so notes still runs beside chat
		child("org.demo.chat");
		Phone.install("org.demo.chat", 0);
		shake(9000000000L);
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		// The second clean finds notes and chat, so 2: each toast counts that clean's processes,
		// not a running total of 3.
		assertEquals("iCleaner : 2 Process cleaned", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void processManagerFindsAProcessByItsNameWithPidAndUid() throws Exception {
		int pid = child("com.example.app");
		ProcessManager.Process found = null;
		for (ProcessManager.Process process : ProcessManager.getRunningApps()) {
			// Keeps the entry with the child's pid; found stays null if there is none, and the
			// next line fails.
			found = process.pid == pid ? process : found;
		}
		assertEquals("com.example.app", found.name);
		// The child runs as the same user as the test, so its real uid is /proc/self's.
		assertEquals(Files.getAttribute(Paths.get("/proc/self"), "unix:uid"), found.uid);
	}

	@Test
	public void boostSwingsTheGaugeUntilItEndsAndNoPollingOutlivesTheScan() throws Exception {
		// Threads alive before the test, so new threads running dashboard code can be told apart
		// at the end.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Phone.boot(Phone.APPS);
		BaseActivity dashboard = Robolectric.setupActivity(BaseActivity.class);
		Phone.idleUntilScanned(dashboard);
		List<Runnable> held = new ArrayList<Runnable>();
		// AsyncTask work is collected instead of run, so the boost's task stays held and the gauge
		// keeps swinging until the test runs it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		dashboard.btnBoost.performClick();
		GaugeView gauge = dashboard.findViewById(R.id.gauge_view1);
		List<Long> ticks = new ArrayList<Long>();
		int state = dashboard.progState;
		// Polls for 2.3 s in 20 ms steps, noting the time of each progState change.
		for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < 2300;) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
			if (dashboard.progState != state) {
				state = dashboard.progState;
				ticks.add(System.currentTimeMillis());
				// each tick sets 0 and flips progState to 1, or a random value and flips it to 0
				assertTrue(state == 0 || (Float) JobsTest.field(gauge, "mTargetValue") == 0f);
			}
		}
		// about every 500 ms
		assertTrue(ticks.size() >= 3);
		// The mean gap from first to last tick is at least 400 ms: ticks at 0, 500, 1000 and 1500
		// give 1500 / 3 = 500.
		assertTrue((ticks.get(ticks.size() - 1) - ticks.get(0)) / (ticks.size() - 1) >= 400);
		// Runs the held boost task, after which progCount falls to 0.
		held.get(0).run();
		idleUntil(() -> dashboard.progCount == 0);
		// After the swing has had time to stop, progState is read and must not change over the
		// next 1200 ms.
		Thread.sleep(600);
		shadowOf(getMainLooper()).idle();
		state = dashboard.progState;
		Thread.sleep(1200);
		shadowOf(getMainLooper()).idle();
		assertEquals(state, dashboard.progState);
		// the boost measured again; once that ends, no thread of the dashboard runs on
		Phone.idleUntilScanned(dashboard);
		Thread.sleep(300);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// Any thread absent from the snapshot with a frame in BaseActivity or one of its
				// inner classes, matched by name prefix, fails the test with its name.
				assertFalse(thread.getName(), !before.contains(thread) && frame.getClassName().startsWith(BaseActivity.class.getName()));
			}
		}
	}
}
