package com.pribezo.icleaner.memory.booster;

import android.content.pm.IPackageDataObserver;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * A phone that refuses the hidden size query for com.example.refused, as newer releases refuse
 * it for every app, and refuses to free caches for an app without the system's permission.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowRefusingPackageManager extends ShadowApplicationPackageManager {

	@Implementation
	protected void getPackageSizeInfoAsUser(String packageName, int userId,
			@ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
		// Only this name throws, so a test can mix refused and answered queries. A null name
		// throws NullPointerException here.
		if (packageName.equals("com.example.refused")) {
			throw new UnsupportedOperationException("getPackageSizeInfoAsUser is not supported");
		}
		super.getPackageSizeInfoAsUser(packageName, userId, observer);
	}

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		// Thrown on every call before the observer is touched, so the observer is never called.
		throw new SecurityException("no android.permission.CLEAR_APP_CACHE");
	}
}
