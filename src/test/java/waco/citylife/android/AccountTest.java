/*
 * Robolectric tests that drive the account screens end to end against a test server whose data
 * Store reads and changes directly. Most tests start the app with Host.startToMain, type and tap
 * through Host, and follow the chain of started activities with Host.next. The static helpers
 * stand in for the system's lifecycle, activity results, gallery or camera, dialogs and
 * third-party sign-in pages. Assertions check both what the app shows or keeps and the rows the
 * server stored, and setUp runs before each test so every test starts logged out.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.webkit.WebView;
import android.app.AlertDialog;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.Row;
import server.Store;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.account.FillDetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.account.PhoneRegisterActivity;
import waco.citylife.android.ui.activity.account.RegisterAccountActivity;
import waco.citylife.android.ui.activity.account.SinaWeiboRegisterActivity;
import waco.citylife.android.util.SharePrefs;

/** Account jobs: log in, register, and the rules they rest on. */
@RunWith(CityLifeRunner.class)
public class AccountTest {
	@Before
	public void setUp() throws Exception {
		// The device's data directory, where the app keeps its city database (copied there at start).
		new File("/data/data/waco.citylife.android/databases").mkdirs();
		Host.start();
		// The device's clock shows the real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// A fresh start of the app: nobody logged in yet (the session is also kept in static fields).
		UserSessionManager.setUserInfo(null);
		UserSessionManager.setSessionID(null);
	}

	/** The user comes back to a screen: it pauses and resumes as the system would. */
	static void back(Activity a) {
		// Activity keeps its Instrumentation in a private field. It is read by reflection so the
		// real onPause and onResume run, letting screens refresh what they show on resume.
		Instrumentation in = ReflectionHelpers.getField(a, "mInstrumentation");
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		// A condition that never holds makes this only a wait of the given span, so work queued by
		// onResume can run.
		Host.until(() -> false, 200);
	}

	/** Hands `to` the result that `from` finished with (the screen `to` started for a result). */
	static void result(Activity from, Activity to) {
		// Waits for the app to call finish, so the result code and intent are final before they
		// are delivered.
		Host.until(() -> from.isFinishing());
		// Passing from's own starting intent lets Robolectric match it to the earlier
		// startActivityForResult in `to`.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Host.until(() -> false, 300);
	}

	/** Hands the activity the picture the gallery or camera it started gives back. */
	static void photo(Activity a, int color) {
		// A solid 160x160 bitmap in the "data" extra has the shape of a camera thumbnail result;
		// the caller chooses the color.
		Bitmap b = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Takes the next intent the activity started for a result, so this must follow the tap
		// that opened the gallery or camera.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", b));
	}

