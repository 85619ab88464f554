// Stand-in for the Huafubao (China Mobile phone bill) SDK, a billing service not rebuilt here.
// A request missing a field goes to the listener's onError (code 5). A complete one is answered,
// as the real SDK answers, through the activity's onActivityResult with request code 5554 and the
// extra "succ": false (unpaid), unless a test's own call to answerPaid(true) says paid; the extra
// "orderId" hands back the request's order id.
package com.umpay.huafubao;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;

public class Huafubao {
	public static final int REQUEST_CODE = 5554;
	private static final String[] FIELDS = { "merId", "goodsId", "orderId", "merDate", "amount" };
	private static boolean paid = false;

	private final Activity activity;
	private final HuafubaoListener listener;

	public Huafubao(Activity activity, HuafubaoListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** For tests only: whether the next payments are paid. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void setRequest(Map request, boolean showUi, PayType type) {
		for (String field : FIELDS) {
			Object value = request.get(field);
			if (value == null || value.toString().length() == 0) {
				listener.onError(5, "缺少参数" + field);
				return;
			}
		}
		final Intent result = new Intent();
		result.putExtra("succ", paid);
		result.putExtra("orderId", request.get("orderId").toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, result);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
