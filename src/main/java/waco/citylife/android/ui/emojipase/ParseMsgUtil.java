/*
 * Converts chat text between plain form and a styled form with inline images. convetToHtml runs
 * text through EmojiParser and turns each [e]...[/e] token into an image span. MsgConvetToHtml
 * turns bracketed face names into image spans, using a static name-to-id map that is built once
 * and shared by all callers. convertToMsg goes the other way: it swaps emoji image spans for the
 * Unicode characters encoded in their source and returns plain text. The other helpers delegate to
 * EmojiParser for notifications, append a heart image, or derive a label from a numbered file
 * name.
 */
package waco.citylife.android.ui.emojipase;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.util.StringUtil;

/**
 * Function:消息转化
 */
public class ParseMsgUtil {
	/**
	 * Maps each entry of face_array to the drawable id for the name at the same index in
	 * face_drawable_name_array, or to 0 if no such drawable exists.
	 */
	static HashMap<String, Integer> mFaceIDMap = new HashMap<String, Integer>();

	/***
	 * Function:text -> emoji
	 * 
	 * @param cs
	 * @param mContext
	 * @return
	 */
	public static String convertToMsg(CharSequence cs, Context mContext) {

		SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
		ImageSpan[] spans = ssb.getSpans(0, cs.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String c = span.getSource();
			if(StringUtil.isEmpty(c)){
				continue;
			}
			// Positions are read on each pass, because an earlier replacement changes the text
			// length and the builder moves later spans with it.
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			// Only sources containing "emoji" become characters. Other image spans, such as the
			// face spans from MsgConvetToHtml, keep the text they cover.
			if  (c.contains("emoji")){ 
				ssb.replace(start, end, convertUnicode(c));
			} 
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	private static String convertSinaFace(String emo, Context mContext) {
		String newEmo = "[表情]";
		String[] faceString = mContext.getResources().getStringArray(
				R.array.face_array);
		String[] faceDrawableNameString = mContext.getResources()
				.getStringArray(R.array.face_drawable_name_array);
		int count = faceDrawableNameString.length;
		for (int i = 0; i < count; i++) {
			if (emo.equals(faceDrawableNameString[i])) {
				newEmo = faceString[i];
			}
		}
		return newEmo;
	}

	/**
	 * Decodes the hex after the first underscore. For emoji_1f604, s is 1f604, which is 5 chars,
	 * so its one code point becomes two UTF-16 chars. For emoji_00a9_fe0f, s is 00a9_fe0f, which
	 * is 9 chars, so it is split and both code points are joined in order.
	 */
	private static String convertUnicode(String emo) {
		String s = emo.substring(emo.indexOf("_") + 1);
		if (s.length() >= 6) {
			// [e]emoji_00a9_fe0f[/e]
			String[] emos = s.split("_");
			char[] char0 = Character.toChars(Integer.parseInt(emos[0], 16));
			char[] char1 = Character.toChars(Integer.parseInt(emos[1], 16));
			char[] emoji;
			emoji = new char[char0.length + char1.length];
			int i;
			for (i = 0; i < char0.length; i++) {
				emoji[i] = char0[i];
			}
			for (i = char0.length; i < emoji.length; i++) {
				emoji[i] = char1[i - char0.length];
			}
			return new String(emoji);
		} else {
			// [e]emoji_1f604[/e]
			return new String(Character.toChars(Integer.parseInt(s, 16)));
		}
	}

	/***
	 * Function:emoji => unicode
	 * 
	 * @param content
	 * @param mContext
	 * @return
	 */
	public static SpannableStringBuilder convetToHtml(String content,
			Context mContext) {
		// The lazy .*? keeps adjacent tags as separate matches instead of one match running from
		// the first [e] to the last [/e].
		String regex = "\\[e\\](.*?)\\[/e\\]";
		Pattern pattern = Pattern.compile(regex);
		Resources resources = mContext.getResources();

		// [e]emoji_1f63d[/e]
		// [e]emoji_00a9_fe0f[/e]
		content = EmojiParser.getInstance(mContext).parseEmoji(content);
		Matcher matcher = pattern.matcher(content);
		SpannableStringBuilder sBuilder = new SpannableStringBuilder(
				content);
		while (matcher.find()) {
			String emo = matcher.group();
			try {
				// The drawable name is "emoji_" plus the text between the first ] and the last [
				// of the match. getIdentifier gives 0 when there is no such drawable, and that
				// token then stays as text.
				int id = resources.getIdentifier(
						"emoji_"
								+ emo.substring(emo.indexOf("]") + 1,
										emo.lastIndexOf("[")), "drawable",
						"waco.citylife.android");
				if (id != 0) {
					Drawable drawable = resources.getDrawable(id);
					// An ImageSpan takes its size from the drawable bounds, which start empty, so
					// they are set to 24x24 before use.
					drawable.setBounds(0, 0, 24, 24);
					ImageSpan span = new ImageSpan(drawable);
					sBuilder.setSpan(span, matcher.start(), matcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
				// stop at the first malformed emoji and keep what was parsed so far
				break;
			}
		}

		return sBuilder;
	}

	/**
	 * Fills the map on first use from the application context and reads the two arrays as parallel
	 * lists, so the drawable-name array must be at least as long as face_array.
	 */
	private static HashMap<String, Integer> initIDMap() {
		if (mFaceIDMap.isEmpty()) {
			String[] faceString = SystemConst.appContext.getResources()
					.getStringArray(R.array.face_array);
			String[] faceDrawableNameString = SystemConst.appContext
					.getResources().getStringArray(
							R.array.face_drawable_name_array);
			int faceCount = faceString.length;
			for (int i = 0; i < faceCount; i++) {
				int FaceId = SystemConst.appContext.getResources()
						.getIdentifier(faceDrawableNameString[i], "drawable",
								"waco.citylife.android");

				String FaceString = faceString[i];
				mFaceIDMap.put(FaceString, FaceId);
			}
			return mFaceIDMap;
		}
		else{
			return mFaceIDMap;
		}
	}
	
	/***
	 * Function:[iii] => img
	 * 
	 * @param content
	 * @param mContext
	 * @return
	 */
	public static SpannableStringBuilder MsgConvetToHtml(String content,
			Context mContext) {
		// Empty input yields null rather than an empty builder, so callers must check for null.
		SpannableStringBuilder sBuilder = null;
		if (StringUtil.isEmpty(content)) {
			return sBuilder;
		} else {
			int faceHight = mContext.getResources().getDimensionPixelOffset(
					R.dimen.face_item_hight);
			// Only the face names in this alternation are matched. A face added to face_array also
			// needs an entry here.
			String sinaPattren = "(\\[发红包\\]|\\[兔子\\]|\\[熊猫\\]|\\[给力\\]|\\[神马\\]|\\[浮云\\]|\\[织\\]|\\[围观\\]|\\[威武\\]|\\[嘻嘻\\]|\\[哈哈\\]|\\[爱你\\]|\\[晕\\]|\\[泪\\]|\\[馋嘴\\]|\\[抓狂\\]|\\[哼\\]|\\[可爱\\]|\\[怒\\]|\\[汗\\]|\\[呵呵\\]|\\[睡觉\\]|\\[钱\\]|\\[偷笑\\]|\\[酷\\]|\\[衰\\]|\\[吃惊\\]|\\[闭嘴\\]|\\[鄙视\\]|\\[挖鼻屎\\]|\\[花心\\]|\\[鼓掌\\]|\\[失望\\]|\\[帅\\]|\\[照相机\\]|\\[落叶\\]|\\[汽车\\]|\\[飞机\\]|\\[爱心传递\\]|\\[奥特曼\\]|\\[实习\\]|\\[思考\\]|\\[生病\\]|\\[亲亲\\]|\\[怒骂\\]|\\[太开心\\]|\\[懒得理你\\]|\\[右哼哼\\]|\\[左哼哼\\]|\\[嘘\\]|\\[委屈\\]|\\[吐\\]|\\[可怜\\]|\\[打哈气\\]|\\[顶\\]|\\[疑问\\]|\\[做鬼脸\\]|\\[害羞\\]|\\[书呆子\\]|\\[困\\]|\\[悲伤\\]|\\[感冒\\]|\\[拜拜\\]|\\[黑线\\]|\\[不要\\]|\\[good\\]|\\[弱\\]|\\[ok\\]|\\[赞\\]|\\[来\\]|\\[耶\\]|\\[haha\\]|\\[拳头\\]|\\[最差\\]|\\[握手\\]|\\[心\\]|\\[伤心\\]|\\[猪头\\]|\\[咖啡\\]|\\[话筒\\]|\\[月亮\\]|\\[太阳\\]|\\[干杯\\]|\\[萌\\]|\\[礼物\\]|\\[互粉\\]|\\[蜡烛\\]|\\[绿丝带\\]|\\[沙尘暴\\]|\\[钟\\]|\\[自行车\\]|\\[蛋糕\\]|\\[围脖\\]|\\[手套\\]|\\[雪\\]|\\[雪人\\]|\\[温暖帽子\\]|\\[微风\\]|\\[足球\\]|\\[电影\\]|\\[风扇\\]|\\[鲜花\\]|\\[喜\\]|\\[手机\\]|\\[音乐\\])";
			Pattern pattern2 = Pattern.compile(sinaPattren);
			Resources resources = mContext.getResources();
			Matcher sinaMatcher = pattern2.matcher(content);

			sBuilder = new SpannableStringBuilder(content);
			while (sinaMatcher.find()) {
				String emo = sinaMatcher.group();
				initIDMap();
				// An id of 0 means no drawable was found, so the face name stays as plain text.
				int id = mFaceIDMap.get(sinaMatcher.group());
				if (id != 0) {
					Drawable drawable = resources.getDrawable(id);
					// A square of face_item_hight pixels, shifted right by 2 to give a small left
					// margin.
					drawable.setBounds(2, 0, faceHight + 2, faceHight);
					ImageSpan span = new ImageSpan(drawable, emo);
					sBuilder.setSpan(span, sinaMatcher.start(),
							sinaMatcher.end(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			return sBuilder;
		}
	}

	/***
	 * Function:推送消息
	 * 
	 * @param content
	 * @param mContext
	 * @return
	 */
	public static String convetToNotice(String content, Context mContext) {
		return EmojiParser.getInstance(mContext).convertEmoji(content);
	}

	public static SpannableStringBuilder convetToHeart(
			SpannableStringBuilder content, Context mContext) {
		// Returns the same heart drawable for any source, so the src value only marks where the
		// image goes.
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.emoji_2764);
				d.setBounds(0, 0, 24, 24);
				return d;
			}
		};
		CharSequence cs1 = Html.fromHtml("<img src='heart'/>", imageGetter,
				null);
		content.append(cs1);
		return content;
	}

	public static CharSequence convetToEmo(String content, Context mContext) {
		// Returned whenever content is null or any step in the try block throws.
		CharSequence chars = "表情";
		if (content == null) {

		} else {
			try {
				String[] emos = new String[0];
				int index = Integer.parseInt(content.substring(
						content.indexOf("/") + 1, content.indexOf(".")));
				chars = emos[index - 1];
			} catch (Exception e) {

			}
		}

		return chars;
	}
}
