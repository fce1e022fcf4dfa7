/*
 * String helpers: URL-decoding, treating null, empty or "null" text as empty, and mapping integer
 * codes to mood and constellation labels. The methods are static and share no state.
 */
package waco.citylife.android.util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import waco.citylife.android.R;

public class StringUtil {

	public static String decodeUtf8(String str){
		String decodedStr = str;
		try {
			// Null or empty input is returned unchanged. Otherwise '+' becomes a space and %XX
			// escapes are decoded as UTF-8. A malformed escape throws IllegalArgumentException,
			// which is not caught here.
			if(str!=null&&!"".equals(str)){
				decodedStr = URLDecoder.decode(str, "utf-8");
			}	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedStr;
	}
	
	/**
	 * 是否为空字符串
	 * @param value
	 * @return 为空则返回true,否则返回false.
	 */
	public static boolean isEmpty(String value){
		
		// The literal text "null" also counts as empty.
		if(value == null 
				|| "".equals(value) 
				|| "null".equals(value)){
			return true;
		}else{
			return false;
		}
	}
	
	public static String getFilterString(String value){
		if(isEmpty(value)){
			return "";
		}
		return value;
	}
	
	/**
	 * Values outside 0 to 9 return the empty string.
	 */
	public static String getMood(int value){
		String mood = "";
		switch (value) {
		case 0:
			mood = "乐滋滋";
			break;
		case 1:
			mood = "很郁闷";
			break;
		case 2:
			mood = "寂寞中";
			break;
		case 3:
			mood = "好无聊";
			break;
		case 4:
			mood = "想Ｋ歌";
			break;
		case 5:
			mood = "想喝酒";
			break;
		case 6:
			mood = "想看海";
			break;
		case 7:
			mood = "想去玩";
			break;
		case 8:
			mood = "求恋爱";
			break;
		case 9:
			mood = "我很忙";
			break;
		}
		return mood;
	}
	
	public static String getConstellation(Context context, int value){
		String [] constellation = context.getResources().getStringArray(R.array.constellation);
		// value is 1-based: 1 maps to index 0, while 0, negatives and values past the array length
		// give "无".
		if(value > 0 && value <= constellation.length){
			return constellation[value - 1];
		}
		return "无";
	}
}