	/** Taps row `position` of the list `listId` in the latest dialog that shows one. */
	static void pick(int listId, int position) {
		// Dismissed dialogs stay in this list, so the search runs from newest to oldest and skips
		// any that no longer show.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			ListView list = shown.get(i).isShowing() ? (ListView) shown.get(i).findViewById(listId) : null;
			if (list != null) {
				// The row view is passed as null, which works with item listeners that read only
				// the position.
				list.performItemClick(null, position, position);
				Host.until(() -> false, 200);
				return;
			}
		}
		fail("no dialog with that list");
	}

	/** Fills in the sign-up form of a new third-party user and sends it, up to the question whether to post. */
	static void signUp(Activity reg, String nickname) {
		Host.type(reg, R.id.nickname, nickname);
		Host.click(reg, R.id.other);
		// The year row in list must come before the constellation row in list2, because in
		// MMAlert.showDoubleAlert only the constellation tap closes the dialog. Year row 35 ends
		// up as BirthYear 1985 and row 40 as 1990 in the tests below, so row 0 is 1950.
		pick(R.id.list, 35);
		pick(R.id.list2, 0);
		Host.click(reg, R.id.done);
		// Sign-up ends at an AlertDialog asking whether to post; the caller answers it with one of
		// its buttons.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Signs account in on the Weibo sign-in dialog the app shows. */
	static void weiboSignIn(String account) throws Exception {
		// Finds the WebView in the latest dialog's view tree. It then hands the sign-in redirect
		// to the app's WebViewClient, as though the page were navigating there.
		WebView page = web(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, signInPage(shadowOf(page).getLastLoadedUrl(), account));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The SMS code the server sent to tel last. */
	static String sms(String tel) {
		// Scans every code sent to tel and keeps the last one returned, so a second send replaces
		// the first in what the test types.
		Row c = null;
		for (Row r : Store.all("codes", r -> r.is("Tel", tel)))
			c = r;
		return c.s("Code");
	}

	static Row user(String account) {
		return Store.first("users", u -> u.is("Account", account));
	}

	/** Fills a sign-in stand-in's login page (url) with the account and answers the address the page sends the browser on to. */
	static String signInPage(String url, String account) throws Exception {
		// The account is appended to the login URL as a query parameter. The first href on the
		// returned page is the redirect target, and assertTrue fails the test when the page has
		// none.
		try (InputStream in = new URL(url + "&account=" + account).openStream()) {
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
			assertTrue(m.find());
			return m.group(1);
		}
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		// The account is created through the API before the app starts, so only the login screen
		// is under test.
		Host.api("User/Register", "Account", "login05", "Pwd", "123456", "Nickname", "小五");
		CityLifeActivity main = Host.startToMain();
		Activity more = Host.tab(main, 3);
		Host.click(more, R.id.my_ly);
		Activity login = Host.next(main);
		assertTrue(login instanceof LoginActivity);
		Host.type(login, R.id.username, "login05");
		Host.type(login, R.id.password, "654321");
		Host.click(login, R.id.login);
		// A wrong password must show the error toast and leave the user logged out.
		Host.until(() -> "密码错误".equals(toast()));
		assertFalse(UserSessionManager.isLogin());
		Host.type(login, R.id.password, "123456");
		Host.click(login, R.id.login);
		Host.until(() -> login.isFinishing());
		assertTrue(UserSessionManager.isLogin());
		// Pausing and resuming main lets the More tab refresh; after login, feedbackss reads 个人主页.
		back(main);
		assertEquals("个人主页", text(more, R.id.feedbackss));
	}

	@Test
	public void registerByPhoneThenFillInDetails() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.click(Host.tab(main, 3), R.id.my_ly);
		Activity login = Host.next(main);
		Host.click(login, R.id.to_reg);
		Activity reg = Host.next(login);
		assertTrue(reg instanceof RegisterAccountActivity);
		Host.type(reg, R.id.phone_editText, "13800000007");
		Host.click(reg, R.id.extras_code_btn);
		// Sending the code is asynchronous, so the test waits until the server has stored one for
		// the number.
		Host.until(() -> Store.first("codes", c -> c.is("Tel", "13800000007")) != null);
		// Types a code that is sure to be wrong: 111111 when the real code is 000000, otherwise
		// 000000.
		Host.type(reg, R.id.extra_code_ev, "000000".equals(sms("13800000007")) ? "111111" : "000000");
		Host.click(reg, R.id.next_btn);
		Host.until(() -> "验证码错误或已过期".equals(toast()));
		Host.type(reg, R.id.extra_code_ev, sms("13800000007"));
		Host.click(reg, R.id.next_btn);
		Activity phone = Host.next(reg);
		assertTrue(phone instanceof PhoneRegisterActivity);
		Host.type(phone, R.id.reg_pwd, "abcdef");
		Host.type(phone, R.id.reg_comfire_pwd, "abcdef");
		// sex_girl is stored on the server as Sex 2, asserted below.
		Host.click(phone, R.id.sex_girl);
		Host.click(phone, R.id.reg);
		Activity fill = Host.next(phone);
		assertTrue(fill instanceof FillDetailInfoActivity);
		Host.type(fill, R.id.nickname, "小七同学");
		Host.click(fill, R.id.head);
		pick(R.id.list, 1); // 本地相册
		// The album's reply is delivered to the picker intent that the menu pick above started.
		photo(fill, Color.RED);
		// Waits for the uploaded picture to reach the server before the form is sent.
		Host.until(() -> user("13800000007").has("IconPicUrl"));
		Host.click(fill, R.id.other_rly);
		pick(R.id.list, 40); // 1990年
		pick(R.id.list2, 3);
		Host.click(fill, R.id.done);
		Host.until(() -> fill.isFinishing());
		Row u = user("13800000007");
		assertEquals("小七同学", u.s("Nickname"));
		assertEquals(2, u.i("Sex"));
		assertEquals(1990, u.i("BirthYear"));
		assertEquals("13800000007", u.s("Tel"));
		assertTrue(UserSessionManager.isLogin());
		assertEquals("小七同学", UserSessionManager.getUserInfo().Nickname);
	}

	@Test
	public void logInWithQQOrSinaWeiboFirstTimeRegisters() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.click(Host.tab(main, 3), R.id.my_ly);
		Activity login = Host.next(main);
		Host.click(login, R.id.qq_login);
		Activity qq = Host.next(login);
		WebView web = (WebView) qq.findViewById(R.id.webView1);
		String done = signInPage(shadowOf(web).getLastLoadedUrl(), "qq06");
		// Feeding the redirect to shouldOverrideUrlLoading is how the QQ screen sees sign-in
		// complete; its result then goes back to login.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, done);
		result(qq, login);
		Activity reg = Host.next(login);
		// A first-time QQ account is sent to SinaWeiboRegisterActivity to fill in a profile.
		assertTrue(reg instanceof SinaWeiboRegisterActivity);
		signUp(reg, "QQ小六");
		// The negative button declines posting, after which the register screen finishes with its
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		result(reg, login);
		assertTrue(login.isFinishing());
		assertTrue(UserSessionManager.isLogin());
		Row u = Store.byId("users", "UID", UserSessionManager.getUserInfo().UID);
		assertEquals("QQ小六", u.s("Nickname"));
		// 1985 comes from year row 35 picked in signUp.
		assertEquals(1985, u.i("BirthYear"));
		assertTrue(u.has("IconPicUrl"));
		// The QQ link is stored in weiboaccounts with AccountType 3.
		assertNotNull(Store.first("weiboaccounts", w -> w.is("UID", u.i("UID")) && w.is("AccountType", 3)));

		// a new Sina Weibo user signs up the same way and posts the app's picture to Weibo
		Activity again = Host.launch(LoginActivity.class, new Intent());
		Host.click(again, R.id.sina_login);
		// Sina sign-in runs in a dialog rather than a separate screen, hence weiboSignIn.
		weiboSignIn("wb06");
		signUp(Host.next(again), "微博小六");
		// Accepts the post question; the wait below checks that a status with a picture reached
		// the server under the Weibo user's id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Object wb = Store.first("weibousers", w -> w.is("screen_name", "wb06")).get("id");
		Host.until(() -> Store.first("weibostatuses", s -> s.is("uid", wb) && s.has("original_pic")) != null);
	}

	@Test
	public void logOut() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("out08");
		String sid = UserSessionManager.getSessionID();
		Host.click(Host.tab(main, 3), R.id.privacy_lys);
		Activity setting = Host.next(main);
		Host.click(setting, R.id.logout);
		pick(R.id.list, 1); // 退出登录
		Host.until(() -> !UserSessionManager.isLogin());
		// The defaults "x" and -1 differ from the expected values, so these asserts pass only if
		// the app wrote an empty session ID and a uid of 0.
		assertEquals("", SharePrefs.get(setting, "key_sessionID", "x"));
		assertEquals(0, SharePrefs.get(setting, "key_user_uid", -1));
		// Logout also ends the session on the server and marks the user offline there.
		assertNull(Store.first("sessions", x -> x.is("SessionID", sid)));
		assertEquals("N", user("out08").s("Online"));
		// The settings screen switches back to showing login instead of logout.
		assertEquals(View.VISIBLE, setting.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());
	}

	@Test
	public void changePassword() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("pwd09");
		Host.click(Host.tab(main, 3), R.id.privacy_lys);
		Activity setting = Host.next(main);
		Host.click(setting, R.id.modify_pwd_ly);
		Activity modify = Host.next(setting);
		// 111111 is wrong, because the account from Host.signIn logs in with 123456, which the
		// retry below relies on.
		Host.type(modify, R.id.pwd, "111111");
		Host.type(modify, R.id.new_pwd, "999999");
		Host.type(modify, R.id.confirm_pwd, "999999");
		Host.click(modify, R.id.ok);
		Host.until(() -> "原密码错误".equals(toast()));
		Host.type(modify, R.id.pwd, "123456");
		Host.click(modify, R.id.ok);
		Host.until(() -> modify.isFinishing());
		assertEquals("修改密码成功", toast());
		assertEquals("999999", user("pwd09").s("Pwd"));
		// The new password is also kept in the "password" preference.
		assertEquals("999999", SharePrefs.get(modify, "password", ""));
		// A Code of 0 from User/Login confirms the server accepts the new password.
		assertEquals(0, Host.api("User/Login", "Account", "pwd09", "Pwd", "999999").getInt("Code"));
	}

	/** Opens my profile page from the More tab and waits for its info tab. */
	static Activity profile(CityLifeActivity main) {
		Host.click(Host.tab(main, 3), R.id.my_ly);
		Activity detail = Host.next(main);
		String uid = String.valueOf(UserSessionManager.getUserInfo().UID);
		// The info tab is ready once the account field shows the user's UID. The field may not
		// exist before the tab loads, hence the null check.
		Host.until(() -> detail.findViewById(R.id.mydetail_index_dsaccount) != null && uid.equals(text(detail, R.id.mydetail_index_dsaccount)));
		return detail;
	}

	static WebView web(View v) {
		if (v instanceof WebView)
			return (WebView) v;
		// Depth-first search: returns the first WebView found among the children in order, or null
		// after all children have been checked.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (web(((ViewGroup) v).getChildAt(i)) != null)
				return web(((ViewGroup) v).getChildAt(i));
		return null;
	}

	@Test
	public void bindAndUnbindPhone() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("tel10");
		Activity detail = profile(main);
		assertEquals("未绑定", text(detail, R.id.mydetail_index_telbind));
		Host.click(detail, R.id.mydetail_index_bind_telrl);
		Activity bind = Host.next(detail);
		Host.type(bind, R.id.phone_editText, "13800000010");
		Host.click(bind, R.id.extras_code_btn);
		Host.type(bind, R.id.extra_code_ev, "123456");
		Host.click(bind, R.id.next_btn);
		Host.until(() -> "验证码错误或已过期".equals(toast()));
		Host.type(bind, R.id.extra_code_ev, sms("13800000010"));
		Host.click(bind, R.id.next_btn);
		result(bind, detail);
		assertEquals("绑定手机成功", toast());
		assertEquals("13800000010", user("tel10").s("Tel"));
		// The profile refreshes asynchronously after the result, so the label is waited for.
		Host.until(() -> "已绑定".equals(text(detail, R.id.mydetail_index_telbind)));
		Host.click(detail, R.id.mydetail_index_bind_telrl);
		Activity unbind = Host.next(detail);
		// The bound number is shown masked, keeping the first three and the last four digits.
		assertEquals("138****0010", text(unbind, R.id.phone_num_text));
		Host.click(unbind, R.id.extras_code_btn);
		// Waits for the unbind code (Kind Bind1), so sms reads this newer code rather than the
		// bind one.
		Host.until(() -> Store.first("codes", c -> c.is("Kind", "Bind1")) != null);
		Host.type(unbind, R.id.extra_code_ev, sms("13800000010"));
		Host.click(unbind, R.id.next_btn);
		result(unbind, detail);
		assertEquals("解绑成功", toast());
		assertEquals("", user("tel10").s("Tel"));
		Host.until(() -> "未绑定".equals(text(detail, R.id.mydetail_index_telbind)));
	}

	@Test
	public void bindAndUnbindWeibo() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("wb11");
		Host.click(Host.tab(main, 3), R.id.privacy_lys);
		Activity setting = Host.next(main);
		Host.click(setting, R.id.privacy_ly);
		Activity privacy = Host.next(setting);
		Host.click(privacy, R.id.bind_weibo_rly);
		Activity bind = Host.next(privacy);
		// The bind screen loads the binding state before it shows 未绑定.
		Host.until(() -> "未绑定".equals(text(bind, R.id.sina_status)));
		Host.click(bind, R.id.sina_rly);
		weiboSignIn("wb11");
		Host.until(() -> "已绑定".equals(text(bind, R.id.sina_status)));
		assertTrue(UserSessionManager.hasBindSinaWeibo());
		Row w = Store.first("weiboaccounts", x -> x.is("UID", user("wb11").i("UID")));
		// The Sina link is stored with AccountType 1.
		assertEquals(1, w.i("AccountType"));
		Host.click(bind, R.id.sina_rly);
		// Tapping a bound row asks for confirmation, and the positive button unbinds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.until(() -> "未绑定".equals(text(bind, R.id.sina_status)));
		assertFalse(UserSessionManager.hasBindSinaWeibo());
		assertNull(Store.first("weiboaccounts", x -> x.is("UID", user("wb11").i("UID"))));
	}

	@Test
	public void registerByEmailRefusesATakenAccount() throws Exception {
		Host.api("User/Register", "Account", "taken@example.com", "Pwd", "123456", "Nickname", "先来的");
		CityLifeActivity main = Host.startToMain();
		Host.click(Host.tab(main, 3), R.id.my_ly);
		Activity login = Host.next(main);
		Host.click(login, R.id.to_reg);
		Activity reg = Host.next(login);
		Host.click(reg, R.id.reg_btn);
		Host.type(reg, R.id.reg_account, "taken@example.com");
		Host.type(reg, R.id.reg_pwd, "abcdef");
		Host.type(reg, R.id.reg_comfire_pwd, "abcdef");
		Host.click(reg, R.id.sex_boy);
		Host.click(reg, R.id.reg);
		Host.until(() -> "账号已被注册".equals(toast()));
		// Exactly one user still has this account, so the refused attempt stored nothing.
		assertEquals(1, Store.all("users", u -> u.is("Account", "taken@example.com")).size());
		Host.type(reg, R.id.reg_account, "new07@example.com");
		Host.click(reg, R.id.reg);
		// A successful email registration goes on to FillDetailInfoActivity and logs the new user
		// in.
		assertTrue(Host.next(reg) instanceof FillDetailInfoActivity);
		assertEquals("abcdef", user("new07@example.com").s("Pwd"));
		assertEquals(user("new07@example.com").i("UID"), UserSessionManager.getUserInfo().UID);
	}

	@Test
	public void renrenUserRegisteredBeforeLogsInDirectly() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.click(Host.tab(main, 3), R.id.my_ly);
		Activity login = Host.next(main);
		Host.click(login, R.id.renren_login);
		Activity renren = Host.next(login);
		WebView web = (WebView) renren.findViewById(R.id.webView1);
		String done = signInPage(shadowOf(web).getLastLoadedUrl(), "rr06");
		// The oauth row gives the renren UID that the sign-in produced. Registering it through
		// User/WeiboRegister before the page finishes makes the user already known to the server.
		String uid = Store.first("oauth", o -> o.is("Account", "rr06")).s("UID");
		Host.api("User/WeiboRegister", "WeiboUID", uid, "AccessToken", "old", "ExpiresIn", 60, "Nickname", "人人老友", "AccountType", 4, "Sex", 1);
		// The renren screen reacts to onPageFinished, unlike QQ, which uses
		// shouldOverrideUrlLoading.
		shadowOf(web).getWebViewClient().onPageFinished(web, done);
		result(renren, login);
		Host.until(() -> login.isFinishing());
		assertEquals("人人老友", UserSessionManager.getUserInfo().Nickname);
		// A known user skips registration, and key_login_type records 4 for renren.
		assertEquals(4, SharePrefs.get(login, "key_login_type", 0));
	}

	@Test
	public void expiredSessionLogsInAgainSilently() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("again05");
		String old = UserSessionManager.getSessionID();
		// Deleting the server's session row makes the app's stored session ID invalid without the
		// app being told.
		Store.del("sessions", x -> x.is("SessionID", old));
		Host.click(Host.tab(main, 3), R.id.privacy_lys);
		Activity setting = Host.next(main);
		Host.click(setting, R.id.privacy_ly);
		Activity privacy = Host.next(setting);
		ListView list = (ListView) privacy.findViewById(R.id.table);
		// The privacy list fills only after a request succeeds, which needs a valid session.
		Host.until(() -> list.getAdapter().getCount() >= 3);
		// A different session ID shows the app logged in again without showing any screen.
		assertNotEquals(old, UserSessionManager.getSessionID());
		assertNotNull(Store.first("sessions", x -> x.is("SessionID", UserSessionManager.getSessionID())));
		// The user's three privacy rows are read under the new session.
		assertEquals(3, Store.all("privacy", p -> p.is("UserId", user("again05").i("UID"))).size());
	}
}
