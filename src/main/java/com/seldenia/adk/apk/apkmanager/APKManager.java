/*
 * Captures the activity, its application context and the display's pixel size once, in
 * IniatilzeAPKManager; before that call the getters return null and 0.
 */
package com.seldenia.adk.apk.apkmanager;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the game's activity, its application context and the display size.
 */
public class APKManager {
	private Activity _activity;
	private Context _context;
	private int _deviceWidth;
	private int _deviceHeight;

	public void IniatilzeAPKManager(Activity act) {
		_activity = act;
		_context = act.getApplicationContext();
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		// Measured at that call only; later rotations or resizes don't update it.
		_deviceWidth = dm.widthPixels;
		_deviceHeight = dm.heightPixels;
	}

	public Activity GetActivity() {
		return _activity;
	}

	public Context GetContext() {
		return _context;
	}

	public int getDeviceWidth() {
		return _deviceWidth;
	}

	public int getDeviceHeight() {
		return _deviceHeight;
	}
}
