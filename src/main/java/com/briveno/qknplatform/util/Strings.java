/*
 * Null-tolerant string checks, used by GameSDK.init to reject a missing client id.
 */
package com.briveno.qknplatform.util;

public class Strings
{
	/** True for null and for the empty string. */
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}
}
