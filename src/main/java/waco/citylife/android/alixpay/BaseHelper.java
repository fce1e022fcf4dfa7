/*
 * Static helpers for the payment screens: debug logging, a simple alert with one OK button, a
 * progress dialog that is shown at once, and parsing of key=value result strings into a
 * JSONObject.
 */
package waco.citylife.android.alixpay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * 支付用的工具：日志、提示框、进度框、结果串解析
 */
public class BaseHelper {

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}

	public static void showDialog(Context context, String strTitle, String strText, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(strTitle).setMessage(strText)
				.setPositiveButton("确定", null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		// Returned already showing, so the caller must dismiss it.
		return dialog;
	}

	/**
	 * 把"键=值"以split分隔的串转成JSON，如"a=1;b=2"得{"a":"1","b":"2"}；值里可以有"="
	 */
	public static JSONObject string2JSON(String str, String split) {
		JSONObject json = new JSONObject();
		try {
			// split is a regular expression, so separators such as "|" or "." must be escaped.
			String[] arrStr = str.split(split);
			for (int i = 0; i < arrStr.length; i++) {
				int index = arrStr[i].indexOf("=");
				// Splits only at the first "=". A part with no "=" makes substring(0, -1) throw;
				// that exception is caught, the rest of the parts are skipped, and the keys put so
				// far are returned.
				json.put(arrStr[i].substring(0, index), arrStr[i].substring(index + 1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
