// Stand-in for the app's backend: one record (a JSON object) of the in-memory store.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** A JSON object whose values are read coerced: numbers may come as strings and the other way round. */
public class Row extends LinkedHashMap<String, Object> {

	public static Row of(Object... kv) {
		return new Row().set(kv);
	}

	public Row set(Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2)
			put(String.valueOf(kv[i]), kv[i + 1]);
		return this;
	}

	/** A copy of the named keys only (the output shape of an endpoint). */
	public Row pick(String... keys) {
		Row r = new Row();
		for (String k : keys)
			r.put(k, get(k));
		return r;
	}

	public String s(String k) {
		Object v = get(k);
		return v == null ? "" : String.valueOf(v);
	}

	public long l(String k) {
		return (long) d(k);
	}

	public int i(String k) {
		return (int) d(k);
	}

	public double d(String k) {
		Object v = get(k);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		if (v instanceof Boolean)
			return (Boolean) v ? 1 : 0;
		try {
			return Double.parseDouble(s(k).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Whether the value reads as the given one (compared as text, so 5 matches "5"). */
	public boolean is(String k, Object v) {
		Object a = get(k);
		if (a instanceof Number && v instanceof Number)
			return ((Number) a).doubleValue() == ((Number) v).doubleValue();
		return s(k).equals(String.valueOf(v));
	}

	/** Present and not empty; the client sends a missing value as "null". */
	public boolean has(String k) {
		String v = s(k);
		return !v.isEmpty() && !v.equals("null");
	}

	@SuppressWarnings("unchecked")
	public List<Object> list(String k) {
		Object v = get(k);
		if (v instanceof List)
			return (List<Object>) v;
		List<Object> l = new ArrayList<>();
		put(k, l);
		return l;
	}

	@Override
	public String toString() {
		return Json.write(this, "");
	}
}
