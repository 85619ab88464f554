/*
 * Covers the SMS and ALIPAY channels of SdkFeeActivity from tap to outcome. For SMS, confirmSms
 * switches to operator 46000 so SMS is offered. It replaces the activity's private huafubao with a
 * subclass that records the request map, taps SMS and confirms the charge dialog. The Alipay tests
 * check the success line, the network notice when the fee server cannot be reached, and the
 * notices for an unpaid answer and an empty user.
 */
package com.elvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.alipay.android.app.sdk.AliPay;
import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ui.SdkFeeActivity;
import com.umpay.huafubao.Huafubao;
import com.umpay.huafubao.PayType;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

/** China Mobile SMS pay and Alipay, from a tap on the fee screen. */
@RunWith(RobolectricTestRunner.class)
public class SmsAndAlipayTest extends FeeHarness {

	/** The last request handed to the screen's Huafubao. */
	private Map sent;

	/** Taps SMS on a China Mobile SIM for price x num and confirms the charge. */
	private SdkFeeActivity confirmSms(int price, int num) throws Exception {
		init("46000");
		SdkFeeActivity a = open("u3", price, num);
		// The field is replaced after the activity is built, so the request map can be seen, while
		// the call to super keeps the normal Huafubao behaviour.
		Field f = SdkFeeActivity.class.getDeclaredField("huafubao");
		f.setAccessible(true);
		f.set(a, new Huafubao(a, a) {
			public void setRequest(Map request, boolean showUi, PayType type) {
				sent = request;
				super.setRequest(request, showUi, type);
			}
		});
		tap(a, ElvarenFeeChannel.SMS.getEnName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message contains price times num: 4 and 2 give 8.
		assertEquals("本次支付将收取您" + price * num + "元话费，您确定要进行本次操作吗？", shadowOf(dialog).getMessage());
		// The negative button is the choice that starts the charge.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return a;
	}

	@Test
	public void smsPaidSucceedsWithTheTotalAndOrderAndClosesTheScreen() throws Exception {
		Huafubao.answerPaid(true);
		SdkFeeActivity a = confirmSms(4, 2);
		String event = nextEvent();
		// The success line ends with the orderId of the recorded request, which ties the callback
		// to that request.
		assertEquals("succeed u3 8 SMS " + sent.get("orderId"), event);
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsUnpaidFails() throws Exception {
		SdkFeeActivity a = confirmSms(4, 2);
		assertEquals("failed", nextEvent());
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsAmountWithoutCodeEndsInItsNotice() throws Exception {
		// 3 has no SMS code, so the dialog closes and a toast explains this. The screen stays open
		// and nothing reaches the listener.
		SdkFeeActivity a = confirmSms(3, 1);
		Host.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing(), "dialog closed");
		assertEquals("无对应金额，目前只支持2，5，8，10元", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(events.isEmpty());
	}

	@Test
	public void huafubaoErrorsAlertOnlyForCodes5To7() {
		init("46000");
		SdkFeeActivity a = open("u3", 5, 1);
		// Only codes 5, 6 and 7 return true and show an alert with the message. 4 and 8 return
		// false and show nothing, so three dialogs are shown in total.
		assertFalse(a.onError(4, "four"));
		assertTrue(ShadowAlertDialog.getShownDialogs().isEmpty());
		for (int code = 5; code <= 7; code++) {
			assertTrue(a.onError(code, "e" + code));
			assertEquals("e" + code, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		assertFalse(a.onError(8, "eight"));
		assertEquals(3, ShadowAlertDialog.getShownDialogs().size());
	}

	@Test
	public void alipayPaidSucceedsWithTheOrder() {
		AliPay.answerPaid(true);
		SdkFeeActivity a = open("u4", 5, 2);
		tap(a, ElvarenFeeChannel.ALIPAY.getEnName());
		// 5 times 2 gives 10, reported as 1000, that is 100 times the total. The exdata is 15
		// non-space characters.
		assertTrue(nextEvent().matches("succeed u4 1000 ALIPAY \\S{15}"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void alipayWithoutTheFeeServerShowsTheNetworkNotice() throws Exception {
		SdkFeeActivity a = open("u4", 5, 2);
		// Binding port 0 and closing the socket yields a port that nothing listens on, so the fee
		// server URL refuses connections.
		ServerSocket free = new ServerSocket(0);
		free.close();
		// The meta-data changes after the screen has opened, so the value is read when the payment
		// starts.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData
				.putString("ELVAREN_FEE_SERVER", "http://127.0.0.1:" + free.getLocalPort() + "/fee");
		assertEquals("网络异常，请检查网络", toastAfter(() -> tap(a, ElvarenFeeChannel.ALIPAY.getEnName())));
		assertTrue(events.isEmpty());
	}

	@Test
	public void alipayUnpaidOrRefusedEndsInTheNotice() {
		SdkFeeActivity a = open("u4", 5, 2);
		// With AliPay's default unpaid answer the tap ends in the cancel notice and the screen
		// stays open. An empty user id is refused before any order is placed.
		assertEquals("用户中途取消支付操作", toastAfter(() -> tap(a, ElvarenFeeChannel.ALIPAY.getEnName())));
		assertFalse(a.isFinishing());
		SdkFeeActivity b = open("", 5, 2);
		assertEquals("缺少用户信息，无法下单", toastAfter(() -> tap(b, ElvarenFeeChannel.ALIPAY.getEnName())));
		assertTrue(events.isEmpty());
	}
}
