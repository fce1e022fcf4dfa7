// Stand-in for the app's backend: the in-memory store (named tables of Rows, stored files), seeded from seed.json.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every table is a list of Rows under a name ("users", "shops", ...), made on first use. All
 * requests run on one thread, so nothing here locks.
 */
public class Store {
	static final Map<String, List<Row>> tables = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static int fileSeq;

	/** Now as the app counts time: Unix seconds of the Beijing wall clock (+8 h). */
	public static long now() {
		return (System.currentTimeMillis() + 28800000L) / 1000;
	}

	/** Today's number of days since 1970 on the Beijing clock. */
	public static long today() {
		return now() / 86400;
	}

	public static List<Row> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Appends a row; when it has no idKey it gets the table's highest idKey + 1 (the first is 1). */
	public static Row add(String table, String idKey, Row r) {
		if (idKey != null && !r.has(idKey)) {
			long max = 0;
			for (Row o : t(table))
				max = Math.max(max, o.l(idKey));
			r.put(idKey, (int) max + 1);
		}
		t(table).add(r);
		return r;
	}

	public static List<Row> all(String table, Predicate<Row> p) {
		List<Row> l = new ArrayList<>();
		for (Row r : t(table))
			if (p.test(r))
				l.add(r);
		return l;
	}

	public static Row first(String table, Predicate<Row> p) {
		for (Row r : t(table))
			if (p.test(r))
				return r;
		return null;
	}

	public static Row byId(String table, String idKey, Object id) {
		return first(table, r -> r.is(idKey, id));
	}

	public static int del(String table, Predicate<Row> p) {
		List<Row> l = t(table);
		int n = l.size();
		l.removeIf(p);
		return n - l.size();
	}

	/** One page of a list; index counts from 0 (callers with 1-based pages pass index - 1). */
	public static <T> List<T> page(List<T> l, int index, int size) {
		int from = Math.max(0, index) * Math.max(0, size);
		return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** Keeps a file (image, voice) and returns its path "/files/...", served back by GET. */
	public static String file(byte[] data, String ext) {
		return file("f" + (++fileSeq) + "." + ext, data);
	}

	public static String file(String name, byte[] data) {
		files.put(name, data);
		return "/files/" + name;
	}

	/** A solid-colour PNG of w x h pixels (colour 0xRRGGBB), made once per colour and size. */
	public static String png(int rgb, int w, int h) {
		String name = String.format("c%06x_%dx%d.png", rgb, w, h);
		if (files.containsKey(name))
			return "/files/" + name;
		try {
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
				byte[] line = new byte[1 + 3 * w];
				for (int x = 0; x < w; x++) {
					line[1 + 3 * x] = (byte) (rgb >> 16);
					line[2 + 3 * x] = (byte) (rgb >> 8);
					line[3 + 3 * x] = (byte) rgb;
				}
				for (int y = 0; y < h; y++)
					z.write(line);
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(o, "IDAT", idat.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return file(name, b.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/**
	 * Loads the seed file (system property citylife.seed, else stubs/server/seed.json): each
	 * top-level array becomes the table of that name. In any seed value, "png:#RRGGBB:WxH" becomes a
	 * generated picture's path. Each row gets ModDate = now, and a row with Days gets BeginTime
	 * (today 0:00) and EndTime (Days later).
	 */
	@SuppressWarnings("unchecked")
	static void seed() throws IOException {
		Path p = Path.of(System.getProperty("citylife.seed", "stubs/server/seed.json"));
		Row seed = (Row) Json.parse(Files.readString(p));
		long begin = today() * 86400;
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (!(e.getValue() instanceof List))
				continue;
			for (Object o : (List<Object>) e.getValue()) {
				Row r = (Row) pics(o);
				r.putIfAbsent("ModDate", now());
				if (r.has("Days"))
					r.set("BeginTime", begin, "EndTime", begin + r.l("Days") * 86400);
				t(e.getKey()).add(r);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Object pics(Object v) {
		if (v instanceof Map)
			((Map<String, Object>) v).replaceAll((k, o) -> pics(o));
		else if (v instanceof List)
			((List<Object>) v).replaceAll(Store::pics);
		else if (v instanceof String && ((String) v).startsWith("png:#")) {
			String[] a = ((String) v).split("[:x]");
			return png(Integer.parseInt(a[1].substring(1), 16), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
		}
		return v;
	}
}
