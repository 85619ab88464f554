/*
 * Debug and verbose logging under one fixed tag, plus a one-line dump of the app's package name
 * and version.
 */
package com.seldenia.adk.dbg;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class CFKDebug {
	private static final String TAG = "CFK";

	public static void __LOG(String str) {
		Log.d(TAG, str);
	}

	public static void __LOGV(String str) {
		Log.v(TAG, str);
	}

	public static void Dump_APKINFO(Context ctx) {
		try {
			// Flags 0 ask for no extra package data; a failure is logged rather than thrown.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			__LOG("[APK_INFO] :: " + info.packageName + " " + info.versionName + " (" + info.versionCode + ")");
		} catch (Exception e) {
			__LOG("[APK_INFO] :: " + e);
		}
	}
}
