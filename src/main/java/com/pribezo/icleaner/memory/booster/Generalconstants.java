/*
 * Holds one process-wide static flag, isShown.
 */
package com.pribezo.icleaner.memory.booster;

public class Generalconstants
{	
	public static boolean isShown = false;
}
