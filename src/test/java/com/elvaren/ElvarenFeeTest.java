/*
 * Tests ElvarenFee's static setup and its payment entry point through the FeeHarness steps. init
 * reads the game and cp codes from the manifest meta-data and builds the pay method list, whose
 * SMS entry depends on the SIM operator. pay checks the order total and a one-second throttle
 * before starting SdkFeeActivity with the order extras. The remaining tests cover the serial and
 * order id formats, ElvarenFeeCode's amount rules with the CARDPAY switch, and Result's parsing of
 * the answer text held in its static field.
 */
package com.elvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvaren.webfee.ElvarenFeeChannel;
import com.elvaren.webfee.ElvarenFeeCode;
import com.elvaren.webfee.epay.alipay.Result;
import com.elvaren.webfee.ui.SdkFeeActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ElvarenFee.init, ElvarenFee.pay and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class ElvarenFeeTest extends FeeHarness {

	@Test
	public void initReadsMetaDataAndLoadsPayMethodsWithSmsOnChinaMobile() {
		// With operator 46000 the list starts with 01, then 0201, 0203 and 0202 in that order,
		// then every channel from ALIPAY's id upward in enum order.
		init("46000");
		assertEquals(1023, ElvarenFee.getGameId());
		assertEquals(5937, ElvarenFee.getCpCode());
		List<String> expected = new ArrayList<>(List.of("01", "0201", "0203", "0202"));
		for (ElvarenFeeChannel c : ElvarenFeeChannel.values()) {
			if (c.getmId() >= ElvarenFeeChannel.ALIPAY.getmId()) {
				expected.add(c.getEnName());
			}
		}
		assertEquals(expected, codes());
	}

	@Test
	public void smsIsLeftOutOnOtherOperators() {
		// An empty operator string is handled like any operator that does not match.
		for (String operator : new String[] { "46001", "46003", "" }) {
			init(operator);
			assertFalse(operator, codes().contains("01"));
			assertTrue(operator, codes().contains("0201"));
		}
	}

	@Test
	public void payOpensTheFeeScreenWithTheOrder() {
		// Price 6 times 2 items gives totalMoney 12. goodsId and goodsName are copied from the pay
		// call.
		Intent intent = payIntent("u1", 6, 2);
		assertEquals(SdkFeeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("u1", intent.getStringExtra("gameUserId"));
		assertEquals(6, intent.getIntExtra("feeCode", 0));
		assertEquals(2, intent.getIntExtra("goodsNum", 0));
		assertEquals(12, intent.getIntExtra("totalMoney", 0));
		assertEquals("g7", intent.getStringExtra("goodsId"));
		assertEquals("Gem", intent.getStringExtra("goodsName"));
	}

	@Test
	public void payKeepsTheTotalWithin1To10000AndThrottles() throws Exception {
		// Totals outside 1 to 10000 start nothing. 0×5=0, 10001×1 and 5001×2=10002 are refused,
		// while 1×10000 sits exactly on the upper bound.
		assertNull(payIntent("u1", 0, 5));
		assertNull(payIntent("u1", 10001, 1));
		assertNull(payIntent("u1", 5001, 2));
		assertEquals(10000, payIntent("u1", 1, 10000).getIntExtra("totalMoney", 0));
		// The throttle is not cleared here, so this call comes right after an accepted pay and is
		// dropped. After sleeping 1.1 s, the same call goes through.
		ElvarenFee.pay("u1", 1, 1, "g7", "Gem");
		assertNull("a second pay within 1 s", started());
		Thread.sleep(1100);
		ElvarenFee.pay("u1", 1, 1, "g7", "Gem");
		assertEquals(1, started().getIntExtra("totalMoney", 0));
	}

	@Test
	public void payWithoutMethodsTellsTheUser() {
		// With the list emptied after init, pay has no method to offer; it shows a toast and
		// starts no fee screen.
		ElvarenFee.setPayMethods(new ArrayList());
		assertEquals("没有可用的支付方式", toastAfter(() -> assertNull(payIntent("u1", 5, 1))));
	}

	@Test
	public void helpersGiveSerialsOrderIdsAndMetaData() {
		// A serial depends on the current time, so only its shape is checked: 19 digits, today's
		// yyyyMMdd first, and a last two digits of at least 10.
		String serial = ElvarenFee.getserialno();
		assertTrue(serial, serial.matches("\\d{19}"));
		assertTrue(serial, serial.startsWith(new SimpleDateFormat("yyyyMMdd").format(new Date())));
		assertTrue(serial, Integer.parseInt(serial.substring(17)) >= 10);
		// The prefix, a literal E and the number are joined, so ("A1", 7) gives A1E7.
		assertEquals("A1E7", ElvarenFee.getOrderId("A1", 7));
		assertEquals("901023", ElvarenFee.getCFromer());
		// Lookups return the manifest value as a string, even for the numeric gameId. The default
		// is returned only when the key is absent.
		assertEquals("123456", ElvarenFee.getMetaDataValue("channelId", "x", app()));
		assertEquals("1023", ElvarenFee.getMetaDataValue("gameId", "x", app()));
		assertEquals("x", ElvarenFee.getMetaDataValue("absent", "x", app()));
		ElvarenFee.destroy();
	}

	@Test
	public void feeCodeRules() {
		// Every fee code's display name is its price followed by the same suffix.
		for (ElvarenFeeCode c : ElvarenFeeCode.values()) {
			assertEquals(c.getPrice() + "元", c.getName());
		}
		assertTrue(ElvarenFeeCode.isSmsFeeMoney(5));
		assertFalse(ElvarenFeeCode.isSmsFeeMoney(3));
		assertTrue(ElvarenFeeCode.isSmsFeeCode(ElvarenFeeCode.TEN_YUAN));
		assertFalse(ElvarenFeeCode.isSmsFeeCode(ElvarenFeeCode.THIRTY_YUAN));
		// Card amounts have bounds: for mobile cards 500 passes and 501 fails, and for unicom
		// cards 1 passes and 0 fails.
		assertTrue(ElvarenFeeCode.isChinaMobileCardFeeMoney(500) && ElvarenFeeCode.isChinaUnicomCardFeeMoney(1));
		assertFalse(ElvarenFeeCode.isChinaMobileCardFeeMoney(501) || ElvarenFeeCode.isChinaUnicomCardFeeMoney(0));
		assertTrue(ElvarenFeeCode.isChinaTelecomCardFeeMoney(100));
		// CARDPAY is a static switch. The finally block restores it so later tests still see card
		// payments enabled.
		ElvarenFeeCode.CARDPAY = false;
		try {
			assertFalse(ElvarenFeeCode.isChinaMobileCardFeeMoney(10));
		} finally {
			ElvarenFeeCode.CARDPAY = true;
		}
		// isAlipayFeeMoney accepts even -1, and no Aidou codes are defined.
		assertTrue(ElvarenFeeCode.isAlipayFeeMoney(-1));
		assertEquals(0, ElvarenFeeCode.getAidouFeeCodes().length);
	}

	@Test
	public void resultParsesAlipayAnswers() {
		// Result reads the static resultText. Status 9000 is kept, out_trade_no becomes the order
		// id, and total_fee 0.5 is stored as money 50, that is 100 times the value.
		Result.resultText = "resultStatus={9000};memo={};result={partner=\"5937\"&out_trade_no=\"A7\"&total_fee=\"0.5\"&success=\"true\"}";
		assertEquals("9000", Result.parseResultStatus());
		assertEquals("A7", Result.parseOrder());
		assertEquals("A7", Result.getLastOrder().orderId);
		assertEquals(50, Result.getLastOrder().money);
		// Status 1234 is unknown, so parseResultStatus falls back to -1. An empty result block
		// gives an empty order, and getStatusMessage has no text for 1234.
		Result.resultText = "resultStatus={1234};memo={x};result={}";
		assertEquals("-1", Result.parseResultStatus());
		assertEquals("", Result.parseOrder());
		assertEquals("其他错误", Result.getStatusMessage("-1"));
		assertEquals("用户中途取消支付操作", Result.getStatusMessage("6001"));
		assertEquals("", Result.getStatusMessage("1234"));
	}
}
