/*
 * Pays through Alipay in two steps. doInBackground asks the server to create an order and returns
 * the encrypted reply, or an empty string on error. onPostExecute then decrypts it on the UI
 * thread, builds the Alipay order string and hands it to an AlipayThread, which reads activity
 * from this task to reach the handler. Errors end in a toast showing either the server's decoded
 * RESMSG or errorMessage.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvaren.webfee.ui.SdkFeeActivity;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

/**
 * 支付宝支付
 */
public final class PreOrderTask extends AsyncTask {
	private ProgressDialog progressDialog;
	private Context context;
	private int gameId;
	private int feeCode;
	private String gameUserId;
	private String orderNumber;
	private String errorMessage = "";
	private String cpCode;
	private String channelId;
	private String goodsId;
	private String goodsName;
	private int goodsNum;
	/**
	 * Package-private so AlipayThread can pass it to AliPay and SdkFeeActivity.getHandler.
	 */
	SdkFeeActivity activity;
	public PreOrderTask(SdkFeeActivity acty,final Context context, final int gameId,
			final String gameUserId,final int feeCode,int goodsNum,final String cpCode,
			final String channelId,final String goodsId,final String goodsName) {
		super();
		activity = acty;
		this.context = context;
		this.gameId = gameId;
		this.gameUserId = gameUserId;
		this.feeCode = feeCode;
		this.cpCode = cpCode;
		this.channelId = channelId;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsNum = goodsNum;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return requestOrder();
	}

	@Override
	protected final void onPostExecute(Object r) {
		String responStr = (String) r;
		super.onPostExecute(responStr);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// An empty reply means requestOrder failed, and errorMessage then holds the network text
		// it set.
		if (responStr.length() > 0) {
			String msg = "";
			try {
				responStr = Crypto.decrypt(responStr, Crypto.getKey());
				JSONObject jsonObj = new JSONObject(responStr);
				if ("0000".equals(jsonObj.getString("RESCODE"))) {
					responStr = jsonObj.getString("TRADERESULT");
					responStr = (URLDecoder.decode(responStr, "utf-8"));
					// The order string handed to AliPay is the URL-decoded TRADERESULT joined with
					// "&" to the activity's sign type.
					responStr += "&";
					responStr += SdkFeeActivity.getSignType(activity);

					if (responStr == "") {
						throw new Exception();
					}
				} else {
					msg = jsonObj.getString("RESMSG");
					msg = URLDecoder.decode(msg, "gbk");
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				// Decryption, JSON or decoding failures land here. msg is still empty unless
				// RESMSG was already read, so the toast may be blank.
				e.printStackTrace();
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			AlipayThread thread = new AlipayThread(this, responStr);
			thread.start();
		} else {
			Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		try {
			progressDialog = PayChannelItem.createProgressDialog(context);
			progressDialog.show();
		} catch (Exception e) {

		}
	}
	
	private String requestOrder() {
		try {
			DateFormat df = new SimpleDateFormat("MMddHHmmss");
			String date = df.format(new Date());

			Random r = new Random();
			// nextInt can be negative, which adds a minus sign. The 10-digit date plus those
			// characters is cut to 15; if the total is shorter than 15, substring throws and the
			// catch returns an empty string with the network message.
			orderNumber = date + r.nextInt();
			orderNumber = orderNumber.substring(0, 15);

			String request = RequestBuilder.buildAlipayOrderRequest(this.orderNumber, feeCode,goodsNum, gameUserId,
					gameId, this.cpCode, channelId, goodsId, goodsName);
			return PayChannelItem.sendRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		errorMessage = "网络异常，请检查网络";
		return "";
	}
}
