// Stand-in for the game platform's sign-in and billing server (the QKN_SERVER setting of the
// manifest): a small HTTP server on this machine for tests and the start. It signs accounts in,
// keeps users, tokens and the scores it is sent, answers the ranking from them, serves a small
// package file as the community app's download, and answers every payment unpaid unless a test
// calls setPaid(true).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PlatformServer {
	public static final int PORT = 47802;

	private static HttpServer server;
	private static final Map<String, String> nicknames = new HashMap<>();
	private static final Map<String, List<Integer>> scores = new HashMap<>();
	/** token -> {userid, expiry time in ms} */
	private static final Map<String, Object[]> tokens = new HashMap<>();
	private static final List<String> paidOrders = new ArrayList<>();
	private static String account;
	private static long lifetime;
	private static boolean paid;

	static {
		reset();
	}

	private PlatformServer() {
	}

	/** Starts the server once; later calls (or a server already on the port) leave it as it is. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			s.createContext("/", PlatformServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "platform-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			System.err.println("PlatformServer: port " + PORT + " already serving");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets users, tokens, scores and orders; default account, one-hour tokens, unpaid. */
	public static synchronized void reset() {
		nicknames.clear();
		scores.clear();
		tokens.clear();
		paidOrders.clear();
		setAccount("qkn1001", "Player1001");
		lifetime = 3600;
		paid = false;
	}

	/** The account the next sign-in gives; a null userid refuses the sign-in. */
	public static synchronized void setAccount(String userid, String nickname) {
		account = userid;
		if (userid != null) {
			nicknames.put(userid, nickname);
		}
	}

	public static synchronized void setTokenLifetime(long seconds) {
		lifetime = seconds;
	}

	public static synchronized void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** The scores the user has sent, in order. */
	public static synchronized List<Integer> scoresOf(String userid) {
		return new ArrayList<>(scores.getOrDefault(userid, Collections.emptyList()));
	}

	/** The product ids of the orders paid. */
	public static synchronized List<String> paidOrders() {
		return new ArrayList<>(paidOrders);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
			p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			if (path.equals("/oauth/authorize")) {
				ex.getResponseHeaders().set("Location", "http://" + ex.getRequestHeaders().getFirst("Host") + signIn(p));
				ex.sendResponseHeaders(302, -1);
			} else if (path.equals("/download/qiekenao.apk")) {
				send(ex, 200, "application/vnd.android.package-archive", packageFile());
			} else {
				send(ex, 200, "application/json", answer(path, p).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The path and fragment the sign-in page redirects to. */
	private static synchronized String signIn(Map<String, String> p) {
		if (account == null || p.getOrDefault("client_id", "").isEmpty()) {
			return "/oauth/cancel_oauth";
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new Object[] {account, System.currentTimeMillis() + lifetime * 1000});
		return "/oauth/done#access_token=" + token + "&user_id=" + enc(account) + "&expires_in=" + lifetime;
	}

	private static synchronized String answer(String path, Map<String, String> p) {
		String token = p.getOrDefault("access_token", "");
		if (path.equals("/user/logout")) {
			tokens.remove(token);
			return "{}";
		}
		Object[] t = tokens.get(token);
		if (t == null || System.currentTimeMillis() >= (Long) t[1]) {
			return error("invalid_token");
		}
		String userid = (String) t[0];
		switch (path) {
		case "/user/info":
			return user(userid);
		case "/score/submit":
			scores.computeIfAbsent(userid, k -> new ArrayList<>()).add(Integer.parseInt(p.get("score")));
			return "{\"ranking\":" + ranking(Integer.parseInt(p.get("page")), Integer.parseInt(p.get("pagesize"))) + "}";
		case "/pay":
			if (p.getOrDefault("productid", "").isEmpty()) {
				return error("bad_order");
			}
			if (!paid) {
				return error("unpaid");
			}
			paidOrders.add(p.get("productid"));
			return "{\"id\":\"QKN" + paidOrders.size() + "\",\"userid\":" + q(userid) + "}";
		default:
			return error("not_found");
		}
	}

	private static int best(String userid) {
		int best = 0;
		for (int s : scores.getOrDefault(userid, Collections.emptyList())) {
			best = Math.max(best, s);
		}
		return best;
	}

	private static String user(String userid) {
		return "{\"userid\":" + q(userid) + ",\"nickname\":" + q(nicknames.getOrDefault(userid, userid))
				+ ",\"maxscore\":" + best(userid) + "}";
	}

	/** Page (from 1) of the users who sent scores, best score first. */
	private static String ranking(int page, int pageSize) {
		List<String> ids = new ArrayList<>(scores.keySet());
		ids.sort((a, b) -> best(b) - best(a));
		StringBuilder sb = new StringBuilder("[");
		for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(ids.size(), page * pageSize); i++) {
			sb.append(sb.length() > 1 ? "," : "").append(user(ids.get(i)));
		}
		return sb.append("]").toString();
	}

	/** A small zip standing for the community app's package. */
	private static byte[] packageFile() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.setLevel(Deflater.NO_COMPRESSION);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(new byte[8192]);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				m.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
			}
		}
		return m;
	}

	private static String error(String code) {
		return "{\"error\":" + q(code) + "}";
	}

	private static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
