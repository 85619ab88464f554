/*
 * Singleton that signs the player in through OAuthDialog, keeps the token with the time it
 * arrived, and posts that token plus form params to the platform server for user info, scores,
 * payments and logout. init must run first: it fills Config from the manifest, and call refuses
 * with "config" while Config.SERVER is null. Each request runs on its own thread through call and
 * post, and a Reply subclass turns the JSON into the listener's value. Every answer is posted
 * through mHandler, so listeners run on the main thread.
 */
package com.briveno.qknplatform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.briveno.qknplatform.base.ISDKListener;
import com.briveno.qknplatform.entity.OAuthInfo;
import com.briveno.qknplatform.entity.Order;
import com.briveno.qknplatform.entity.User;
import com.briveno.qknplatform.util.OAuthDialog;
import com.briveno.qknplatform.util.Strings;
import com.briveno.qknplatform.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The game platform's client: sign-in through OAuthDialog, the user's info, scores and their
 * ranking, and payments on the platform server. Answers reach the listeners on the main thread.
 */
public class GameSDK
{
	private static final String TAG = GameSDK.class.getSimpleName();
	private static final String QKN_PACKAGE = "com.briveno.qiekenao";
	/** Error code of a call that needs a token when none is kept or it has expired. */
	private static final String ERR_NOT_LOGIN = "not_login";

	private static GameSDK sInstance;

	/**
	 * Bound to the main looper, so answers posted from request threads run on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until a sign-in hands over a token, and null again after logout; it is read and written
	 * only under this object's lock, together with mOAuthTime.
	 */
	private OAuthInfo mOAuthInfo;
	/** When mOAuthInfo was received, in SystemClock.elapsedRealtime milliseconds. */
	private long mOAuthTime;

