package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import waco.citylife.android.bean.AttachmentBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.TextShowActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.chat.MyReceiver;
import waco.citylife.android.ui.activity.more.AboutUsActivity;
import waco.citylife.android.ui.activity.more.AttachmentActivity;
import waco.citylife.android.ui.activity.more.NoDistrubeActivity;
import waco.citylife.android.ui.activity.more.PrivacyActivity;
import waco.citylife.android.ui.activity.more.SettingActivity;
import waco.citylife.android.ui.activity.more.VibrateContrlActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.util.SharePrefs;

/** Settings and info, from the app's start against the server. */
@RunWith(CityLifeRunner.class)
public class SettingsTest {
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.start();
		// the device's clock shows the time of day, and the app's data folder is there (see StartTest)
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		new File("/data/data/waco.citylife.android/databases").mkdirs();
	}

	/** Signs account in from the app's start and answers the 更多 tab. */
	static Activity more(String account) throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn(account);
		return Host.tab(main, 3);
	}

	/** 更多 → 设置. */
	static Activity setting(Activity more) {
		Host.click(more, R.id.privacy_lys);
		Activity setting = Host.next(more);
		assertTrue(setting instanceof SettingActivity);
		return setting;
	}

	/** 更多 → 设置 → the row: the screen it opens. */
	static Activity open(Activity more, int row) {
		Activity setting = setting(more);
		Host.click(setting, row);
		return Host.next(setting);
	}

	/** The Status of each row of the caller's settings list (GetUserPrivacy → UserPrivacyList ...), as the server keeps it. */
	static String kept(String method, String key) {
		try {
			JSONArray l = Host.api(method, "SessionID", UserSessionManager.getSessionID()).getJSONArray(key);
			String s = "";
			for (int i = 0; i < l.length(); i++)
				s += l.getJSONObject(i).getString("Status");
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps row `item` of the menu or picker dialog shown last. */
	static void pick(int item) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		list.performItemClick(null, item, item);
		Host.until(() -> false, 300);
	}

	/** The privacy switches are kept by the server and shown as kept when the screen opens again. */
	@Test
	public void privacySwitches() throws Exception {
		Activity more = more("set66");
		Activity privacy = open(more, R.id.privacy_ly);
		assertTrue(privacy instanceof PrivacyActivity);
		ListView table = (ListView) privacy.findViewById(R.id.table);
		Host.until(() -> table.getChildCount() == 3);
		// each row's first showing sends its switch's state once (PrivacyAdapter sets the listener before the box)
		Host.until(() -> false, 1000);
		assertEquals("动态对陌生人公开", text(table.getChildAt(1), R.id.text_name));
		table.getChildAt(1).findViewById(R.id.switch_btn).performClick();
		table.getChildAt(2).findViewById(R.id.switch_btn).performClick();
		Host.until(() -> kept("User/GetUserPrivacy", "UserPrivacyList").equals("YNN"));

		ListView again = (ListView) open(more, R.id.privacy_ly).findViewById(R.id.table);
		Host.until(() -> again.getChildCount() == 3);
		assertTrue(((CheckBox) again.getChildAt(0).findViewById(R.id.switch_btn)).isChecked());
		assertFalse(((CheckBox) again.getChildAt(2).findViewById(R.id.switch_btn)).isChecked());
	}

	/** Sound off and do-not-disturb hours around now; the server keeps the hours, a new message comes silently. */
	@Test
	public void soundAndQuietHours() throws Exception {
		Activity more = more("set67");
		Activity vibrate = open(more, R.id.vibrate_ly);
		assertTrue(vibrate instanceof VibrateContrlActivity);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, newMessage().defaults);
		Host.click(vibrate, R.id.voice_btn);
		assertFalse(SharePrefs.get(app, "key_msg_voice", true));
		assertEquals(Notification.DEFAULT_VIBRATE, newMessage().defaults);

		Activity quiet = open(more, R.id.not_distrubing_ly);
		assertTrue(quiet instanceof NoDistrubeActivity);
		Host.until(() -> prefs().contains("key_not_distrub_action"));
		Host.click(quiet, R.id.slip_btn);
		assertEquals("已开启免打扰", text(quiet.getWindow().getDecorView(), R.id.atitu_text));
		int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.HOUR_OF_DAY);
		Host.click(quiet, R.id.start_rly);
		pick((hour + 23) % 24);
		Host.click(quiet, R.id.end_rly);
		pick((hour + 2) % 24);
		Host.click(quiet, R.id.back_btn);
		Host.until(() -> nofaze().optString("Status").equals("Y") && nofaze().optInt("StartTime") == (hour + 23) % 24);
		assertEquals((hour + 2) % 24, nofaze().optInt("EndTime"));
		assertEquals(0, newMessage().defaults);

		// another phone of the same user: the hours come from the server
		prefs().edit().clear().commit();
		Activity other = open(more, R.id.not_distrubing_ly);
		Host.until(() -> SharePrefs.get(app, "key_not_distrub_action", false));
		assertEquals((hour + 23) % 24 + ":00", text(other.getWindow().getDecorView(), R.id.start_time));
		assertEquals((hour + 2) % 24, SharePrefs.get(app, "key_not_distrub_endtime", -1));
	}

	android.content.SharedPreferences prefs() {
		return app.getSharedPreferences(app.getPackageName(), 0);
	}

	static JSONObject nofaze() {
		try {
			return Host.api("User/GetUserNoFazeByUserId", "SessionID", UserSessionManager.getSessionID()).getJSONObject("UserNofaze");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new chat message as the push part hands it to the notifier while the app runs: the notification it shows. */
	Notification newMessage() {
		SharePrefs.set(app, "key_background_run", true);
		new MyReceiver().onReceive(app, new Intent("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT").putExtra("ID", 7).putExtra("IconUrl", ""));
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.id.about);
	}

	/** Each user's switches are their own; with an expired session the list comes after a silent new login. */
	@Test
	public void switchesAreEachUsersOwnAndSurviveAnExpiredSession() throws Exception {
		JSONObject a = Host.api("User/Register", "Account", "set-a", "Pwd", "123456", "Nickname", "set-a");
		Host.api("User/UserPrivacyChangeStatus", "SessionID", a.getJSONObject("UserInfo").getString("SessionID"), "PrivacyId", 1, "Status", "N");
		Activity more = more("set-b");
		UserSessionManager.setSessionID("expired");
		ListView table = (ListView) open(more, R.id.privacy_ly).findViewById(R.id.table);
		Host.until(() -> table.getChildCount() == 3);
		assertTrue(((CheckBox) table.getChildAt(0).findViewById(R.id.switch_btn)).isChecked());
		assertNotEquals("expired", UserSessionManager.getSessionID());
		assertEquals("YYY", kept("User/GetUserPrivacy", "UserPrivacyList"));
	}

	/** A plugin turned on is kept by the server and moves to the "on" group. */
	@Test
	public void plugins() throws Exception {
		Activity plugins = open(more("set68"), R.id.attachment_ly);
		assertTrue(plugins instanceof AttachmentActivity);
		ListView list = (ListView) plugins.findViewById(R.id.use_list);
		Host.until(() -> list.getChildCount() == 3);
		assertEquals("未开启插件", text(list.getChildAt(0), R.id.attchment_text));
		list.getChildAt(1).findViewById(R.id.slip_btn).performClick();
		Host.until(() -> text(list.getChildAt(0), R.id.text_name).equals("附近商户签到"));
		assertEquals("已开启插件", text(list.getChildAt(0), R.id.attchment_text));
		assertEquals("未开启插件", text(list.getChildAt(1), R.id.attchment_text));
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.attchment_text).getVisibility());
		assertEquals("NYN", kept("User/GetUserPlugin", "UserPluginList"));
		// a change the server refuses (the session has run out) is undone
		UserSessionManager.setSessionID("expired");
		list.getChildAt(1).findViewById(R.id.slip_btn).performClick();
		Host.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("N", ((AttachmentBean) list.getAdapter().getItem(1)).Status);
	}

	/** Clear the image cache, then the chat records; "解决图片无法显示" closes every screen and ends the app. */
	@Test
	public void clearCacheChatsAndExit() throws Exception {
		CityLifeActivity main = Host.startToMain();
		// pictures seen before, in the three caches the app keeps
		for (String cache : new String[] { "thumbs", "big_image", "gifts" })
			new ImageCache(app, cache).addBitmapToCache("http://api.example/files/" + cache + ".png", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Host.signIn("set69");
		// a chat with user 31 came in earlier, as the message pull keeps it
		MsgBean m = new MsgBean();
		m.FromUID = 31;
		m.ToUID = UserSessionManager.getUserInfo().UID;
		m.Nickname = "小林";
		m.Msg = "在吗";
		ChatToSingleUserTable.insert(app, m);
		UserRecentlyContantTable.insert(app, m);
		SQLiteDatabase db = new SQLiteHelper(app).getReadableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_recently_contact"));
		db.close();
		Activity setting = setting(Host.tab(main, 3));
		Host.click(setting, R.id.clean_cache_ly);
		pick(1);
		for (String cache : new String[] { "thumbs", "big_image", "gifts" }) {
			assertEquals(0, new File(app.getCacheDir(), cache).list().length);
			assertNull(new ImageCache(app, cache).getBitmapFromMemCache("http://api.example/files/" + cache + ".png"));
		}

		Host.click(setting, R.id.clean_chatrecord_ly);
		pick(1);
		db = new SQLiteHelper(app).getReadableDatabase();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "sqlite_master", "name LIKE 't_chat_%'"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "t_recently_contact"));
		db.close();

		Host.click(setting, R.id.clean_cache_ly);
		pick(2);
		AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("执行次操作将退出应用。", shadowOf(warn).getMessage().toString());
		// the process's end, seen by the host instead of taking the test run down with it
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.until(() -> false, 300);
			fail("the app went on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(setting.isFinishing() && main.isFinishing());
	}

	/** About and help pages, and rating in the market (which needs a signed-in user). */
	@Test
	public void aboutHelpAndRate() throws Exception {
		Activity more = Host.tab(Host.startToMain(), 3);
		Host.click(more, R.id.score);
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		Host.click(more, R.id.about_ly);
		Activity about = Host.next(more);
		assertTrue(about instanceof AboutUsActivity);
		Host.click(about, R.id.my_product);
		Activity text = Host.next(about);
		assertTrue(text instanceof TextShowActivity);
		assertEquals(app.getString(R.string.about), text(text.getWindow().getDecorView(), R.id.shop_desInfo));
		Host.click(about, R.id.usually_question);
		Activity help = Host.next(about);
		assertTrue(help instanceof WebViewActivity);
		assertEquals(SystemConst.HELP_URL, shadowOf((WebView) help.findViewById(R.id.my_web)).getLastLoadedUrl());
		try (InputStream in = new URL(SystemConst.HELP_URL).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h3>常见问题与帮助</h3>"));
		}
		Host.click(about, R.id.my_phone);
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:05550100000", dial.getDataString());

		Host.signIn("set70");
		Host.click(more, R.id.score);
		Intent rate = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=waco.citylife.android", rate.getDataString());
	}
}
