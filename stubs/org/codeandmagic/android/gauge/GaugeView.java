/*
 * Stand-in for the gauge library's GaugeView, which no package registry serves: a view that
 * draws an arc on a 0-100 scale up to the value last handed to setTargetValue.
 */
package org.codeandmagic.android.gauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GaugeView extends View {

	private static final float START_ANGLE = 135f;
	private static final float FULL_SWEEP = 270f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mTargetValue;

	public GaugeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(12 * getResources().getDisplayMetrics().density);
		mPaint.setColor(Color.WHITE);
	}

	public void setTargetValue(float value) {
		mTargetValue = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mPaint.getStrokeWidth();
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(mOval, START_ANGLE, FULL_SWEEP * mTargetValue / 100f, false, mPaint);
	}
}
