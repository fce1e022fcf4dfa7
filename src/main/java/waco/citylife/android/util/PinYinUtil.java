/*
 * Maps Chinese characters to lower-case pinyin initials. Each character is encoded in GB2312, and
 * its section-position number is looked up among the ranges in SEC_POS_VALUES. getFirstSpell
 * applies this character by character, while getAlpha separately turns a string's first Latin
 * letter into an upper-case index key.
 */
package waco.citylife.android.util;

/**
 * 汉字拼音首字母。按GB2312一级汉字的区位码(按拼音排序)查表，其他字符原样保留
 */
public class PinYinUtil {

	// 各字母第一个汉字的区位码，最后一个为一级汉字的结束
	private static final int[] SEC_POS_VALUES = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	/**
	 * Skips i, u and v, so the 23 letters line up with the 24 boundaries: letter i owns the range
	 * from entry i up to, but not including, entry i + 1.
	 */
	private static final String FIRST_LETTERS = "abcdefghjklmnopqrstwxyz";

	/**
	 * 每个汉字取拼音首字母(小写)，如"夜都市"得"yds"
	 */
	public static String getFirstSpell(String chinese) {
		StringBuffer buffer = new StringBuffer();
		// Each character is converted on its own; characters that are not mapped are appended
		// unchanged, so the result has the same length as the input.
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			buffer.append(getFirstLetter(c));
		}
		return buffer.toString();
	}

	private static char getFirstLetter(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			// Only two-byte encodings can be Chinese here; ASCII and characters GB2312 cannot
			// encode give one byte and are returned unchanged.
			if (bytes.length == 2) {
				// Each byte minus 160 gives the section and the position. For example, bytes 0xB0
				// and 0xA1 give (176 - 160) * 100 + (161 - 160) = 1601.
				int secPos = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int i = 0; i < FIRST_LETTERS.length(); i++) {
					// A secPos of 1700 falls between 1637 and 1833, which is index 1, so the
					// result is 'b'. Values below the first entry or at or above the last match no
					// range.
					if (secPos >= SEC_POS_VALUES[i] && secPos < SEC_POS_VALUES[i + 1]) {
						return FIRST_LETTERS.charAt(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for non-Chinese characters, for codes outside every range, and after an encoding
		// error, so the character passes through as it is.
		return c;
	}

	/**
	 * 首字符是英文字母时返回其大写，否则返回"#"
	 */
	public static String getAlpha(String str) {
		// Null, empty and all-space strings all map to "#".
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(c).toUpperCase();
		}
		return "#";
	}
}
