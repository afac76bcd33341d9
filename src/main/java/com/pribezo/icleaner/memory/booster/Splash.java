/*
 * Shows the splash layout, then after 2500 ms opens BaseActivity with a slide transition and
 * finishes itself. The delayed Runnable is posted on Handler h so onDestroy can cancel it.
 */
package com.pribezo.icleaner.memory.booster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

public class Splash extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		relMain = (RelativeLayout) findViewById(R.id.relMain);

		h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() 
			{
				Splash.this.startActivity(new Intent(Splash.this, BaseActivity.class));
				overridePendingTransition(R.anim.slide_down_home, R.anim.slide_down);
				// Finishing after starting BaseActivity removes the splash from the back stack, so
				// Back does not return to it.
				finish();
			}
		}, 2500);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Leaving during the delay cancels the opening of BaseActivity.
		h.removeCallbacksAndMessages(null);
	}

	RelativeLayout relMain;
	Handler h;

}
