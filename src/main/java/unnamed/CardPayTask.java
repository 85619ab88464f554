/*
 * Pays with a prepaid phone card on a background thread in two phases: pay() submits a signed
 * card-payment request, then polls the order status until the server reports success or failure,
 * or until 60 passes run out. pay() leaves the toast text in message and the order details in
 * result. onPostExecute reads both on the UI thread, which AsyncTask runs after doInBackground. On
 * success it tells the result listener which carrier card channel was used and closes a hosting
 * SdkFeeActivity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ElvarenFeeViewStatus;
import com.elvaren.webfee.ui.SdkFeeActivity;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 充值卡支付
 */
public final class CardPayTask extends AsyncTask {
	private ProgressDialog progressDialog;
	private Context context;
	private ElvarenFeeViewStatus viewStatus;
	private String signKey = "110011";
	private int gameId;
	private String gameUserId;
	private int feeCode;
	private String cpCode;
	private String channelId;
	private String cardNumber;
	private String cardPassword;
	private String cardAmount;
	/**
	 * Default toast text; pay() overwrites it with the server's decoded message, and every
	 * exception path resets it to this value.
	 */
	private String message = "支付失败";
	private String goodsId = "";
	private String goodsName = "";
	private PayResult result = null;
	private String serialNo = "";
	private int goodsNum = 1;
	
	@Override
	protected final Object doInBackground(Object... params) {
		return pay();
	}

	@Override
	protected final void onPostExecute(Object r) {
		String result = (String) r;
		super.onPostExecute(result);

		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}

		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

