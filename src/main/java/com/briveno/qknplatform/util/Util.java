/*
 * Static helpers for the SDK: checks whether the companion package named in isInstallQiekaNao is
 * installed and recent enough, with an optional download prompt through DownloadUtil; reads device
 * and network details; and parses URL parameters into a Bundle. checkQiekeNao combines the install
 * check and the version check, in that order. parseUrl and decodeUrl turn a redirect URL's query
 * and fragment into key/value pairs, which OAuthDialog uses to read the token.
 */
package com.briveno.qknplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.briveno.qknplatform.QKNLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Util
{
	private static final String TAG = Util.class.getSimpleName();
	/**
	 * 如果切克闹安装在设备存储，返回 true 否则false
	 * 
	 * @param mContext
	 *            Context
	 */
	public static boolean isInstallQiekaNao(Context mContext)
	{
		QKNLogger.i(TAG, "start isInstallQiekaNao");
		boolean isInstall = false;
		try
		{
			// An absent package throws NameNotFoundException, caught below as not installed;
			// GET_UNINSTALLED_PACKAGES also matches a package uninstalled with its data kept.
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo("com.briveno.qiekenao",
							PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info == null)
			{
				isInstall = false;
				QKNLogger.i(TAG, "isInstallQiekaNao info == null");
			}
			else
			{
				isInstall = true;
				QKNLogger.i(TAG, "isInstallQiekaNao is istall");
			}
		}
		catch (Exception e)
		{
			QKNLogger.i(TAG, "isInstallQiekaNao NameNotFoundException");
			isInstall = false;
		}
		return isInstall;
	}

	public static boolean checkQiekeNaoVersion(Context mContext)
	{
		boolean isSupport = false;
		int versionCode = getVersionCode(mContext);
		// A version code of 4 or more is supported; getVersionCode returns -1 when the package is
		// missing, so that case gives false.
		if (versionCode >= 4)
		{
			isSupport = true;
		}
		else
		{
			isSupport = false;
		}
		QKNLogger.i(TAG, "isSupportQiekeNao" + isSupport);
		return isSupport;
	}

	private static int getVersionCode(Context context)
	{
		QKNLogger.i(TAG, "getVersionCode");
		int versionCode = -1;
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(
					"com.briveno.qiekenao", 0).versionCode;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns true only when the package is installed and at least version code 4. When bCallbak
	 * is true, a failed check shows the download prompt with a message for not installed or too
	 * old.
	 */
	public static boolean checkQiekeNao(Context context, boolean bCallbak)
	{
		boolean bRet = false;
		if (!isInstallQiekaNao(context))
		{
			if (bCallbak)
			{
				/** 确认下载切克闹 */
				DownloadUtil.getInstance()
						.showDownloadQKN(
								"想要更好的游戏体验，与好友分享自己的快乐吗？来切克闹游戏社区吧！等你哟！",
								context);
			}
		}
		else if (!checkQiekeNaoVersion(context))
		{
			if (bCallbak)
			{
				DownloadUtil.getInstance().showDownloadQKN("切克闹版本过低,是否下载最新版本?",
						context);
			}
		}
		else
		{
			bRet = true;
		}

		return bRet;
	}

	public static String getIMEI(Context ctx)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getDeviceId();
	}

	public static String getIMSI(Context ctx)
	{
		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return mTelephonyMgr.getSubscriberId();
	}

	public static String getScreenSize(Context ctx)
	{
		String screenSize = "";
		try
		{
			Display display = ((WindowManager) ctx.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			// Formatted as width*height in pixels, such as "720*1280"; an empty string means the
			// display could not be read.
			screenSize = width + "*" + height;
		}
		catch (Exception e)
		{
		}
		return screenSize;
	}

	public static String getPhoneName()
	{
		return Build.MODEL;
	}

	public static String getNetwork(Context ctx)
	{
		String cNetType = "UNKNOWN";
		try
		{
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			// WIFI gives "WIFI" and mobile gives the subtype name, such as "LTE"; other types, or
			// no active network, stay "UNKNOWN".
			if (net != null && net.isConnectedOrConnecting())
			{
				if (net.getType() == ConnectivityManager.TYPE_WIFI)
				{
					cNetType = "WIFI";
				}
				else if (net.getType() == ConnectivityManager.TYPE_MOBILE)
				{
					cNetType = net.getSubtypeName();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cNetType;
	}

	/**
	 * 解析参数
	 */
	public static Bundle parseUrl(String url)
	{
		// hack to prevent MalformedURLException
		url = url.replace("weiboconnect", "http");
		try
		{
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		}
		catch (MalformedURLException e)
		{
			// An unparseable URL gives an empty Bundle, which OAuthDialog treats as a missing
			// token.
			return new Bundle();
		}
	}

	/**
	 * Parse "&"-separated key=value pairs into a key-value bundle.
	 * 
	 * @param s
	 *            the encoded parameters to parse
	 * @return a dictionary bundle of keys and values
	 */
	public static Bundle decodeUrl(String s)
	{
		Bundle params = new Bundle();
		if (s != null)
		{
			String array[] = s.split("&");
			for (String parameter : array)
			{
				// Only the first two pieces of the "=" split are used, so "a=b=c" stores "b" for
				// key "a"; a repeated key keeps its last value, and URLDecoder turns "+" into a
				// space.
				String v[] = parameter.split("=");
				params.putString(URLDecoder.decode(v[0]),
						URLDecoder.decode(v[1]));
			}
		}
		return params;
	}

	public static String getErrMsg(Activity activity, String strCode)
	{
		String errMsg = "登录异常";
		// Only code "10002" has its own message; null and every other code give the generic login
		// error text.
		if (strCode != null)
		{
			if (strCode.equals("10002"))
			{
				errMsg = "用户名或密码错误，请重新登陆!";
			}
			else
			{
				errMsg = "登录异常";
			}
		}
		return errMsg;
	}

	public static String getSdkVersion()
	{
		return "1.1(5)";
	}

	public static boolean isHasNetWork(Context context)
	{
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfos = connManager.getAllNetworkInfo();
		if (networkInfos != null)
		{
			for (NetworkInfo networkInfo : networkInfos)
			{
				if (networkInfo != null)
				{
					NetworkInfo.State state = networkInfo.getState();
					// Only a network that is fully CONNECTED counts, unlike getNetwork, which also
					// accepts a network that is still connecting.
					if (state != null && state == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
}
