/*
 * Stand-in for the ad service's AdListener: the callbacks an app overrides, doing nothing here.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