		if (result.equals("true")) {

			if (ElvarenFee.getElvarenFeeResultListener() != null) {
				// China Mobile card is the fallback, so any view status other than Unicom or
				// Telecom is reported as a China Mobile card payment.
				ElvarenFeeChannel channel = ElvarenFeeChannel.CHINA_MOBILE_CARD;
				if (viewStatus == ElvarenFeeViewStatus.CARD_CHINA_UNICOM) {
					channel = ElvarenFeeChannel.CHINA_UNICOM_CARD;
				} else if (viewStatus == ElvarenFeeViewStatus.CARD_CHINA_TELECOM) {
					channel = ElvarenFeeChannel.CHINA_TELECOM_CARD;
				}
				if (ElvarenFee.getElvarenFeeResultListener() != null) {
					ElvarenFee.getElvarenFeeResultListener().elvarenFeeSucceed(
							this.result.userId, this.result.money, channel, this.result.orderId);
				}
			}
			
			if (context instanceof SdkFeeActivity) {
				((SdkFeeActivity) context).finish();
			}
		}
	}

	public CardPayTask(final Context context,final ElvarenFeeViewStatus viewStatus,final String channelId,int gameId, 
			String gameUserId, int feeCode, int goodsNum,String cpCode,String cardNumber,String cardPassword,String cardAmount,String goodsId,String goodsName) {
		super();
		this.context = context;
		this.viewStatus = viewStatus;
		this.gameId = gameId;
		this.gameUserId = gameUserId;
		this.feeCode = feeCode;
		this.cpCode = cpCode;
		this.channelId = channelId;
		this.cardNumber = cardNumber;
		this.cardPassword = cardPassword;
		this.cardAmount = cardAmount;
		this.goodsId = goodsId;
		this.goodsName = goodsName;
		this.goodsNum = goodsNum;
		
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
	
	private String pay() {
		try {
			
			// Maps the carrier view to the card type code sent to the server; any other view
			// status sends -1.
			int cardType = -1;
			if (viewStatus == ElvarenFeeViewStatus.CARD_CHINA_MOBILE) {
				cardType = 0;
			} else if (viewStatus == ElvarenFeeViewStatus.CARD_CHINA_UNICOM) {
				cardType = 1;
			} else if (viewStatus == ElvarenFeeViewStatus.CARD_CHINA_TELECOM) {
				cardType = 2;
			}

			// Draws until the value is at least 10, so rand always has two digits (10 to 99). The
			// serial therefore has a fixed length: 17 timestamp digits plus 2, 19 characters in
			// all.
			int rand = 0;
			do {
				rand = (int)(Math.random() * 100);
			} while(rand < 10);
			
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String date = df.format(new Date());
			String serialno = date + rand;
			Logger.log("DEBUG", "serialno" + serialno);
			serialNo = serialno;
			
			// Every status query below reuses this sign, so it depends only on cpCode, signKey and
			// this serial.
			String sign = md5Hex(this.cpCode+ this.signKey + serialno);
			// 参数提交
			String request = RequestBuilder.buildCardPayRequest(this.cpCode, this.channelId,gameId, goodsId, this.gameUserId ,
					this.serialNo,this.cardAmount,this.cardNumber,this.cardPassword,cardType,feeCode,goodsNum,sign,goodsName);
			String response = PayChannelItem.sendRequest(request);
			
			response = Crypto.decrypt(response, Crypto.getKey());
			
			JSONObject jsonRes = new JSONObject(response);
			// Any RESCODE other than "200" ends the payment at once. The reported result is built
			// from local values: the amount is feeCode times goodsNum (6 and 2 give 12), and the
			// order id is the generated serial.
			if (!"200".equals(jsonRes.optString("RESCODE"))) {
				message = URLDecoder.decode(jsonRes.optString("RESINFO"), "gbk");
				
				result = new PayResult();
				result.money = feeCode * goodsNum;
				result.userId = gameUserId;
				result.orderId = this.serialNo;
				
				return "false";
			}
		
			// Polls at most 60 times, sleeping 3 seconds after each empty or pending answer. A
			// card that stays pending waits about three minutes plus request time, then this gives
			// up with "false" and the default message.
			for (int i = 0; i < 60; i++) {
				Logger.log("神舟付查询结果循环：", i + "");
				
				request = RequestBuilder.buildCardQueryRequest(this.cpCode, this.serialNo,sign);
				response = PayChannelItem.sendRequest(request);
				String decryptResponse = "";
				if (response != null && response.length()> 0) {
					decryptResponse = Crypto.decrypt(response, Crypto.getKey());
				} else {
					Thread.sleep(3000);   // no answer to this query: ask again
					continue;
				}
				
				Logger.log("epay", decryptResponse);
				
				JSONObject json = new JSONObject(decryptResponse);
				
				String payResult = json.optString("PAYRESULT");
				// PAYRESULT "1" ends with success and "0" means still pending. Any other value,
				// including a missing field, ends with failure.
				if ("1".equals(payResult)) {
					message = URLDecoder.decode(json.optString("RESINFO", ""), "gbk");
					
					result = new PayResult();
					result.userId = json.optString("USERID", "");
					result.orderId = json.optString("ORDERID", "");
					// An empty or non-numeric PAYMONEY makes parseInt throw. That lands in the
					// catch below and reports failure with the default message, even though the
					// server said "1".
					result.money = Integer.parseInt(json.optString("PAYMONEY", ""));
					                 
					return "true";
					
				} else if ("0".equals(payResult)) {
					Thread.sleep(3000);
				}
				else {
					message = URLDecoder.decode(json.optString("RESINFO", ""), "gbk");
					
					result = new PayResult();
					result.userId = json.optString("USERID", "");
					result.orderId = json.optString("ORDERID", "");
					result.money = Integer.parseInt(json.optString("PAYMONEY", ""));
					
					return "false";
				}
			}
			return "false";
		} catch (Exception e) {
			message = "支付失败";
			e.printStackTrace();
		}
		return "false";
	}
	
	/**
	 * Returns the uppercase hex MD5 of the UTF-8 bytes, or null if anything throws. OR-ing each
	 * byte with 0x100 forces three hex digits, so substring(1, 3) keeps a leading zero: byte 0x0A
	 * gives "10a", then "10A", then "0A". Sixteen bytes give 32 characters.
	 */
	private static String md5Hex(String source) {
		StringBuffer sb = new StringBuffer(32);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] array = digest.digest(source.getBytes("utf-8"));
			for (int i = 0; i < array.length; ++i) {
				int b = array[i] & 0xFF;
				String str = Integer.toHexString(0x100 | b).toUpperCase()
						.substring(1, 3);
				sb.append(str);
			}
		} catch (Exception e) {
			return null;
		}
		return sb.toString();
	}
	
}
