/*
 * Test helper that drives a sign-in without a real WebView. dialog polls Robolectric's list of
 * shown dialogs through Host.until. load fetches the WebView's last loaded URL over HTTP without
 * following redirects, then feeds the redirect target to the dialog's WebViewClient as if that
 * page had started loading. find walks the view tree depth first.
 */
package com.briveno.qknplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.briveno.qknplatform.util.OAuthDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import support.Host;

/** The host's part of a sign-in: the page load that the OAuthDialog's WebView would make. */
public final class SignInPage {
	private SignInPage() {
	}

	/** The sign-in dialog on screen. */
	public static OAuthDialog dialog() {
		// A one-slot array, so the polling lambda can set it.
		OAuthDialog[] found = new OAuthDialog[1];
		Host.until(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Searches newest first and stops at the first OAuthDialog still showing, skipping
			// dialogs already dismissed.
			for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
				if (shown.get(i) instanceof OAuthDialog && shown.get(i).isShowing()) {
					found[0] = (OAuthDialog) shown.get(i);
				}
			}
			return found[0] != null;
		}, "sign-in dialog");
		return found[0];
	}

	/**
	 * Loads the page the dialog's WebView was sent to, without following the redirect, and gives
	 * the redirect's address to the WebViewClient as the next page started. Returns that address.
	 */
	public static String load() throws Exception {
		WebView web = find(dialog().getWindow().getDecorView());
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		// Only a 302 counts; any other status, including other redirect codes, leaves location
		// null and fails the load.
		String location = c.getResponseCode() == 302 ? c.getHeaderField("Location") : null;
		c.disconnect();
		if (location == null) {
			throw new AssertionError("sign-in page did not redirect");
		}
		shadowOf(web).getWebViewClient().onPageStarted(web, location, null);
		return location;
	}

	public static WebView find(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = find(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}
}
