/*
 * Robolectric tests that drive the chat and messages screens of a started app against a server
 * reached through Host.api, checking both what the screens show and what the other party's account
 * pulls back. Helper users are registered through the API and message the signed-in user with
 * send, while from reads what reached them, so each test can compare the screen with the server.
 * row, last and action force a 480 by 800 layout before looking at list children, because a
 * ListView only creates child views when laid out. setUp resets static fields and the clock before
 * each test, and back replays the lifecycle calls of leaving a screen, after which tests check
 * that unread counts clear.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.TextShowActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.chat.UserLocationActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.message.MsgFragmentActivity;
import waco.citylife.android.util.SharePrefs;

/** Chat and messages from the app's start, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Each test's main screen from setUp; back pauses and resumes it, and notified takes the
	 * notification service from it.
	 */
	CityLifeActivity main;

	@Before
	public void setUp() throws Exception {
		// Host.start runs first, and the clock and statics below are set before startToMain so the
		// main screen starts from them.
		Host.start();
		// the phone's clock shows the time of day, as the server's does
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// a new process: no screen of the last run is in front
		CityLifeActivity.preTab = "shop";
		// These statics persist between tests run in one JVM, so without resetting them the app
		// would act on a screen of an earlier test.
		MsgFragmentActivity.isRunningPage = -1;
		ChatActivity.toID = -1;
		main = Host.startToMain();
	}

	/** Registers another user on the server and answers its UserInfo (UID, SessionID). */
	static JSONObject other(String account) throws Exception {
		return Host.api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account).getJSONObject("UserInfo");
	}

	/**
	 * Builds the parameters as the sender's SessionID, ToUID from UserSessionManager, then the
	 * pairs in kv, so send(b, "MsgType", 1, "Msg", "x") posts eight entries. ToUID is read at call
	 * time, so the call must follow signing in; the test fails unless the server answers Code 0.
	 */
	static void send(JSONObject from, Object... kv) throws Exception {
		Object[] p = new Object[kv.length + 4];
		p[0] = "SessionID";
		p[1] = from.getString("SessionID");
		p[2] = "ToUID";
		p[3] = UserSessionManager.UserInfo.UID;
		System.arraycopy(kv, 0, p, 4, kv.length);
		assertEquals(0, Host.api("User/SendMsg", p).getInt("Code"));
	}

	/** The first new message that user u has from user from (through a plain client's message pull). */
	static JSONObject from(JSONObject u, int from) throws Exception {
		// Scans the whole pulled list and returns the first entry whose FromUID matches; null
		// means nothing from that sender was pulled, which assertNull uses to show a message did
		// not arrive.
		JSONArray l = Host.api("User/GetMsgList2_2_0", "SessionID", u.getString("SessionID"), "ActionType", 2).getJSONArray("MsgList");
		for (int i = 0; i < l.length(); i++) {
			if (l.getJSONObject(i).getInt("FromUID") == from) {
				return l.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Measures and lays out the window at exactly 480 by 800 pixels; without this a ListView has
	 * no child views for getChildAt or findViewById to reach.
	 */
	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The shown row of a list whose view `id` reads text, once the app has put it there. */
	static View row(Activity a, int list, int id, String text) {
		// A one-element array carries the match out of the lambda, which can only capture
		// effectively final locals. Only rows that are current children of the list, that is laid
		// out, are searched, and each retry lays out again so rows the app adds meanwhile are
		// seen.
		View[] found = new View[1];
		Host.until(() -> {
			layout(a);
			ListView l = (ListView) a.findViewById(list);
			for (int i = 0; i < l.getChildCount() && found[0] == null; i++) {
				TextView t = (TextView) l.getChildAt(i).findViewById(id);
				if (t != null && t.getText().toString().equals(text)) {
					found[0] = l.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Back from a screen to the main screen, as the system does: the screen goes, the main screen resumes. */
	void back(Activity from) {
		// Main is paused first, the screen is finished and torn down, and only then does main
		// resume, so whatever main does on resume happens with the screen already gone.
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		i.callActivityOnPause(main);
		from.finish();
		i.callActivityOnPause(from);
		i.callActivityOnStop(from);
		i.callActivityOnDestroy(from);
		i.callActivityOnResume(main);
	}

	/**
	 * Throws a ClassCastException or NullPointerException if the view with that id is not a
	 * TextView or is missing.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Signs in, lets user b send a first message, and opens the conversation from the messages tab. */
	ChatActivity chatWith(String me, JSONObject b, String first) throws Exception {
		// b's first message is what puts b's conversation into the messages tab (tab index 2), so
		// it is sent before that row is looked up; the tap goes to the row's msg_item_ry view.
		Host.signIn(me);
		send(b, "MsgType", 1, "Msg", first);
		Activity msgs = Host.tab(main, 2);
		row(msgs, R.id.msg_list, R.id.name, b.getString("Nickname")).findViewById(R.id.msg_item_ry).performClick();
		ChatActivity chat = (ChatActivity) Host.next(msgs);
		layout(chat);
		return chat;
	}

	/** The last row of the conversation once there are n rows. */
	static View last(ChatActivity chat, int n) {
		// Waits on the adapter count, which also counts rows not on screen, then returns the last
		// laid-out child, which the tests treat as the newest row.
		ListView table = (ListView) chat.findViewById(R.id.table);
		Host.until(() -> {
			layout(chat);
			return table.getAdapter().getCount() == n;
		});
		return table.getChildAt(table.getChildCount() - 1);
	}

	/** Opens the chat extras (faces, photo, camera, location, gift) and taps item i. */
	static void action(ChatActivity chat, int i) {
		// Grid positions follow the listed order: 0 faces, 1 photo, 2 camera, 3 location, 4 gift;
		// the tests below use 0, 2 and 3.
		Host.click(chat, R.id.add_button);
		layout(chat);
		GridView actions = (GridView) chat.findViewById(R.id.navigation_list);
		actions.performItemClick(actions.getChildAt(i), i, 0);
		// The condition never holds, so this call only waits out the time given as its second
		// argument while the picked item's panel or screen comes up.
		Host.until(() -> false, 300);
	}

	static byte[] get(String url) throws Exception {
		// Reads the whole body at the URL, so tests can compare what the server serves with the
		// bytes the app uploaded.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void sendAndReceiveTextAndEmoji() throws Exception {
		// b's first text holds a face code in brackets; the received row keeps the text as sent
		// but draws the code as exactly one ImageSpan.
		JSONObject b = other("chat48b");
		ChatActivity chat = chatWith("chat48a", b, "晚上好[兔子]");
		CharSequence got = ((TextView) last(chat, 1).findViewById(R.id.content2)).getText();
		assertEquals("晚上好[兔子]", got.toString());
		assertEquals(1, ((Spanned) got).getSpans(0, got.length(), ImageSpan.class).length);

		// An empty input is refused with a toast before anything is sent.
		Host.click(chat, R.id.send);
		assertEquals("不能发送空信息。", ShadowToast.getTextOfLatestToast());
		Host.type(chat, R.id.msg_content, "你好");
		((EditText) chat.findViewById(R.id.msg_content)).setSelection(2);
		// With the cursor after the two typed characters, the face at position 1 of the first face
		// page is inserted there, giving 你好 followed by the face code.
		action(chat, 0);
		layout(chat);
		((GridView) ((ViewGroup) chat.findViewById(R.id.view_page)).getChildAt(0)).performItemClick(null, 1, 0);
		Host.click(chat, R.id.send);
		// The sent row is read from the outgoing view content, while received rows use content2.
		CharSequence sent = ((TextView) last(chat, 2).findViewById(R.id.content)).getText();
		assertEquals("你好[兔子]", sent.toString());
		assertEquals(1, ((Spanned) sent).getSpans(0, sent.length(), ImageSpan.class).length);
		assertEquals("你好[兔子]", from(b, UserSessionManager.UserInfo.UID).getString("Msg"));
	}

	@Test
	public void sendVoiceAndPhoto() throws Exception {
		// Voice recording writes to external storage, so the shadow reports it mounted before the
		// chat opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		JSONObject b = other("chat49b");
		ChatActivity chat = chatWith("chat49a", b, "发个语音听听");
		Host.click(chat, R.id.show_vo_btn);
		View voice = chat.findViewById(R.id.voice_button);
		// ACTION_DOWN on the voice button starts a recording into a file whose name the recorder
		// object holds.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// the recorder is the phone's: the run hands in what it recorded
		Field f = ChatActivity.class.getDeclaredField("mRecoder");
		// mRecoder is private, so reflection opens the field and calls GetFileName on its value to
		// learn where the clip bytes must be written.
		f.setAccessible(true);
		String path = (String) f.getType().getMethod("GetFileName").invoke(f.get(chat));
		byte[] clip = "#!AMR\n-voice-".getBytes("UTF-8");
		try (FileOutputStream o = new FileOutputStream(path)) {
			o.write(clip);
		}
		// SystemClock.sleep moves the phone's clock 2.5 s on between down and up; the app shows
		// and sends that length as 3.
		SystemClock.sleep(2500);
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("3”", text(last(chat, 2), R.id.msg_from_file_len));
		// The message b pulls is itself JSON text with FileLen and FileUrl; the file at that URL
		// must match the clip byte for byte.
		JSONObject v = new JSONObject(from(b, UserSessionManager.UserInfo.UID).getString("Msg"));
		assertEquals(3, v.getInt("FileLen"));
		assertArrayEquals(clip, get(v.getString("FileUrl")));
		// slid up before letting go: that recording is dropped
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		try (FileOutputStream o = new FileOutputStream((String) f.getType().getMethod("GetFileName").invoke(f.get(chat)))) {
			o.write(clip);
		}
		// Moving from y 300 to y 100 before ACTION_UP is the slide that drops the recording;
		// afterwards the list still holds two rows and b pulls nothing.
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
		voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		Host.until(() -> false, 1000);
		assertEquals(2, ((ListView) chat.findViewById(R.id.table)).getAdapter().getCount());
		assertNull(from(b, UserSessionManager.UserInfo.UID));

		action(chat, 2);
		// the camera is the phone's: the run hands in the picture it took
		Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff3a86ff);
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", shot));
		// The picture first goes to a screen opened from the chat; its finish button sends it and
		// leads to a new ChatActivity whose third row shows the image.
		Activity process = Host.next(chat);
		Host.click(process, R.id.finish_btn);
		Host.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		ChatActivity back = (ChatActivity) Host.next(process);
		assertEquals(View.VISIBLE, last(back, 3).findViewById(R.id.chat_from_image).getVisibility());
		JSONObject p = new JSONObject(from(b, UserSessionManager.UserInfo.UID).getString("Msg"));
		// Both picture sizes the server names must be served with content.
		assertTrue(get(p.getString("BigPicUrl")).length > 0);
		assertTrue(get(p.getString("SmallPicUrl")).length > 0);
	}

	@Test
	public void shareAndViewLocation() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(24.4573);
		here.setLongitude(118.0802);
		// The shadow location manager answers this fix as the last known GPS position.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		JSONObject b = other("chat50b");
		ChatActivity chat = chatWith("chat50a", b, "你在哪");
		action(chat, 3);
		Activity mark = Host.next(chat);
		// mark is the screen the location item started; the wait gives it time before commit.
		Host.until(() -> false, 1000);
		Host.click(mark, R.id.commit);
		// Robolectric does not hand a finished screen's result back by itself, so the code and
		// intent that mark set are passed to the chat's onActivityResult here.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, shadowOf(mark).getResultCode(),
				shadowOf(mark).getResultIntent());
		assertEquals(View.VISIBLE, last(chat, 2).findViewById(R.id.chat_from_loc_rly).getVisibility());
		JSONObject loc = new JSONObject(from(b, UserSessionManager.UserInfo.UID).getString("Msg"));
		// The sent coordinates must match the fix to within 1e-4 degrees.
		assertEquals(24.4573, loc.getDouble("Lat"), 1e-4);
		assertEquals(118.0802, loc.getDouble("Lng"), 1e-4);

		// b sends a location message, MsgType 10, with Lat, Lng and LocationDesc fields and the
		// same data inside Msg; the chat shows the description, and tapping it opens
		// UserLocationActivity showing it too.
		send(b, "MsgType", 10, "Lat", 24.4468, "Lng", 118.0675, "LocationDesc", "鼓浪屿轮渡码头", "Msg", "lat:24.4468lng:118.0675locades:鼓浪屿轮渡码头");
		View got = row(chat, R.id.table, R.id.chat2_loc_text, "鼓浪屿轮渡码头");
		got.findViewById(R.id.chat2_loc_rly).performClick();
		UserLocationActivity map = (UserLocationActivity) Host.next(chat);
		assertEquals("鼓浪屿轮渡码头", text(map.getWindow().getDecorView(), R.id.shop_adds));
	}

	@Test
	public void conversationsWithUnreadCounts() throws Exception {
		JSONObject b = other("chat51b"), c = other("chat51c");
		Host.signIn("chat51a");
		send(b, "MsgType", 1, "Msg", "一");
		send(b, "MsgType", 1, "Msg", "二");
		Activity msgs = Host.tab(main, 2);
		// The unread count is the number of messages from b, and the content line shows the newer
		// one.
		Host.until(() -> "2".equals(text(row(msgs, R.id.msg_list, R.id.name, "chat51b"), R.id.chat_count)));
		assertEquals("二", text(row(msgs, R.id.msg_list, R.id.name, "chat51b"), R.id.content));
		// Waiting over a second makes c's message later than b's even where times are kept only to
		// the second, so the newest-first order checked below is well defined.
		Thread.sleep(1100);
		send(c, "MsgType", 1, "Msg", "三");
		View rc = row(msgs, R.id.msg_list, R.id.name, "chat51c");
		assertEquals("1", text(rc, R.id.chat_count));
		assertEquals("三", text(rc, R.id.content));
		ListView list = (ListView) msgs.findViewById(R.id.msg_list);
		assertTrue("newest first", list.indexOfChild(rc) < list.indexOfChild(row(msgs, R.id.msg_list, R.id.name, "chat51b")));

		// Opening b's conversation shows both received messages; after back, b's count is GONE
		// while c's, never opened, stays at 1.
		row(msgs, R.id.msg_list, R.id.name, "chat51b").findViewById(R.id.msg_item_ry).performClick();
		ChatActivity chat = (ChatActivity) Host.next(msgs);
		assertEquals("二", text(last(chat, 2), R.id.content2));
		back(chat);
		Host.until(() -> row(msgs, R.id.msg_list, R.id.name, "chat51b").findViewById(R.id.chat_count).getVisibility() == View.GONE);
		assertEquals("1", text(row(msgs, R.id.msg_list, R.id.name, "chat51c"), R.id.chat_count));
	}

	/** The app team's account (10000, 夜都市小秘书). */
	static JSONObject team() throws Exception {
		return Host.api("User/Login", "Account", "xiaomishu", "Pwd", "yds10000").getJSONObject("UserInfo");
	}

	@Test
	public void readSystemNotices() throws Exception {
		Host.signIn("chat52a");
		Activity msgs = Host.tab(main, 2);
		// The team account's MsgType 9 with a JSON body lands in the 最新通知 row, not in a
		// conversation, and the notice list shows its Text under the team's nickname.
		send(team(), "MsgType", 9, "Msg", "{\"Text\":\"周末夜市活动开始报名啦\"}");
		View notices = row(msgs, R.id.msg_list, R.id.name, "最新通知");
		assertEquals("1", text(notices, R.id.chat_count));
		notices.findViewById(R.id.msg_item_ry).performClick();
		Activity sys = Host.next(msgs);
		assertEquals("周末夜市活动开始报名啦", text(row(sys, R.id.msg_list, R.id.name, "夜都市小秘书"), R.id.content));
		back(sys);
		Host.until(() -> row(msgs, R.id.msg_list, R.id.name, "最新通知").findViewById(R.id.chat_count).getVisibility() == View.GONE);
	}

	/** Likes and dynamics are served by the people and dynamics areas: runs once they are there. */
	@Test
	public void likesAndCommentsOnMyContentAndReply() throws Exception {
		JSONObject a = other("chat53a"), b = other("chat53b");
		JSONObject dyn = Host.api("User/SendUserDynamic", "SessionID", a.getString("SessionID"), "Msg", "今晚的中山路", "PicList", "[\"AQID\"]");
		// assumeTrue skips the test rather than failing it when the server refuses the dynamic.
		assumeTrue("dynamics are served", dyn.getInt("Code") == 0);
		// b likes a and comments on a's dynamic, which gives a one unread entry each in the 喜欢 row
		// and the 最新评论 row.
		Host.api("User/PopularityLikeYou", "SessionID", b.getString("SessionID"), "ToUID", a.getInt("UID"));
		Host.api("User/SendUserDynamicReview", "SessionID", b.getString("SessionID"), "DynamicID", dyn.getInt("ID"), "Msg", "拍得真好");
		Host.signIn("chat53a");
		Activity msgs = Host.tab(main, 2);
		View likes = row(msgs, R.id.msg_list, R.id.name, "喜欢");
		assertEquals("1", text(likes, R.id.chat_count));
		likes.findViewById(R.id.msg_item_ry).performClick();
		Activity sys = Host.next(msgs);
		View like = row(sys, R.id.msg_list, R.id.content, "chat53b喜欢了你，人气+1");
		ListView list = (ListView) sys.findViewById(R.id.msg_list);
		// A like row opens the liker's profile, FriDetailInfoActivity.
		list.performItemClick(like, list.getPositionForView(like), 0);
		assertTrue(Host.next(sys) instanceof FriDetailInfoActivity);
		back(sys);

		View reviews = row(msgs, R.id.msg_list, R.id.name, "最新评论");
		assertEquals("1", text(reviews, R.id.chat_count));
		reviews.findViewById(R.id.msg_item_ry).performClick();
		Activity rev = Host.next(msgs);
		// The reply goes through a dialog, and the text b receives carries it in ReviewMsg,
		// prefixed with 回复 and b's nickname.
		row(rev, R.id.msg_list, R.id.content, "拍得真好").findViewById(R.id.review_button).performClick();
		Dialog reply = ShadowDialog.getLatestDialog();
		((TextView) reply.findViewById(R.id.editText1)).setText("谢谢");
		reply.findViewById(R.id.button_send).performClick();
		Host.until(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("回复chat53b:谢谢", new JSONObject(from(b, a.getInt("UID")).getString("Msg")).getString("ReviewMsg"));
	}

	@Test
	public void readDeviceBroadcasts() throws Exception {
		Host.signIn("chat54a");
		Activity msgs = Host.tab(main, 2);
		// the app team sends a notification to every device
		JPushInterface.push(null, "夜都市新版本上线");
		// The messages tab's device row shows the newest broadcast as its content line.
		Host.until(() -> text(msgs.getWindow().getDecorView(), R.id.content).startsWith("夜都市新版本上线"));
		Host.click(msgs, R.id.device_msg_rly);
		Activity sys = Host.next(msgs);
		View r = row(sys, R.id.msg_list, R.id.name, "活动");
		r.performClick();
		((ListView) sys.findViewById(R.id.msg_list)).performItemClick(r, ((ListView) sys.findViewById(R.id.msg_list)).indexOfChild(r), 0);
		TextShowActivity shown = (TextShowActivity) Host.next(sys);
		assertTrue(text(shown.getWindow().getDecorView(), R.id.shop_desInfo).contains("凭夜都市签到送啤酒一杯"));
	}

	@Test
	public void pushAndNotification() throws Exception {
		JSONObject b = other("chat55b");
		Host.signIn("chat55a");
		Notification n = notified(b, "在吗");
		assertEquals("你有一条新信息", n.tickerText.toString());
		assertEquals(LOUD, n.defaults);
		// Posting the message notification also sets the static preTab, which is why setUp resets
		// it.
		assertEquals("tab4", CityLifeActivity.preTab);
	}

	/**
	 * Notification defaults outside quiet hours: sound and vibration; during quiet hours the tests
	 * expect 0.
	 */
	static final int LOUD = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

	/** User b sends a message; answers the notification the phone shows for it. */
	Notification notified(JSONObject b, String msg) throws Exception {
		// cancelAll comes first because the lookup uses the single id R.id.about; without it the
		// wait could return the notification of an earlier message.
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		send(b, "MsgType", 1, "Msg", msg);
		Host.until(() -> shadowOf(nm).getNotification(R.id.about) != null);
		return shadowOf(nm).getNotification(R.id.about);
	}

	/** Moves the phone's clock on to the next half past `hour` of the Beijing day. */
	static void clockTo(int hour) {
		// bj is the clock moved to UTC+8, bj - bj % 86400000 is the start of that day, and at adds
		// the hour and 30 minutes; if that moment has passed the next day is used, then the 8
		// hours come off again. Example: with bj at 23:10, clockTo(22) and clockTo(6) give 22:30
		// and 06:30 of the next day, Beijing time.
		long bj = SystemClock.uptimeMillis() + 8 * 3600000L, at = bj - bj % 86400000L + hour * 3600000L + 1800000L;
		SystemClock.setCurrentTimeMillis((at > bj ? at : at + 86400000L) - 8 * 3600000L);
	}

	@Test
	public void quietHoursSilenceNotifications() throws Exception {
		JSONObject b = other("chat58b");
		Host.signIn("chat58a");
		// 免打扰 22:00 to 次日7:00
		SharePrefs.set(main, "key_not_distrub_action", true);
		SharePrefs.set(main, "key_not_distrub_starttime", 22);
		SharePrefs.set(main, "key_not_distrub_endtime", 7);
		// The 22 to 7 window wraps midnight: 21:30 and 07:30 are outside and loud, 22:30 and 06:30
		// inside and silent.
		clockTo(21);
		assertEquals(LOUD, notified(b, "21点").defaults);
		clockTo(22);
		assertEquals(0, notified(b, "22点").defaults);
		clockTo(6);
		assertEquals(0, notified(b, "6点").defaults);
		clockTo(7);
		assertEquals(LOUD, notified(b, "7点").defaults);
		// The clock stays at 07:30, and a window of 1 to 8 now covers it, so the same hour turns
		// silent.
		SharePrefs.set(main, "key_not_distrub_starttime", 1);
		SharePrefs.set(main, "key_not_distrub_endtime", 8);
		assertEquals(0, notified(b, "7点半").defaults);
		// With the switch off the window no longer matters.
		SharePrefs.set(main, "key_not_distrub_action", false);
		assertEquals(LOUD, notified(b, "关了免打扰").defaults);
	}

	@Test
	public void feedbackToTheAppTeam() throws Exception {
		Host.signIn("chat56a");
		// Tab 3's feedback entry opens a ChatActivity whose replies come from the team account.
		Activity more = Host.tab(main, 3);
		Host.click(more, R.id.feedback_ly);
		ChatActivity chat = (ChatActivity) Host.next(more);
		Host.type(chat, R.id.msg_content, "签到页打不开");
		Host.click(chat, R.id.send);
		// sent: the server took it (no progress, no resend mark)
		Host.until(() -> last(chat, 1).findViewById(R.id.chat_form_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, last(chat, 1).findViewById(R.id.resend_image).getVisibility());
		// The team's answer appears in the open chat, and after back the messages tab lists the
		// team's conversation with that answer as its last line.
		send(team(), "MsgType", 1, "Msg", "收到，已转给技术同事");
		row(chat, R.id.table, R.id.content2, "收到，已转给技术同事");
		back(chat);
		Activity msgs = Host.tab(main, 2);
		assertEquals("收到，已转给技术同事", text(row(msgs, R.id.msg_list, R.id.name, "夜都市小秘书"), R.id.content));
	}

	/** The blacklist is served by the people area: runs once it is there. */
	@Test
	public void messageToOneWhoBlockedMeIsRefused() throws Exception {
		JSONObject b = other("chat57b");
		ChatActivity chat = chatWith("chat57a", b, "别再找我了");
		int me = UserSessionManager.UserInfo.UID;
		// b blacklists the signed-in user; if the server refuses, the test is skipped.
		assumeTrue("the blacklist is served", Host.api("User/AddBlackFriend", "SessionID", b.getString("SessionID"), "UID", me, "Action", 1).getInt("Code") == 0);
		Host.type(chat, R.id.msg_content, "为什么");
		Host.click(chat, R.id.send);
		// A refused message stays in the chat with its resend mark visible, a toast gives the
		// reason, and b pulls nothing.
		Host.until(() -> last(chat, 2).findViewById(R.id.resend_image).getVisibility() == View.VISIBLE);
		assertEquals("对方已将你加入黑名单，消息未能送达", ShadowToast.getTextOfLatestToast());
		assertNull(from(b, me));
	}
}
