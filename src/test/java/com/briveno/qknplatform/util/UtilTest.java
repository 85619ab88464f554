/*
 * Exercises Util's static helpers against Robolectric's shadow system services. Network type and
 * network presence come from a shadowed ConnectivityManager, so each assertion follows the shadow
 * state set just before it. URL parsing fills a Bundle from both the query and the fragment. Error
 * texts are looked up by code, and the package check reads versions that install registers with
 * the shadow PackageManager.
 */
package com.briveno.qknplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Util's device and network facts, URL parameters, error messages and the community app check. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	@Test
	public void deviceAndNetworkFacts() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Only the WIDTH*HEIGHT shape is checked, because the shadow display's size depends on the
		// Robolectric configuration.
		assertTrue(Util.getScreenSize(ctx).matches("\\d+\\*\\d+"));
		ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("WIFI", Util.getNetwork(ctx));
		assertTrue(Util.isHasNetWork(ctx));
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("UNKNOWN", Util.getNetwork(ctx));
		assertFalse(Util.isHasNetWork(ctx));
	}

	@Test
	public void urlParametersComeFromTheQueryAndTheFragment() {
		// access_token appears in both the query and the fragment, and the fragment's decoded
		// value "t 1" wins. user_id repeats and the later 8 wins. x=a=b keeps only the text
		// between the first and second '=', giving a.
		Bundle b = Util.parseUrl("weiboconnect://done?access_token=q&error=denied#access_token=t%201&user_id=7&user_id=8&x=a=b");
		assertEquals("t 1", b.getString("access_token"));
		assertEquals("denied", b.getString("error"));
		assertEquals("8", b.getString("user_id"));
		assertEquals("a", b.getString("x"));
		// Input without URL structure gives an empty Bundle rather than an exception, and so does
		// a null input to decodeUrl.
		assertTrue(Util.parseUrl("not a url").isEmpty());
		assertTrue(Util.decodeUrl(null).isEmpty());
		// A pair with an empty value ends in ArrayIndexOutOfBoundsException, so callers must not
		// pass one.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> Util.decodeUrl("k="));
	}

	@Test
	public void errorMessages() {
		// The Context may be null for this lookup. Code 10002 has its own message, while an
		// unknown code and a null code both fall back to the same default text.
		assertEquals("用户名或密码错误，请重新登陆!", Util.getErrMsg(null, "10002"));
		assertEquals("登录异常", Util.getErrMsg(null, "-1"));
		assertEquals("登录异常", Util.getErrMsg(null, null));
	}

	@Test
	public void communityAppCheckPromptsWhenMissingOrOld() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// When the package is absent the check returns false, and with false as the second
		// argument no prompt is shown.
		assertFalse(Util.checkQiekeNao(activity, false));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Version 3 counts as too old: the check fails and, with true, shows the outdated-version
		// prompt. After reinstalling at version 4 the check passes.
		install(3);
		assertFalse(Util.checkQiekeNao(activity, true));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("切克闹版本过低,是否下载最新版本?", shadowOf(prompt).getMessage().toString());
		// The prompt is dismissed with its negative button before the newer version is installed.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		install(4);
		assertTrue(Util.checkQiekeNao(activity, true));
	}

	/**
	 * Registers a PackageInfo with the shadow PackageManager. Installing again under the same
	 * package name replaces the version seen by later checks.
	 */
	private static void install(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.briveno.qiekenao";
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
