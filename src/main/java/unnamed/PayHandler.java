/*
 * Receives the AliPay result that AlipayThread posts and turns it into the SDK outcome. The raw
 * text goes into the shared Result.resultText first, because parseResultStatus, parseOrder and
 * getLastOrder read it from there. Status "9000" reports success with the amount of Result's last
 * order and closes the activity; any other status shows Result's message for that code.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvaren.ElvarenFee;
import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.epay.alipay.Result;
import com.elvaren.webfee.ui.SdkFeeActivity;

public final class PayHandler extends Handler {
	private SdkFeeActivity activity;

	public PayHandler(SdkFeeActivity acty) {
		activity = acty;
	}

	@Override
	public final void handleMessage(Message msg) {

		Result.resultText = (String) msg.obj;
		switch (msg.what) {
		case 1: {
			// 提取出报文中的成功信息
			String code = Result.parseResultStatus();
			String orderId = Result.parseOrder();
			if (code.equals("9000")) {

				if (ElvarenFee.getElvarenFeeResultListener() != null) {
					PayResult result = Result.getLastOrder();
					ElvarenFee.getElvarenFeeResultListener().elvarenFeeSucceed(
							SdkFeeActivity.getGameUserId(activity), result.money, ElvarenFeeChannel.ALIPAY,orderId);
				}

				activity.finish();
				
			} else {
				Toast.makeText(SdkFeeActivity.getContext(activity),
						Result.getStatusMessage(code),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		}
	}

}
