// Stand-in for the app's backend: one request's parameters (ReqMsg), its host and its caller's session.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The ReqMsg values, read coerced through Row (the app sends every value as a string). */
public class Req extends Row {
	/** Host the request came to; files are given back as absolute URLs on it. */
	final String host;

	Req(String host) {
		this.host = host;
	}

	/** Absolute URL of a stored file path on the host asked ("/files/..."). */
	public String abs(String path) {
		return "http://" + host + path;
	}

	/** Parses ReqMsg, URL-decoding it again until it reads as a JSON object. */
	static Row parseReqMsg(String raw) {
		for (int n = 0; n < 5 && raw != null; n++) {
			try {
				Object o = Json.parse(raw);
				if (o instanceof Row)
					return (Row) o;
			} catch (RuntimeException e) {
				// not JSON yet
			}
			try {
				raw = URLDecoder.decode(raw, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				break;
			}
		}
		return new Row();
	}

	/** A base64 value (a picture or a voice file); line breaks in it are skipped. */
	public byte[] bytes(String k) {
		return Base64.getMimeDecoder().decode(s(k));
	}

	/** The caller's session row, or null (no SessionID, unknown, or idle for 30 days). */
	public Row session() {
		String sid = has("SessionID") ? s("SessionID") : s("SeesionID");
		Row s = Store.first("sessions", r -> r.is("SessionID", sid));
		if (s == null || Store.now() - s.l("LastDate") > 30 * 86400L)
			return null;
		s.put("LastDate", Store.now());
		return s;
	}

	/** The caller's UID, 0 when not logged in (for endpoints where the session is optional). */
	public int uid() {
		Row s = session();
		return s == null ? 0 : s.i("UID");
	}

	/** The logged-in caller; without a valid session the request ends with Code -1. */
	public Row user() {
		Row s = session();
		Row u = s == null ? null : Store.byId("users", "UID", s.get("UID"));
		if (u == null)
			throw CityLifeServer.fail(-1, "登录已失效，请重新登录");
		return u;
	}
}
