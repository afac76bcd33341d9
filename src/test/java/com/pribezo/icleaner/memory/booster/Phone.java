package com.pribezo.icleaner.memory.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts iCleaner as a phone would, with Robolectric as the phone: three installed apps, each
 * with a service running in its own process, then Splash, then the dashboard it opens. Prints
 * what the dashboard shows once its scan ends. Run it with mvn -q test -Dtest=Phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPssActivityManager.class)
public class Phone {

	/** Each app's package, pid and PSS in kB: 100, 200 and 50 MB. */
	static final Object[][] APPS = {
			{ "com.example.mail", 1001, 100 * 1024 },
			{ "com.example.music", 1002, 200 * 1024 },
			{ "com.example.maps", 1003, 50 * 1024 } };

	/** Installs an app with the given ApplicationInfo flags and an icon, as a phone has one. */
	static PackageInfo install(String packageName, int flags) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
		return info;
	}

	/**
	 * Installs the apps, runs a service of each in its own process, and lets BaseActivity bind
	 * ShakeService.
	 */
	static void boot(Object[][] apps) {
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningServiceInfo> services = new ArrayList<ActivityManager.RunningServiceInfo>();
		// PSS is static, so it is cleared to leave only this boot's apps in it.
		ShadowPssActivityManager.PSS.clear();
		for (Object[] a : apps) {
			install((String) a[0], 0);
			ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
			// This pid exists only in the shadow lists; no such process runs.
			service.pid = (Integer) a[1];
			service.process = (String) a[0];
			service.service = new ComponentName(service.process, service.process + ".Service");
			services.add(service);
			ShadowPssActivityManager.PSS.put(service.pid, (Integer) a[2]);
		}
		// Replaces the whole running-service list with these apps.
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(services);
		// A bind to ShakeService gets the binder of a separately set up instance, so the
		// dashboard's bind connects.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ShakeService.class),
				Robolectric.setupService(ShakeService.class).onBind(null));
	}

	/** Runs the main looper while the app's threads work, until done holds or 10 s pass. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms come to about 10 s. Each round sleeps so the background threads get
		// on, then runs the looper 50 ms ahead so their posted results and delayed posts run. When
		// time runs out it returns quietly, and the caller's asserts fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Runs the main looper until the dashboard's scan ends and BOOST is enabled. */
	static void idleUntilScanned(BaseActivity dashboard) throws InterruptedException {
		idleUntil(() -> dashboard.btnBoost.isEnabled());
	}

	@Test
	public void start() throws InterruptedException {
		boot(APPS);
		Splash splash = Robolectric.setupActivity(Splash.class);
		// 2500 ms covers the splash delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent opened = shadowOf(splash).getNextStartedActivity();
		// Built from the very intent Splash started, so the dashboard gets its extras.
		BaseActivity dashboard = Robolectric.buildActivity(BaseActivity.class, opened).setup().get();
		idleUntilScanned(dashboard);
		System.out.println("txtType: " + ((TextView) dashboard.findViewById(R.id.txtType)).getText());
		System.out.println("txtPercentage: " + ((TextView) dashboard.findViewById(R.id.txtPercentage)).getText());
		Button boost = (Button) dashboard.findViewById(R.id.btnBooster);
		System.out.println("BOOST: " + boost.getText() + (boost.isEnabled() ? ", enabled" : ", disabled"));
	}
}
