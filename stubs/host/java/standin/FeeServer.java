// Stand-in for the Elvaren fee server, a billing service not rebuilt here: a small HTTP server on
// 127.0.0.1 at the address of the manifest's ELVAREN_FEE_SERVER setting. It lists the pay methods,
// checks and keeps card, game-card and Alipay orders, and answers each query from the order it
// holds: unpaid (failed) unless a test's own call to answerPaid(true) said paid before the order.
// A test may also have it leave one payment query unanswered (an empty body).
// Its answers are encrypted as unnamed.Crypto decrypts them.
package standin;

import com.elvaren.webfee.ElvarenFeeChannel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Crypto;

public final class FeeServer {
	public static final int PORT = 47801;
	private static HttpServer server;
	private static volatile boolean paid = false;
	private static boolean nextQueryUnanswered = false;
	private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
	private static int orderCount = 0;

	private FeeServer() {
	}

	/** Starts the server once for this process. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/fee", FeeServer::handle);
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException("fee server: " + e, e);
		}
	}

	/** For tests only: whether the orders taken from now on get paid. */
	public static void answerPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests only: the next payment query gets an empty answer, as from a server that had none yet. */
	public static synchronized void leaveNextQueryUnanswered() {
		nextQueryUnanswered = true;
	}

	private static synchronized boolean unanswered(Map<String, String> f) {
		boolean skip = nextQueryUnanswered && f.getOrDefault("ACTION", "").endsWith("QUERY");
		nextQueryUnanswered &= !skip;
		return skip;
	}

	private static void handle(HttpExchange exchange) {
		try {
			Map<String, String> form = parseForm(read(exchange.getRequestBody()));
			byte[] body = unanswered(form) ? new byte[0] : encrypt(answer(form).toString()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	static JSONObject answer(Map<String, String> f) throws Exception {
		String action = f.getOrDefault("ACTION", "");
		switch (action) {
		case "PAYMETHODS":
			JSONArray list = new JSONArray();
			list.put(method("01", ElvarenFeeChannel.SMS.getCnName()));
			list.put(method("02", "充值卡"));
			for (ElvarenFeeChannel c : ElvarenFeeChannel.values()) {
				if (c.getmId() >= ElvarenFeeChannel.ALIPAY.getmId()) {
					list.put(method(c.getEnName(), c.getCnName()));
				}
			}
			return new JSONObject().put("RESCODE", "0000").put("PAYMETHODLIST", list);
		case "CARDPAY":
		case "PAY":
			return order(f, action.equals("CARDPAY"));
		case "CARDQUERY":
		case "QUERY":
			if (!signed(f)) {
				return refused("签名错误");
			}
			JSONObject order = orders.get(f.getOrDefault("SERIALNO", ""));
			if (order == null) {
				return new JSONObject().put("PAYRESULT", "2").put("RESINFO", gbk("订单不存在"));
			}
			boolean isPaid = order.getBoolean("paid");
			return new JSONObject().put("PAYRESULT", isPaid ? "1" : "2")
					.put("RESINFO", gbk(isPaid ? "支付成功" : "支付失败，充值卡未付款"))
					.put("USERID", order.getString("USERID")).put("ORDERID", order.getString("ORDERID"))
					.put("PAYMONEY", String.valueOf(order.getInt("PAYMONEY")));
		case "ALIPAYORDER":
			if (f.getOrDefault("USERID", "").isEmpty()) {
				return new JSONObject().put("RESCODE", "1001").put("RESMSG", gbk("缺少用户信息，无法下单"));
			}
			int total = Integer.parseInt(f.get("FEECODE")) * Integer.parseInt(f.get("GOODSNUM"));
			String trade = "partner=\"" + f.get("CPCODE") + "\"&out_trade_no=\"" + f.get("ORDERNO")
					+ "\"&subject=\"" + f.get("GOODSNAME") + "\"&body=\"" + f.get("GOODSID")
					+ "\"&total_fee=\"" + total + ".00\"";
			return new JSONObject().put("RESCODE", "0000").put("TRADERESULT", URLEncoder.encode(trade, "UTF-8"));
		default:
			return refused("未知请求");
		}
	}

	/** Checks a card or game-card order and keeps it under its serial number. */
	private static JSONObject order(Map<String, String> f, boolean phoneCard) throws Exception {
		if (!signed(f)) {
			return refused("签名错误");
		}
		if (f.getOrDefault("CARDNO", "").isEmpty() || f.getOrDefault("CARDPWD", "").isEmpty()) {
			return refused("卡号或密码为空");
		}
		if (phoneCard ? !f.get("CARDTYPE").matches("[012]") : channel(f.get("PAYCODE")) == null) {
			return refused("不支持的卡类型");
		}
		int total = Integer.parseInt(f.get("FEECODE")) * Integer.parseInt(f.get("GOODSNUM"));
		if (Integer.parseInt(f.getOrDefault("CARDAMOUNT", "0").trim()) < total) {
			return refused("充值卡面额不足");
		}
		String orderId;
		synchronized (FeeServer.class) {
			orderId = "EF" + (++orderCount);
		}
		orders.put(f.get("SERIALNO"), new JSONObject().put("USERID", f.getOrDefault("USERID", ""))
				.put("ORDERID", orderId).put("PAYMONEY", total).put("paid", paid));
		return new JSONObject().put("RESCODE", "200").put("RESINFO", gbk("下单成功"));
	}

	private static ElvarenFeeChannel channel(String code) {
		for (ElvarenFeeChannel c : ElvarenFeeChannel.values()) {
			if (c.getmId() > ElvarenFeeChannel.ALIPAY.getmId() && c.getEnName().equals(code)) {
				return c;
			}
		}
		return null;
	}

	private static boolean signed(Map<String, String> f) throws Exception {
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest((f.get("CPCODE") + "110011" + f.get("SERIALNO")).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02X", b & 0xFF));
		}
		return hex.toString().equals(f.get("SIGN"));
	}

	private static JSONObject method(String code, String name) throws Exception {
		return new JSONObject().put("PAYCODE", code).put("PAYNAME", gbk(name));
	}

	private static JSONObject refused(String info) throws Exception {
		return new JSONObject().put("RESCODE", "400").put("RESINFO", gbk(info));
	}

	private static String gbk(String text) throws Exception {
		return URLEncoder.encode(text, "GBK");
	}

	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Crypto.getKey().getBytes("UTF-8"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
	}

	static Map<String, String> parseForm(String body) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		return body.toString("UTF-8");
	}
}
