package waco.citylife.android.ui.emojipase;

import android.content.Context;
import android.content.res.Resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unicode 表情与 [e]1f604[/e] 标记互转。标记里是码点的十六进制, 两个码点用 "_" 连接
 * (如 [e]0023_20e3[/e]), 对应 drawable 名 "emoji_" + 标记内容; 没有对应 drawable 的字符保持原样。
 */
public class EmojiParser {

	private static EmojiParser mParser;
	private Resources mResources;
	private String mPackageName;

	private EmojiParser(Context context) {
		mResources = context.getResources();
		mPackageName = context.getPackageName();
	}

	public static synchronized EmojiParser getInstance(Context context) {
		if (mParser == null) {
			mParser = new EmojiParser(context.getApplicationContext());
		}
		return mParser;
	}

	private boolean hasEmoji(String name) {
		return mResources.getIdentifier("emoji_" + name, "drawable", mPackageName) != 0;
	}

	// 只查非 ASCII 的非文字字符, 汉字和字母不查 drawable
	private static boolean isSymbol(int cp) {
		return cp > 0x7f && !Character.isLetter(cp);
	}

	/**
	 * Unicode 表情 -> [e]xxxx[/e]
	 */
	public String parseEmoji(String input) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < input.length()) {
			int cp = input.codePointAt(i);
			int len = Character.charCount(cp);
			String name = String.format("%04x", cp);
			if (i + len < input.length() && isSymbol(input.codePointAt(i + len))) {
				int next = input.codePointAt(i + len);
				String pair = name + "_" + String.format("%04x", next);
				if (hasEmoji(pair)) {
					sb.append("[e]").append(pair).append("[/e]");
					i += len + Character.charCount(next);
					continue;
				}
			}
			if (isSymbol(cp) && hasEmoji(name)) {
				sb.append("[e]").append(name).append("[/e]");
			} else {
				sb.appendCodePoint(cp);
			}
			i += len;
		}
		return sb.toString();
	}

	/**
	 * [e]xxxx[/e] -> Unicode 表情
	 */
	public String convertEmoji(String input) {
		Matcher matcher = Pattern.compile("\\[e\\]([0-9a-f_]+)\\[/e\\]").matcher(input);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			StringBuilder emoji = new StringBuilder();
			try {
				for (String code : matcher.group(1).split("_")) {
					emoji.appendCodePoint(Integer.parseInt(code, 16));
				}
			} catch (IllegalArgumentException e) {
				emoji.setLength(0);
				emoji.append(matcher.group(0));
			}
			matcher.appendReplacement(sb, Matcher.quoteReplacement(emoji.toString()));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
