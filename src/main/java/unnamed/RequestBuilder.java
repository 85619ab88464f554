/*
 * Static builders that each pass an ACTION value and the order's fields to form as alternating
 * name and value arguments; form joins them into an application/x-www-form-urlencoded string. The
 * card and generic pay requests share one field order and differ only in ACTION and in CARDTYPE
 * versus PAYCODE; the two query requests carry just CPCODE, SERIALNO and SIGN. Ints are printed in
 * decimal and nulls become empty values.
 */
package unnamed;

import java.net.URLEncoder;

/**
 * Builds the form-encoded requests that the fee tasks post to the fee server. ACTION names the
 * service; the other fields are the order's values.
 */
public final class RequestBuilder {
	private RequestBuilder() {
	}

	public static String buildPayMethodsRequest(int gameId) {
		return form("ACTION", "PAYMETHODS", "GAMEID", gameId);
	}

	public static String buildCardPayRequest(String cpCode, String channelId, int gameId, String goodsId,
			String gameUserId, String serialNo, String cardAmount, String cardNumber, String cardPassword,
			int cardType, int feeCode, int goodsNum, String sign, String goodsName) {
		return form("ACTION", "CARDPAY", "CPCODE", cpCode, "CHANNELID", channelId, "GAMEID", gameId,
				"GOODSID", goodsId, "USERID", gameUserId, "SERIALNO", serialNo, "CARDAMOUNT", cardAmount,
				"CARDNO", cardNumber, "CARDPWD", cardPassword, "CARDTYPE", cardType, "FEECODE", feeCode,
				"GOODSNUM", goodsNum, "SIGN", sign, "GOODSNAME", goodsName);
	}

	public static String buildCardQueryRequest(String cpCode, String serialNo, String sign) {
		return form("ACTION", "CARDQUERY", "CPCODE", cpCode, "SERIALNO", serialNo, "SIGN", sign);
	}

	public static String buildPayRequest(String cpCode, String channelId, int gameId, String goodsId,
			String gameUserId, String serialNo, String cardAmount, String cardNumber, String cardPassword,
			String payCode, int feeCode, int goodsNum, String sign, String goodsName) {
		return form("ACTION", "PAY", "CPCODE", cpCode, "CHANNELID", channelId, "GAMEID", gameId,
				"GOODSID", goodsId, "USERID", gameUserId, "SERIALNO", serialNo, "CARDAMOUNT", cardAmount,
				"CARDNO", cardNumber, "CARDPWD", cardPassword, "PAYCODE", payCode, "FEECODE", feeCode,
				"GOODSNUM", goodsNum, "SIGN", sign, "GOODSNAME", goodsName);
	}

	public static String buildQueryRequest(String cpCode, String serialNo, String sign) {
		return form("ACTION", "QUERY", "CPCODE", cpCode, "SERIALNO", serialNo, "SIGN", sign);
	}

	public static String buildAlipayOrderRequest(String orderNumber, int feeCode, int goodsNum,
			String gameUserId, int gameId, String cpCode, String channelId, String goodsId, String goodsName) {
		return form("ACTION", "ALIPAYORDER", "ORDERNO", orderNumber, "FEECODE", feeCode, "GOODSNUM", goodsNum,
				"USERID", gameUserId, "GAMEID", gameId, "CPCODE", cpCode, "CHANNELID", channelId,
				"GOODSID", goodsId, "GOODSNAME", goodsName);
	}

	/**
	 * Names are appended raw and only values are URL-encoded, so names must stay plain ASCII
	 * without & or =. An odd-length argument list throws ArrayIndexOutOfBoundsException at its
	 * last name. Example: form("ACTION", "QUERY", "SIGN", null) gives "ACTION=QUERY&SIGN=", and a
	 * value "a b" becomes "a+b".
	 */
	private static String form(Object... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (i > 0) {
					sb.append('&');
				}
				Object value = pairs[i + 1];
				sb.append(pairs[i]).append('=').append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform supports; wrapping the exception as unchecked
			// spares the builders a throws clause.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
