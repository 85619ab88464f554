/*
 * Robolectric tests of OAuthDialog against the local PlatformServer, which is started and reset
 * before each test. setUp also runs GameSDK.init with a test client id, and every Recorder writes
 * into the two shared lists. The first test follows the server's real redirect through
 * SignInPage.load. The second drives a cancel, a load error and a redirect without user_id by
 * hand, and expects each to end as "-1".
 */
package com.briveno.qknplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.briveno.qknplatform.GameSDK;
import com.briveno.qknplatform.SignInPage;
import com.briveno.qknplatform.base.ISDKListener;
import com.briveno.qknplatform.entity.OAuthInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/** The sign-in dialog hands over the redirect's token, and reports every other end as an error. */
@RunWith(RobolectricTestRunner.class)
public class OAuthDialogTest {
	private Activity activity;
	private final List<OAuthInfo> tokens = new ArrayList<>();
	private final List<String> errors = new ArrayList<>();

	@Before
	public void setUp() {
		PlatformServer.start();
		PlatformServer.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		GameSDK.init(activity, "client-1", "key-1", new Recorder<Boolean>());
	}

	private OAuthDialog show() {
		OAuthDialog dialog = new OAuthDialog(activity, new Recorder<OAuthInfo>());
		dialog.show();
		return dialog;
	}

	@Test
	public void redirectWithTokenSignsIn() throws Exception {
		OAuthDialog dialog = show();
		SignInPage.load();
		// Runs the posted callbacks, so the dialog's result reaches the recorder before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(errors.isEmpty());
		OAuthInfo info = tokens.get(0);
		assertEquals("qkn1001", info.user_id);
		assertEquals(3600, info.expires_in);
		assertEquals("sso", info.token_type);
		assertFalse(info.access_token.isEmpty());
	}

	@Test
	public void cancelLoadErrorOrMissingUserIdIsAnError() {
		// Cancelling before any page loads is the first of the three expected errors.
		show().cancel();
		OAuthDialog dialog = show();
		WebView web = SignInPage.find(dialog.getWindow().getDecorView());
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://qkn/oauth");
		dialog = show();
		web = SignInPage.find(dialog.getWindow().getDecorView());
		// A redirect that carries a token but no user_id: the third error end.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://qkn/oauth/done#access_token=t1", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("-1", "-1", "-1"), errors);
		assertTrue(tokens.isEmpty());
	}

	private class Recorder<T> implements ISDKListener<T> {
		@Override
		public void onSuccess(T t) {
			// Only tokens are kept, so the Boolean that init answers through the same recorder
			// class is dropped; init's errors would still land in errors.
			if (t instanceof OAuthInfo) {
				tokens.add((OAuthInfo) t);
			}
		}

		@Override
		public void onError(String code) {
			errors.add(code);
		}
	}
}
