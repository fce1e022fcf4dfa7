/*
 * Runs the app under Robolectric the way a phone and its user would: starting the local server,
 * resetting the app's static fields that outlive a test, and launching each activity the app asks
 * for. Tests call start first, then startToMain and signIn, then tab, click, type and next to move
 * between screens, with until between steps so the main looper, the app's threads and the server
 * all make progress. next turns each started intent into a set-up activity, so screens advance
 * only when a test asks. api lets a test act as another client over the same server.
 */
package waco.citylife.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import server.CityLifeServer;
import waco.citylife.android.bean.ShopGroup;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.LoadingActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.FillDetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.friend.FriActivity;
import waco.citylife.android.ui.model.CacheDataPools;
import waco.citylife.android.ui.shops.ShopDetailDynamicFrament;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.ui.weibotrends.UserDynamicListActivity;
import waco.citylife.android.ui.shops.MySearchListener;

/**
 * The host's part for tests and the launcher: the server stand-in, the main looper and the activities that the app
 * starts (Robolectric does not start them by itself).
 */
public class Host {

	public static void start() throws Exception {
		CityLifeServer.start();
		// The app's own data folder, which a phone makes at install (the app names its path).
		new File("/data/data/waco.citylife.android/databases").mkdirs();
		// The phone's clock shows the time of day (Robolectric's starts at 1970).
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// Robolectric keeps the app's static fields from test to test: each test starts as a new process of the app.
		SystemConst.START_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/CityLife/tempImage/start.jpg";
		SystemConst.GPS_ZONE_ID = 350200;
		SystemConst.CURRENT_ZONE_ID = 350200;
		SystemConst.CURRENT_CITY_NAME = "厦门市";
		// A null session means signed out; signIn sets a new one in each test.
		UserSessionManager.sessionID = null;
		UserSessionManager.UserInfo = null;
		UserSessionManager.WeiboBean = null;
		MySearchListener.cityName = null;
		IntroductionFragActivity.mLocation = null;
		LoadingActivity.mLocation = null;
		LoadingActivity.isInHotCity = false;
		CityLifeActivity.preTab = "shop";
		SystemConst.IS_CHANGED_STATUS = false;
		SystemConst.IS_REGISTE_SUCCESS = false;
		UserSessionManager.LoginType = 0;
		UserSessionManager.PerfectDegree = 0;
		IntroductionFragActivity.isGetCache = false;
		IntroductionFragActivity.mTypeList = new ArrayList<ShopTypeBean>();
		ShopType.TYPE_SIZE = 5;
		ShopGroup.zoneName = ShopGroup.groupName = null;
		ShopGroup.zonecode = ShopGroup.groupcode = null;
		// Activities of the previous test would otherwise stay in this list.
		BaseActivity.sAllActivitys.clear();
		FriActivity.myFlag = 0;
		DetailInfoActivity.isGetDetail = false;
		FillDetailInfoActivity.IS_FILL_DETAILINFO = true;
		// the previous run's dialogs, caches and screen flags (a dialog of a gone looper fails to dismiss)
		set(WaitingView.class, "dialog", null);
		set(WaitingView.class, "netDialog", null);
		set(CacheDataPools.class, "mPools", new HashMap<String, Object>());
		set(ShopDetailDynamicFrament.class, "first", 0);
		set(ShopDetailDynamicFrament.class, "flag", 1);
		set(DetailInfoActivity.class, "flag", 0);
		set(UserDynamicListActivity.class, "flag", 2);
		// Embedded activities (the main screen's tabs) need this framework flag off under Robolectric.
		Field ff = Class.forName("com.android.sdksandbox.flags.Flags").getDeclaredField("FEATURE_FLAGS");
		// Both classes are reached by name and FEATURE_FLAGS is replaced in place, so the flag
		// stays off for the rest of the run.
		ff.setAccessible(true);
		Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
		Object flags = fake.getConstructor().newInstance();
		fake.getMethod("setFlag", String.class, boolean.class).invoke(flags,
				"com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		ff.set(null, flags);
	}

	static void set(Class<?> c, String name, Object value) throws ReflectiveOperationException {
		// Works on private fields too; the null target means only static fields can be set this
		// way.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Lets the main looper, the app's threads and the server run until cond holds. */
	public static void until(BooleanSupplier cond) {
		// A negative limit: 60 seconds, then the run fails.
		until(cond, -60000);
	}

	/** As until(cond), for at most ms milliseconds; a negative ms fails the run when cond does not come true. */
	public static void until(BooleanSupplier cond, long ms) {
		// The limit is counted on the real clock, not the looper's.
		long end = System.currentTimeMillis() + Math.abs(ms);
		while (!cond.getAsBoolean()) {
			// Time is up: a negative ms throws, a positive one just returns, so until(() -> false,
			// n) serves as a pause of about n ms that still runs the looper.
			if (System.currentTimeMillis() > end) {
				if (ms < 0) {
					throw new AssertionError("timed out");
				}
				return;
			}
			// Each pass moves the main looper's clock 100 ms and runs what is due, then sleeps 20
			// ms of real time so background threads and the server get to run.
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
		// setup runs create, start, resume and makes the window visible, so views are laid out
		// when the test reads them.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for `from` to start another activity, then launches it. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// launched once; a one-slot array carries it out of the lambda.
		until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		try {
			// The class comes from the intent's component, so the started intent must name its
			// class.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
			return launch(cls, started[0]);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app from its launcher activity and runs it on to the main screen (through the first-run guide). */
	public static CityLifeActivity startToMain() {
		Activity shown = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		while (!(shown instanceof CityLifeActivity)) {
			// Guide pages have an enter_text button whose tap starts the next screen; a screen
			// without one must start the next by itself, or next times out.
			if (shown.findViewById(R.id.enter_text) != null) {
				shown.findViewById(R.id.enter_text).performClick();
			}
			shown = next(shown);
		}
		return (CityLifeActivity) shown;
	}

	/** Taps the main screen's tab (0 shops, 1 friends, 2 messages, 3 more) and answers the tab's activity. */
	public static Activity tab(CityLifeActivity main, int index) {
		((ViewGroup) main.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
		// A 300 ms pause lets the tab's embedded activity start.
		until(() -> false, 300);
		try {
			// The tab's activity lives in the main screen's private LocalActivityManager, read by
			// reflection.
			Field f = CityLifeActivity.class.getDeclaredField("mLocalManager");
			f.setAccessible(true);
			return ((LocalActivityManager) f.get(main)).getCurrentActivity();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// A 200 ms pause after each tap lets the work the click posted run.
		until(() -> false, 200);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Calls the backend as a plain client (to set up what another user did) and answers its JSON. */
	public static JSONObject api(String method, Object... params) throws Exception {
		JSONObject req = new JSONObject();
		// params alternate key and value, every value sent as a string, e.g. 1995 becomes "1995";
		// an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			req.put((String) params[i], String.valueOf(params[i + 1]));
		}
		// The whole request goes as one URL-encoded JSON object in the ReqMsg query parameter.
		try (InputStream in = new URL("http://api.example/API/" + method + "?ReqMsg="
				+ URLEncoder.encode(req.toString(), "UTF-8")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Registers account (password "123456") on the server unless it exists, then logs in through the app's login screen. */
	public static void signIn(String account) throws Exception {
		// The register answer is ignored, so an account that already exists is simply logged in.
		api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account);
		Activity login = launch(LoginActivity.class, new Intent());
		type(login, R.id.username, account);
		type(login, R.id.password, "123456");
		click(login, R.id.login);
		// The login screen finishes when login succeeds; otherwise the wait fails after 60 s.
		until(() -> login.isFinishing());
	}
}
