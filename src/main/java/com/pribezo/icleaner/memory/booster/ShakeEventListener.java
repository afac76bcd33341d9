package com.pribezo.icleaner.memory.booster;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the accelerometer reports a shake: several readings well above gravity
 * in quick succession, timed by the events' own timestamps.
 */
public class ShakeEventListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** A reading counts when its force is at least this many times gravity. */
	private static final float SHAKE_FORCE = 2.5f;
	/** Strong readings further apart than this (in ns) start a new count. */
	private static final long SHAKE_GAP_NS = 500000000L;
	/** This many strong readings in a row make a shake; a single jolt gives one or two. */
	private static final int SHAKE_COUNT = 3;

	private OnShakeListener mShakeListener;
	private long mLastStrongTime;
	private int mStrongCount;

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// Force in g. A reading of (29.4, 0, 0) gives about 3.0, which counts. At rest the
		// magnitude is about 1 g.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		if (force < SHAKE_FORCE) {
			return;
		}
		// The gap is measured from the previous strong reading, so the window slides. Readings at
		// 0, 400 and 800 ms still make a shake although they span 800 ms.
		if (mStrongCount > 0 && event.timestamp - mLastStrongTime > SHAKE_GAP_NS) {
			mStrongCount = 0;
		}
		mLastStrongTime = event.timestamp;
		if (++mStrongCount >= SHAKE_COUNT) {
			// The count restarts after firing, so a shake that goes on needs three more strong
			// readings to fire again.
			mStrongCount = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
