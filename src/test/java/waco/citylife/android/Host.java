package waco.citylife.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import server.CityLifeServer;

/**
 * The host's part for tests and the launcher: the server stand-in, the main looper and the activities that the app
 * starts (Robolectric does not start them by itself).
 */
public class Host {

	public static void start() throws Exception {
		CityLifeServer.start();
		// Embedded activities (the main screen's tabs) need this framework flag off under Robolectric.
		Field ff = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		ff.setAccessible(true);
		Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
		Object flags = fake.getConstructor().newInstance();
		fake.getMethod("setFlag", String.class, boolean.class).invoke(flags,
				"com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		ff.set(null, flags);
	}

	/** Lets the main looper, the app's threads and the server run until cond holds. */
	public static void until(BooleanSupplier cond) {
		until(cond, -20000);
	}

	/** As until(cond), for at most ms milliseconds; a negative ms fails the run when cond does not come true. */
	public static void until(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + Math.abs(ms);
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				if (ms < 0) {
					throw new AssertionError("timed out");
				}
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Launches an activity as the system would. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for `from` to start another activity, then launches it. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			return launch(cls, started[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
