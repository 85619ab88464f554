/*
 * Runs the blocking AliPay pay call off the UI thread with the order string PreOrderTask built,
 * then posts the raw result as message code 1 to the activity's handler, where PayHandler parses
 * it.
 */
package unnamed;

import android.os.Message;

import com.alipay.android.app.sdk.AliPay;
import com.elvaren.webfee.ui.SdkFeeActivity;

final class AlipayThread extends Thread {
	private PreOrderTask task;
	private final String orderInfo;

	AlipayThread(PreOrderTask t, String orderInfo) {
		super();
		task = t;
		this.orderInfo = orderInfo;
	}

	@Override
	public final void run() {
		String result = new AliPay(task.activity, SdkFeeActivity
				.getHandler(task.activity)).pay(orderInfo);

		// 处理交易结果
		Message msg = new Message();
		msg.what = 1;
		msg.obj = result;

		SdkFeeActivity.getHandler(task.activity).sendMessage(msg);
	}

}
