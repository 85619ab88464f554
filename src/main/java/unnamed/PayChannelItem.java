/*
 * A payment channel's code and display name, plus static helpers the fee screen shares: resource
 * lookups by name, a busy dialog, a no-methods toast and sendRequest. sendRequest blocks while it
 * posts the UTF-8 form body and reads a 200 answer as UTF-8, so it must run off the main thread,
 * where Android refuses network access.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.elvaren.ElvarenFee;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One payment channel of the fee screen (its code and its name), and the helpers that the fee
 * screen and its tasks share.
 */
public final class PayChannelItem {
	public String enName;
	public String cnName;

	public PayChannelItem(String enName, String cnName) {
		this.enName = enName;
		this.cnName = cnName;
	}

	public static int getDrawableId(Context ctx, String name) {
		// getIdentifier finds the resource by name in this app's package and returns 0 when none
		// exists, so callers must check for 0 before using the id.
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	public static int getLayoutId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	public static int getViewId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	public static ProgressDialog createProgressDialog(Context ctx) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setMessage("正在处理，请稍候...");
		// Not cancelable: back presses and outside taps leave it up, so the code that shows it
		// must also dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static void handleNoPayMethods(Context ctx) {
		Toast.makeText(ctx, "没有可用的支付方式", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts the request to the fee server named by the manifest's ELVAREN_FEE_SERVER meta-data and
	 * returns the response body; a server that cannot be reached or refuses the request throws.
	 */
	public static String sendRequest(String request) throws Exception {
		// FeeEnvironment.init must have run first; current() is null before that, and this line
		// then throws NullPointerException.
		String server = ElvarenFee.getMetaDataValue("ELVAREN_FEE_SERVER", "",
				FeeEnvironment.current().getContext());
		HttpURLConnection conn = (HttpURLConnection) new URL(server).openConnection();
		conn.setConnectTimeout(10000);
		// Allows up to 10 s to connect and 30 s between reads before the call throws
		// SocketTimeoutException.
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(request.getBytes("UTF-8"));
		out.close();
		// A non-200 status throws before the body is read, so error bodies never reach the caller.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("fee server answered " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
