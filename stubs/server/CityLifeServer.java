// Stand-in for the app's backend: the HTTP(S) server, routing, envelope and transports of every API host.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One backend behind every host name of the app (stubs/hosts points them here): http on
 * 127.0.0.1:80, https on 443 with the keystore of system property citylife.keystore (password
 * citylife.keystore.password, default "changeit"). Routing is by path only, case-insensitive, with
 * or without a trailing slash: /API/Region/Method is the route "Region/Method", other paths keep
 * their leading "/". All requests run on one thread.
 */
public class CityLifeServer {

	/** An endpoint: gets the request, returns a Row (JSON object), a List (JSON array), a String (HTML) or byte[]. */
	public interface Handler {
		Object on(Req r) throws Exception;
	}

	/** Ends a request with this Code and ErrorDesc. */
	public static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	static final Map<String, Handler> routes = new HashMap<>();

	public static void on(String route, Handler h) {
		routes.put(key(route), h);
	}

	/** A success envelope with a user-readable ErrorDesc and the given fields. */
	public static Row ok(String desc, Object... kv) {
		return Row.of("Code", 0, "ErrorDesc", desc).set(kv);
	}

	public static Fail fail(int code, String desc) {
		return new Fail(code, desc);
	}

	/** Starts the server once per JVM (the tests and the launcher share it); later calls return at once. */
	public static synchronized void start() throws Exception {
		if (System.getProperties().putIfAbsent("citylife.server.started", "true") != null)
			return;
		// without TCP_NODELAY every answer waits ~40 ms for the client's delayed ACK
		System.getProperties().putIfAbsent("sun.net.httpserver.nodelay", "true");
		Store.seed();
		SysApi.init();
		ShopApi.init();
		UserApi.init();
		AccountApi.init();
		SignInApi.init();
		ShopActApi.init();
		FriendApi.init();
		DynApi.init();
		GoldApi.init();
		SetApi.init();
		MsgApi.init();
		ExecutorService one = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "citylife-server");
			t.setDaemon(true);
			return t;
		});
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", CityLifeServer::serve);
		http.setExecutor(one);
		http.start();
		String ks = System.getProperty("citylife.keystore");
		if (ks != null && new File(ks).isFile()) {
			char[] pass = System.getProperty("citylife.keystore.password", "changeit").toCharArray();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(KeyStore.getInstance(new File(ks), pass), pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", CityLifeServer::serve);
			https.setExecutor(one);
			https.start();
		} else {
			System.err.println("CityLifeServer: no keystore (-Dcitylife.keystore), https is off");
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("CityLifeServer: http://127.0.0.1:80 and https://127.0.0.1:443");
	}

	static String key(String path) {
		String k = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
		return k.startsWith("/api/") ? k.substring(5) : k;
	}

	static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), k = key(path);
			String host = ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/files/")) {
				byte[] f = Store.files.get(path.substring(7));
				send(ex, f == null ? 404 : 200, type(path), f == null ? new byte[0] : f);
				return;
			}
			Req r = new Req(host == null ? "api.example" : host);
			byte[] body = ex.getRequestBody().readAllBytes();
			boolean gz = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
			Handler h = routes.get(k);
			Object res;
			try {
				if (gz) {
					r.putAll(Req.parseReqMsg(new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8)));
				} else {
					String q = body.length > 0 ? new String(body, StandardCharsets.UTF_8) : ex.getRequestURI().getRawQuery();
					for (String kv : q == null ? new String[0] : q.split("&"))
						if (kv.startsWith("ReqMsg="))
							r.putAll(Req.parseReqMsg(kv.substring(7)));
						else if (kv.contains("=")) // the Weibo API's plain parameters
							r.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), StandardCharsets.UTF_8),
									URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), StandardCharsets.UTF_8));
				}
				if (h == null && k.startsWith("/")) {
					send(ex, 404, "text/html; charset=utf-8", "<html><body>页面不存在</body></html>".getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (h == null)
					throw fail(-3, "暂不支持该功能");
				res = h.on(r);
			} catch (Fail f) {
				res = Row.of("Code", f.code, "ErrorDesc", f.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				res = Row.of("Code", -2, "ErrorDesc", "服务器出错了，请稍后再试");
			}
			if (res instanceof Row) {
				((Row) res).putIfAbsent("Code", 0);
				((Row) res).putIfAbsent("ErrorDesc", "操作成功");
			}
			String log = r.toString();
			System.err.println("CityLifeServer: " + ex.getRequestMethod() + " " + host + path + (gz ? " gzip " : " ")
					+ (log.length() > 200 ? log.substring(0, 200) + "..." : log));
			if (res instanceof byte[])
				send(ex, 200, type(path), (byte[]) res);
			else if (res instanceof String)
				send(ex, 200, "text/html; charset=utf-8", ((String) res).getBytes(StandardCharsets.UTF_8));
			else if (gz)
				send(ex, 200, "application/octet-stream", gzip(Json.write(res, "http://" + r.host)));
			else
				send(ex, 200, "application/json; charset=utf-8", Json.write(res, "http://" + r.host).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/**
	 * The Z uploads read the answer line by line (dropping 0x0A and 0x0D) before they gunzip it:
	 * stored (uncompressed) gzip with mtime 0, and spaces after the JSON until no such byte is left.
	 */
	static byte[] gzip(String json) throws IOException {
		for (int pad = 0;; pad++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(b) {
				{
					def.setLevel(Deflater.NO_COMPRESSION);
				}
			}) {
				z.write((json + " ".repeat(pad)).getBytes(StandardCharsets.UTF_8));
			}
			byte[] out = b.toByteArray();
			boolean clean = true;
			for (byte c : out)
				clean &= c != 10 && c != 13;
			if (clean)
				return out;
		}
	}

	static String type(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg" : p.matches(".*\\.html?") ? "text/html; charset=utf-8" : "application/octet-stream";
	}

	static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}
}
