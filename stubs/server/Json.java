// Stand-in for the app's backend: a small JSON reader and writer (objects become Rows).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Json {
	private final String t;
	private int p;

	private Json(String text) {
		t = text;
	}

	/** Parses one JSON value; trailing white space is allowed, anything else throws. */
	public static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.p != text.length())
			throw new IllegalArgumentException("JSON: extra text at " + j.p);
		return v;
	}

	/**
	 * Writes JSON with every control character escaped (so the text holds no line break). A string
	 * starting with "/files/" is a stored file: it is written as base + that path.
	 */
	public static String write(Object v, String base) {
		StringBuilder b = new StringBuilder();
		write(b, v, base);
		return b.toString();
	}

	private static void write(StringBuilder b, Object v, String base) {
		if (v instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				b.append(sep);
				str(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue(), base);
				sep = ",";
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			String sep = "";
			for (Object o : (List<?>) v) {
				b.append(sep);
				write(b, o, base);
				sep = ",";
			}
			b.append(']');
		} else if (v == null || v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			String s = String.valueOf(v);
			str(b, s.startsWith("/files/") ? base + s : s);
		}
	}

	private static void str(StringBuilder b, String s) {
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}

	private void ws() {
		while (p < t.length() && Character.isWhitespace(t.charAt(p)))
			p++;
	}

	private Object value() {
		ws();
		if (p >= t.length())
			throw new IllegalArgumentException("JSON: unexpected end");
		char c = t.charAt(p);
		if (c == '{') {
			Row r = new Row();
			p++;
			ws();
			if (t.charAt(p) == '}') {
				p++;
				return r;
			}
			do {
				ws();
				String k = (String) value();
				ws();
				expect(':');
				r.put(k, value());
				ws();
			} while (t.charAt(p++) == ',');
			if (t.charAt(p - 1) != '}')
				throw new IllegalArgumentException("JSON: } expected at " + p);
			return r;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			p++;
			ws();
			if (t.charAt(p) == ']') {
				p++;
				return l;
			}
			do {
				l.add(value());
				ws();
			} while (t.charAt(p++) == ',');
			if (t.charAt(p - 1) != ']')
				throw new IllegalArgumentException("JSON: ] expected at " + p);
			return l;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			p++;
			// Raw control characters inside a string are kept as they are, though standard JSON
			// requires them escaped.
			while ((c = t.charAt(p++)) != '"') {
				if (c == '\\') {
					c = t.charAt(p++);
					if (c == 'u') {
						c = (char) Integer.parseInt(t.substring(p, p + 4), 16);
						p += 4;
					} else if ("bfnrt".indexOf(c) >= 0)
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
				}
				b.append(c);
			}
			return b.toString();
		}
		for (String w : new String[] { "true", "false", "null" })
			if (t.startsWith(w, p)) {
				p += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w);
			}
		int s = p;
		// Any run of these characters counts as a number, so a leading + or leading zeros, which
		// standard JSON rejects, parse here, and a run such as 1e or 1.2.3 makes Double.valueOf
		// throw NumberFormatException.
		while (p < t.length() && "+-.eE0123456789".indexOf(t.charAt(p)) >= 0)
			p++;
		String n = t.substring(s, p);
		if (n.isEmpty())
			throw new IllegalArgumentException("JSON: bad value at " + s);
		if (n.matches("-?\\d{1,9}"))
			return Integer.valueOf(n);
		if (n.matches("-?\\d+"))
			return Long.valueOf(n);
		return Double.valueOf(n);
	}

	private void expect(char c) {
		if (t.charAt(p++) != c)
			throw new IllegalArgumentException("JSON: " + c + " expected at " + (p - 1));
	}
}
