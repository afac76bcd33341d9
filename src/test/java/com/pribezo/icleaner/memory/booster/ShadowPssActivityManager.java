package com.pribezo.icleaner.memory.booster;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's answer to getProcessMemoryInfo, which Robolectric leaves null: the PSS (kB) given
 * for each pid in PSS, 0 for any other.
 */
@Implements(ActivityManager.class)
public class ShadowPssActivityManager extends ShadowActivityManager {

	/**
	 * Static, so entries outlive a single test unless it clears them; keys are pids, values PSS in
	 * kB.
	 */
	static final Map<Integer, Integer> PSS = new HashMap<Integer, Integer>();

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		// Results line up with pids by index, and an empty pids array gives an empty result.
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer pss = PSS.get(pids[i]);
			// The other PSS fields stay 0, so getTotalPss on this info reports just this value.
			infos[i].otherPss = pss == null ? 0 : pss;
		}
		return infos;
	}
}
