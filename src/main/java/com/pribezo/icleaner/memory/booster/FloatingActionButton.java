/*
 * Gives the button a round background whose colour follows its pressed state: each colour setter
 * stores its colour and rebuilds the whole state list from both stored colours.
 */
package com.pribezo.icleaner.memory.booster;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A round button: its background is a circle of the normal colour, and of the pressed colour
 * while it is pressed.
 */
public class FloatingActionButton extends Button {

	private int mColorNormal;
	private int mColorPressed;

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorNormal(int color) {
		mColorNormal = color;
		updateBackground();
	}

	public void setColorPressed(int color) {
		mColorPressed = color;
		updateBackground();
	}

	private void updateBackground() {
		StateListDrawable background = new StateListDrawable();
		// The pressed entry must be added before the empty state set, because a StateListDrawable
		// takes the first entry that matches and an empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, circle(mColorPressed));
		background.addState(new int[] {}, circle(mColorNormal));
		setBackgroundDrawable(background);
	}

	private static GradientDrawable circle(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		return circle;
	}
}
