/*
 * Logging helper whose debug method discards every message it receives.
 */
package com.rentalix.touchmebaby.util;

public class L
{
	public static void d(String TAG, String msg)
	{
	}
}
