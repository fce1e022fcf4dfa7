// Stand-in for JPush's JPushInterface: no push service here; it keeps the alias and names the broadcasts a push receiver gets.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static String sAlias;

	/** A null alias leaves it as it is; "" clears it. Tags are not kept. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null)
			sAlias = alias;
	}

	/** Not in JPush: the alias pushes are addressed to, or null/"" when none is set. */
	public static String getAlias() {
		return sAlias;
	}
}
