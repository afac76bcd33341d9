package com.pribezo.icleaner.memory.booster;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * The dashboard's wave: a circle of one colour grows from the centre to the edge and fades out,
 * once every duration ms, for as long as the drawable is shown.
 */
public class WaveDrawable extends Drawable {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mColor;
	private final int mDuration;
	/**
	 * The phase counts from construction, not from the first draw.
	 */
	private final long mStart = SystemClock.uptimeMillis();

	public WaveDrawable(int color, int duration) {
		mColor = color;
		mDuration = duration;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The phase runs from 0 to just under 1 in each period. With a duration of 1000 and 250 ms
		// elapsed it is 0.25: the radius is a quarter of half the smaller side and the alpha is 75
		// % of the colour's. A duration of 0 makes the long modulo throw ArithmeticException.
		float phase = (SystemClock.uptimeMillis() - mStart) % mDuration / (float) mDuration;
		mPaint.setColor(mColor);
		// setColor also sets the paint's alpha, so the faded alpha has to be applied after it.
		mPaint.setAlpha((int) (Color.alpha(mColor) * (1 - phase)));
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				phase * Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
		// the next frame draws the wave a little further out
		invalidateSelf();
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		mPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
