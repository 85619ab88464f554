/*
 * Sends the SDK's messages to Android's log at info level.
 */
package com.briveno.qknplatform;

import android.util.Log;

public class QKNLogger
{
	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}
}
