/*
 * Acts as an uncaught-exception handler: it logs the throwable's message under "error:" plus the
 * given tag, then kills the app's own process.
 */
package com.pribezo.icleaner.memory.booster;

import android.content.Context;
import android.util.Log;

public class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private static final String TAG = "GlobalExceptionHandler";
	
	private Context context;
	  private String tag;
	  public GlobalExceptionHandler(Context ctx, String tg)
	  {
	       context = ctx;
	       tag = tg;
	  }
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		// String.valueOf turns a null message into "null" so Log.v still gets text.
		Log.v("error:"+tag, String.valueOf(e.getMessage()));
		android.os.Process.killProcess(android.os.Process.myPid());
		  
	}

}