	public static synchronized GameSDK getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new GameSDK();
		}
		return sInstance;
	}

	/** Reads the channel and the server's address from the manifest's meta-data. */
	public static void init(Activity activity, String clientId, String clientKey,
			ISDKListener<Boolean> listener)
	{
		GameSDK sdk = getInstance();
		try
		{
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			// metaData is null when the manifest declares none, so both reads become null and init
			// answers "config".
			Object server = meta == null ? null : meta.get("QKN_SERVER");
			Object channel = meta == null ? null : meta.get("QKN_CHANNEL_ID");
			if (server == null || channel == null || Strings.isEmpty(clientId))
			{
				sdk.answerError(listener, "config");
				return;
			}
			// String.valueOf accepts any meta-data type: a channel written as a number arrives as
			// an Integer and is kept as its digits.
			Config.SERVER = String.valueOf(server);
			Config.OAUTH_URL = Config.SERVER + "/oauth/authorize?client_id=";
			Config.ChannelID = String.valueOf(channel);
			Config.client_id = clientId;
			QKNLogger.i(TAG, "init " + Config.SERVER + " channel " + Config.ChannelID);
			sdk.answer(listener, Boolean.TRUE);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			sdk.answerError(listener, "config");
		}
	}

	/** Shows the sign-in dialog; once it hands over a token, answers the signed-in user. */
	public void login(final Activity activity, final ISDKListener<User> listener)
	{
		// The dialog is built and shown on the UI thread; runOnMain runs it at once when the
		// caller is already there.
		runOnMain(new Runnable() {
			public void run()
			{
				OAuthDialog dialog = new OAuthDialog(activity, new ISDKListener<OAuthInfo>() {
					@Override
					public void onSuccess(OAuthInfo info)
					{
						synchronized (GameSDK.this)
						{
							mOAuthInfo = info;
							// elapsedRealtime keeps counting through sleep and ignores wall-clock
							// changes, so validToken's age check is not thrown off.
							mOAuthTime = SystemClock.elapsedRealtime();
						}
						// getUserInfo reads the token back through validToken, so a token with
						// expires_in 0 counts as expired at once and the listener gets not_login.
						getUserInfo(activity, listener);
					}

					@Override
					public void onError(String error_code)
					{
						answerError(listener, error_code);
					}
				});
				// Without a network the dialog is built but never shown, and the listener gets
				// "-1".
				if (Util.isHasNetWork(activity))
				{
					dialog.show();
				}
				else
				{
					answerError(listener, "-1");
				}
			}
		});
	}

	/** Drops the kept token and tells the server. */
	public void logout(Activity activity, final ISDKListener<Void> listener)
	{
		final OAuthInfo info;
		// Taken and cleared in one locked step, so a request on another thread sees either the old
		// token or none.
		synchronized (this)
		{
			info = mOAuthInfo;
			mOAuthInfo = null;
		}
		if (info == null)
		{
			answer(listener, null);
			return;
		}
		// Sends the taken token even if it has expired; the local token is gone whatever the
		// server answers.
		call("/user/logout", info, null, new Reply<Void>(listener) {
			Void read(JSONObject json)
			{
				return null;
			}
		});
	}

	/** Answers the kept token unless there is none or its expires_in seconds have passed. */
	public void isLoginAndNoExpires(Activity activity, ISDKListener<OAuthInfo> listener)
	{
		OAuthInfo info = validToken();
		if (info == null)
		{
			answerError(listener, ERR_NOT_LOGIN);
		}
		else
		{
			answer(listener, info);
		}
	}

	public void getUserInfo(Activity activity, ISDKListener<User> listener)
	{
		call("/user/info", validToken(), null, new Reply<User>(listener) {
			User read(JSONObject json) throws Exception
			{
				return readUser(json);
			}
		});
	}

	/** Sends the score and answers the ranking's page (page counts from 1). */
	public void submitScore(Activity activity, int score, int page, int pageSize,
			ISDKListener<List<User>> listener)
	{
		// Numbers need no encoding: score 120, page 1 and size 20 give
		// "score=120&page=1&pagesize=20".
		String params = "score=" + score + "&page=" + page + "&pagesize=" + pageSize;
		call("/score/submit", validToken(), params, new Reply<List<User>>(listener) {
			List<User> read(JSONObject json) throws Exception
			{
				// A missing or non-array "ranking", or an entry without userid, throws here, and
				// call reports "network" for the whole list.
				JSONArray array = json.getJSONArray("ranking");
				List<User> list = new ArrayList<User>();
				for (int i = 0; i < array.length(); i++)
				{
					list.add(readUser(array.getJSONObject(i)));
				}
				return list;
			}
		});
	}

	/** Pays the order on the platform; answers it with the id the server gave it. */
	public void pay(Activity activity, final Order order, ISDKListener<Order> listener)
	{
		// Strings are URL-encoded, with null sent as an empty value; the float price is appended
		// as Float prints it, so 6 becomes "6.0".
		String params = "userid=" + encode(order.userid) + "&goods_count=" + encode(order.goods_count)
				+ "&amount=" + encode(order.amount) + "&pay_note=" + encode(order.pay_note)
				+ "&virtual_flag=" + encode(order.virtual_flag) + "&product_price=" + order.product_price
				+ "&product_name=" + encode(order.product_name) + "&productid=" + encode(order.productid);
		call("/pay", validToken(), params, new Reply<Order>(listener) {
			Order read(JSONObject json) throws Exception
			{
				// Sets the id on the caller's own Order, on the request thread, before the
				// listener is posted.
				order.id = json.getString("id");
				return order;
			}
		});
	}

	public void openGameDetails(Activity activity)
	{
		openQiekeNao(activity, true);
	}

	public void openQiekeNao(Activity activity)
	{
		openQiekeNao(activity, false);
	}

	/** Opens the community app, on the game's page when gameDetails is set; offers its download when missing or old. */
	private void openQiekeNao(final Activity activity, final boolean gameDetails)
	{
		runOnMain(new Runnable() {
			public void run()
			{
				if (!Util.checkQiekeNao(activity, true))
				{
					return;
				}
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setPackage(QKN_PACKAGE);
				if (gameDetails)
				{
					intent.putExtra("client_id", Config.client_id);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try
				{
					// A missing launcher activity is only logged; there is no listener to tell.
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					QKNLogger.i(TAG, "community app not found");
				}
			}
		});
	}

	private synchronized OAuthInfo validToken()
	{
		if (mOAuthInfo == null)
		{
			return null;
		}
		// Example: a token with expires_in 3600 received at 50000 ms stays valid until elapsed
		// 3649999 and counts as expired from 3650000. An expired token stays stored; it is only
		// hidden from callers.
		if (SystemClock.elapsedRealtime() - mOAuthTime >= mOAuthInfo.expires_in * 1000)
		{
			QKNLogger.i(TAG, "token expired");
			return null;
		}
		return mOAuthInfo;
	}

	/**
	 * getString throws when userid is missing, while optString and optInt give "" and 0 for an
	 * absent nickname or maxscore.
	 */
	private static User readUser(JSONObject json) throws Exception
	{
		User user = new User();
		user.userid = json.getString("userid");
		user.nickname = json.optString("nickname");
		user.maxscore = json.optInt("maxscore");
		return user;
	}

	private static String encode(String s)
	{
		try
		{
			// null is sent as an empty value; "a b&c" encodes to "a+b%26c".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/** Reads a server's JSON answer into what a listener gets. */
	private abstract class Reply<T>
	{
		final ISDKListener<T> listener;

		Reply(ISDKListener<T> listener)
		{
			this.listener = listener;
		}

		/**
		 * Runs on the request thread; anything it throws reaches the listener as "network".
		 */
		abstract T read(JSONObject json) throws Exception;
	}

	/**
	 * Posts the form params with the token to the server's path on a background thread. An answer
	 * with "error", a failed request or a missing token reaches the listener's onError.
	 */
	private <T> void call(final String path, final OAuthInfo token, final String params,
			final Reply<T> reply)
	{
		if (token == null)
		{
			answerError(reply.listener, ERR_NOT_LOGIN);
			return;
		}
		if (Config.SERVER == null)
		{
			answerError(reply.listener, "config");
			return;
		}
		new Thread(new Runnable() {
			public void run()
			{
				try
				{
					// access_token and client_id always come first; params are appended as given,
					// so callers must have encoded them already.
					String body = "access_token=" + encode(token.access_token)
							+ "&client_id=" + encode(Config.client_id)
							+ (params == null ? "" : "&" + params);
					// A body that isn't JSON, such as an HTML error page, throws here and ends as
					// "network".
					JSONObject json = new JSONObject(post(Config.SERVER + path, body));
					if (json.has("error"))
					{
						answerError(reply.listener, json.getString("error"));
					}
					else
					{
						answer(reply.listener, reply.read(json));
					}
				}
				catch (Exception e)
				{
					QKNLogger.i(TAG, path + " failed: " + e);
					answerError(reply.listener, "network");
				}
			}
		}).start();
	}

	private static String post(String url, String body) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// The bodies of 4xx and 5xx answers are still read, so the server's JSON error can
			// reach the listener.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}

	private void runOnMain(Runnable r)
	{
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			mHandler.post(r);
		}
	}

	private <T> void answer(final ISDKListener<T> listener, final T value)
	{
		// Always posted, even from the main thread, so a listener never runs inside the caller's
		// own stack.
		mHandler.post(new Runnable() {
			public void run()
			{
				listener.onSuccess(value);
			}
		});
	}

	private void answerError(final ISDKListener<?> listener, final String code)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				listener.onError(code);
			}
		});
	}
}
