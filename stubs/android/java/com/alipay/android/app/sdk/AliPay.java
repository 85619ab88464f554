// Stand-in for the Alipay SDK (a billing service, not rebuilt here). It answers unpaid: the user
// cancelled (6001), or a system error (4000) for an order text without out_trade_no and total_fee.
// Only a test's own call to answerPaid(true) makes it answer paid (9000) with the order's own
// out_trade_no and total_fee, in the text form that Result parses.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static boolean paid = false;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: whether the next payments are paid. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		if (!orderInfo.contains("out_trade_no=") || !orderInfo.contains("total_fee=")) {
			return "resultStatus={4000};memo={系统异常};result={}";
		}
		if (!paid) {
			return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}
}
