// Stand-in for JPush's JPushInterface, and for its cloud: it keeps the alias, and push() delivers what the backend sends to it.
package cn.jpush.android.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.function.BiConsumer;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	/** System property holding the device that pushes reach, JVM-wide so that a backend loaded apart finds it. */
	private static final String DEVICE = "jpush.device";
	private static String sAlias;
	private static int sNotificationId;

	/** A null alias leaves it as it is; "" clears it. Tags are not kept. The caller's app becomes the device pushed to. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			// The alias takes effect at once and no server is contacted, whereas JPush registers
			// it with its cloud asynchronously.
			sAlias = alias;
			final Context c = context.getApplicationContext();
			System.getProperties().put(DEVICE, (BiConsumer<String, String>) (a, m) -> deliver(c, a, m));
		}
	}

	/** Not in JPush: the alias pushes are addressed to, or null/"" when none is set. */
	public static String getAlias() {
		return sAlias;
	}

	/**
	 * Not in JPush: its cloud pushing to the device. With an alias it is a custom message (ACTION_MESSAGE_RECEIVED),
	 * taken only when the device holds that alias; without one, a notification to every device
	 * (ACTION_NOTIFICATION_RECEIVED).
	 */
	@SuppressWarnings("unchecked")
	public static void push(String alias, String message) {
		BiConsumer<String, String> device = (BiConsumer<String, String>) System.getProperties().get(DEVICE);
		if (device != null)
			device.accept(alias, message);
	}

	/** As a phone does with a broadcast: on the main thread, to a new instance of each receiver the manifest declares for it. */
	private static void deliver(final Context c, String alias, String message) {
		if (alias != null && !alias.equals(sAlias))
			return;
		final Intent i = new Intent(alias == null ? ACTION_NOTIFICATION_RECEIVED : ACTION_MESSAGE_RECEIVED).addCategory(c.getPackageName());
		if (alias == null)
			i.putExtra(EXTRA_NOTIFICATION_ID, ++sNotificationId).putExtra(EXTRA_ALERT, message);
		else
			i.putExtra(EXTRA_MESSAGE, message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (ResolveInfo ri : c.getPackageManager().queryBroadcastReceivers(i, 0)) {
					try {
						((BroadcastReceiver) c.getClassLoader().loadClass(ri.activityInfo.name).newInstance()).onReceive(c, i);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		});
	}
}
