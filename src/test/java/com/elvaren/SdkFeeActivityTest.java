/*
 * Drives SdkFeeActivity as a user would. Each test opens it from a pay intent, taps channel items
 * in the grid, fills the card forms by view name and presses confirm. It then checks the toast
 * text, whether the activity finishes and which listener lines arrive. FeeServer decides whether a
 * card is paid, and the face value entered or chosen decides whether the card covers the order
 * total.
 */
package com.elvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;

import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ui.SdkFeeActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FeeServer;

/** The fee screen, phone card and game card payments, as a user taps them. */
@RunWith(RobolectricTestRunner.class)
public class SdkFeeActivityTest extends FeeHarness {

	@Test
	public void gridShowsEachChannelAndBackAndCloseCancel() {
		SdkFeeActivity a = open("u1", 5, 1);
		Adapter grid = SdkFeeActivity.getChannelListView(a).getAdapter();
		List<String> codes = codes();
		assertEquals(codes.size(), grid.getCount());
		// Each grid item is a map: ItemText must be the CnName of the channel whose EnName matches
		// the code, and ItemImage must be a non-zero value.
		for (int i = 0; i < codes.size(); i++) {
			Map item = (Map) grid.getItem(i);
			String name = null;
			for (ElvarenFeeChannel c : ElvarenFeeChannel.values()) {
				// Keeps the last matching channel's name, or null if none matches.
				name = c.getEnName().equals(codes.get(i)) ? c.getCnName() : name;
			}
			assertEquals(name, item.get("ItemText"));
			assertNotEquals(codes.get(i), 0, item.get("ItemImage"));
		}
		// Tapping a channel hides the grid and shows its form. The first back returns to the grid
		// without finishing or a callback, and the second back finishes with cancel.
		tap(a, ElvarenFeeChannel.QQ.getEnName());
		assertEquals(View.GONE, SdkFeeActivity.getChannelListView(a).getVisibility());
		view(a, "egamewebfee_top_back").performClick();
		assertEquals(View.VISIBLE, SdkFeeActivity.getChannelListView(a).getVisibility());
		assertFalse(a.isFinishing());
		assertTrue(events.isEmpty());
		view(a, "egamewebfee_top_back").performClick();
		assertTrue(a.isFinishing());
		assertEquals(List.of("cancel"), events);
		// On a new screen, the close button cancels at once from the grid.
		SdkFeeActivity b = open("u1", 5, 1);
		view(b, "egamewebfee_top_close").performClick();
		assertTrue(b.isFinishing());
		assertEquals(List.of("cancel", "cancel"), events);
	}

	/** Pays with a phone card of the channel, the last amount of its spinner (500 yuan) chosen; returns the notice. */
	private String payByPhoneCard(ElvarenFeeChannel channel, int price) {
		SdkFeeActivity a = open("u1", price, 1);
		tap(a, channel.getEnName());
		Spinner amounts = view(a, "money_spinner");
		// Selecting the last amount and then idling the looper lets the selection listener run
		// before the form is filled.
		amounts.setSelection(amounts.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		fill(a, "card_number", "1234", "card_pwd", "99");
		String notice = click(a, "card_confirm");
		// The screen finishes exactly when the notice reports success.
		assertEquals(notice.equals("支付成功"), a.isFinishing());
		return notice;
	}

	@Test
	public void phoneCardPaysAndNamesItsChannel() {
		// With the next query left unanswered, all three channels are still expected to succeed.
		FeeServer.answerPaid(true);
		FeeServer.leaveNextQueryUnanswered();
		for (ElvarenFeeChannel c : new ElvarenFeeChannel[] { ElvarenFeeChannel.CHINA_MOBILE_CARD,
				ElvarenFeeChannel.CHINA_TELECOM_CARD, ElvarenFeeChannel.CHINA_UNICOM_CARD }) {
			assertEquals("支付成功", payByPhoneCard(c, 500));
			// Each success line carries the user, the 500 total, the channel and an exdata of EF
			// followed by digits.
			assertTrue(nextEvent().matches("succeed u1 500 " + c + " EF\\d+"));
		}
	}

	@Test
	public void phoneCardRefusedOrUnpaidEndsInTheNotice() {
		// A 501 order against a 500 card is refused for its face value. The 500 order then meets
		// FeeServer's default unpaid answer, and neither case reaches the listener.
		assertEquals("充值卡面额不足", payByPhoneCard(ElvarenFeeChannel.CHINA_UNICOM_CARD, 501));
		assertEquals("支付失败，充值卡未付款", payByPhoneCard(ElvarenFeeChannel.CHINA_TELECOM_CARD, 500));
		assertTrue(events.isEmpty());
	}

	@Test
	public void phoneCardFormAsksForNumberAndPassword() {
		// The number is checked before the password, so an empty form shows the number notice
		// first.
		SdkFeeActivity a = open("u1", 10, 1);
		tap(a, ElvarenFeeChannel.CHINA_TELECOM_CARD.getEnName());
		assertEquals("请输入充值卡号", click(a, "card_confirm"));
		fill(a, "card_number", "1234");
		assertEquals("请输入充值卡密码", click(a, "card_confirm"));
	}

	/** Pays a 20 yuan order with a game card of the channel and returns the notice. */
	private String payByGameCard(ElvarenFeeChannel channel, String faceValue) {
		// 10 times 2 gives a 20 order total, which the entered face value has to cover.
		SdkFeeActivity a = open("u2", 10, 2);
		tap(a, channel.getEnName());
		fill(a, "card_no", "555", "card_no_confirm", "555", "card_password", "77", "card_total_money", faceValue);
		String notice = click(a, "game_card_confirm");
		assertEquals(notice.equals("支付成功"), a.isFinishing());
		return notice;
	}

	@Test
	public void gameCardPays() {
		FeeServer.answerPaid(true);
		FeeServer.leaveNextQueryUnanswered();
		assertEquals("支付成功", payByGameCard(ElvarenFeeChannel.JUNWANG, "20"));
		assertTrue(nextEvent().matches("succeed u2 20 JUNWANG EF\\d+"));
	}

	@Test
	public void gameCardRefusedOrUnpaidEndsInTheNotice() {
		// A face value of 10 is below the 20 total and is refused. 50 covers it, but FeeServer
		// answers unpaid.
		assertEquals("充值卡面额不足", payByGameCard(ElvarenFeeChannel.YIBAO, "10"));
		assertEquals("支付失败，充值卡未付款", payByGameCard(ElvarenFeeChannel.TIANXIATONG, "50"));
		assertTrue(events.isEmpty());
	}

	@Test
	public void gameCardFormChecksEachFieldAndTheRepeatedNumber() {
		// Each confirm reports only the first empty field, in the order number, confirmation,
		// password, face value. The 555 against 556 mismatch is reported only once all four fields
		// are filled.
		SdkFeeActivity a = open("u2", 10, 2);
		tap(a, ElvarenFeeChannel.QQ.getEnName());
		assertEquals("请输入充值卡号", click(a, "game_card_confirm"));
		fill(a, "card_no", "555");
		assertEquals("请输入确认卡号", click(a, "game_card_confirm"));
		fill(a, "card_no_confirm", "556");
		assertEquals("请输入密码", click(a, "game_card_confirm"));
		fill(a, "card_password", "77");
		assertEquals("请输入充值卡面额", click(a, "game_card_confirm"));
		fill(a, "card_total_money", "20");
		assertEquals("两次卡号不一致", click(a, "game_card_confirm"));
		assertFalse(a.isFinishing());
	}
}
