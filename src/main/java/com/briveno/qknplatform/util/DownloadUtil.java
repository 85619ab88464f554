/*
 * Singleton that downloads the community app's package from Config.SERVER and hands it to the
 * system installer. showDownloadQKN asks first; download then adds a ProgressView, runs fetch on a
 * new thread, and posts each progress step and the final result through a main-looper Handler, so
 * views change only on the UI thread. Every download writes the same file in the app's files
 * directory, replacing any earlier copy.
 */
package com.briveno.qknplatform.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.briveno.qknplatform.Config;
import com.briveno.qknplatform.QKNLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the community app's download; on yes fetches its package from the platform server while
 * ProgressView shows the progress, then asks Android to install it.
 */
public class DownloadUtil
{
	private static final String TAG = DownloadUtil.class.getSimpleName();
	private static final String APK_NAME = "qiekenao.apk";

	private static DownloadUtil sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized DownloadUtil getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new DownloadUtil();
		}
		return sInstance;
	}

	/** Asks the user with the message; the context must be an Activity (ProgressView needs one). */
	public void showDownloadQKN(String message, final Context context)
	{
		new AlertDialog.Builder(context)
				.setTitle("切克闹")
				.setMessage(message)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						download(context);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void download(final Context context)
	{
		// Added before the thread starts, and removed in both outcomes by the final post.
		final ProgressView progress = new ProgressView(context);
		progress.addProgressView();
		final File file = new File(context.getFilesDir(), APK_NAME);
		new Thread(new Runnable() {
			public void run()
			{
				boolean ok = false;
				try
				{
					// Before GameSDK.init, Config.SERVER is null and the URL starts with "null",
					// which URL rejects as having no protocol, so the user sees the failure toast.
					ok = fetch(Config.SERVER + "/download/" + APK_NAME, file, progress);
				}
				catch (Exception e)
				{
					QKNLogger.i(TAG, "download failed: " + e);
				}
				final boolean done = ok;
				mHandler.post(new Runnable() {
					public void run()
					{
						progress.removeView();
						if (done)
						{
							install(context, file);
						}
						else
						{
							Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/** Saves the URL's body to the file, posting the percent done; false unless the whole body came. */
	private boolean fetch(String url, File file, final ProgressView progress) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try
		{
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return false;
			}
			// -1 when the server sends no length.
			long total = conn.getContentLength();
			long read = 0;
			int shown = 0;
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
				{
					out.write(buf, 0, n);
					read += n;
					// Posted only when the whole percent changes, so there are at most about 101
					// posts: a total of 2000000 with 500000 read gives 25. With no length it stays
					// 0.
					final int percent = total > 0 ? (int) (read * 100 / total) : 0;
					if (percent != shown)
					{
						shown = percent;
						mHandler.post(new Runnable() {
							public void run()
							{
								progress.setProgress(percent);
							}
						});
					}
				}
			}
			finally
			{
				out.close();
				in.close();
			}
			// A known length must match exactly, so a total of 1000 with 800 read fails; an
			// unknown length accepts any non-empty body.
			return read > 0 && (total < 0 || read == total);
		}
		finally
		{
			conn.disconnect();
		}
	}

	private void install(Context context, File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
