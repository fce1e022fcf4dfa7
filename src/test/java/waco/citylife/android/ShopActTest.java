/*
 * Drives the app under Robolectric through the jobs a user does at one shop: checking in, rating,
 * correcting details, adding a shop, opening visitor and dynamics lists, claiming a QR gift and
 * sharing to WeChat. Before each test the backend is started and the last known GPS location is
 * placed beside shop 1. Tests reach screens through main() and openShop, and use Host.until to
 * wait on views, toasts or list contents. Results are checked on screen, in the backend's Store or
 * through Host.api. The shared helpers find rows, text and footers, step rating bars, answer
 * camera requests and draw QR bitmaps.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Row;
import server.Store;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.more.CaptureActivity;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.util.SharePrefs;

/** Jobs at a shop: check in, rate, correct, add a shop, visitors, QR gifts, shop dynamics, WeChat share. */
@RunWith(CityLifeRunner.class)
public class ShopActTest {
	/**
	 * Main screen of the current test, cached by main(); JUnit makes a new instance per test, so
	 * it starts null in each.
	 */
	CityLifeActivity main;

	@Before
	public void setUp() throws Exception {
		// The location is stored before any activity starts, so the shop screens' distance checks
		// read this position.
		Host.start();
		// the phone stands beside shop 1 (老船长音乐酒吧)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(24.4577);
		here.setLongitude(118.0805);
		// The location carries the current time rather than zero.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The app started on to its main screen (once per test). */
	CityLifeActivity main() {
		// Starts the app only on first use, so tests that never reach the main screen skip the
		// start-up.
		return main != null ? main : (main = Host.startToMain());
	}

	/** A session of a new account (another user, set up through the backend). */
	static String session(String account, int sex) throws Exception {
		// Registers with a fixed password through the backend and returns UserInfo.SessionID;
		// org.json throws if the reply has no UserInfo.
		return Host.api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account, "Sex", sex).getJSONObject("UserInfo").getString("SessionID");
	}

	/** The list row whose item passes p, once the list shows one. */
	static int row(ListView list, Predicate<Object> p) {
		// A one-element array, because the lambda below cannot assign a local variable.
		int[] at = { -1 };
		// Polls until a matching item appears. The first match in position order wins; the
		// assignment and the success value share one expression, since i is never negative.
		Host.until(() -> {
			for (int i = 0; i < list.getCount(); i++)
				if (p.test(list.getItemAtPosition(i)))
					return (at[0] = i) >= 0;
			return false;
		});
		return at[0];
	}

	static void tapRow(ListView list, Predicate<Object> p) {
		int i = row(list, p);
		// Sends the click to the list's item listener with the row's position and adapter id, as a
		// tap would.
		list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
	}

	/** Shops tab, menu item 今夜热点, then the shop of that id in its list. */
	ShopDetailActivity openShop(int shopId) {
		// Tab 0 is the shops tab, and ItemID 2 is the 今夜热点 tile.
		Activity shops = Host.tab(main(), 0);
		tapRow(shops.findViewById(R.id.msg_list), o -> o instanceof TypeIndexBean && ((TypeIndexBean) o).ItemID == 2);
		Activity hot = Host.next(shops);
		tapRow(hot.findViewById(R.id.msg_list), o -> o instanceof ShopBean && ((ShopBean) o).ShopID == shopId);
		ShopDetailActivity shop = (ShopDetailActivity) Host.next(hot);
		// The detail screen loads asynchronously and counts as ready only once its pager exists
		// and has an adapter.
		Host.until(() -> shop.findViewById(R.id.shop_detail_viewpage) != null && ((ViewPager) shop.findViewById(R.id.shop_detail_viewpage)).getAdapter() != null);
		return shop;
	}

	@Test
	public void checkInAtAShop() throws Exception {
		Host.signIn("visit01");
		// yesterday's check-in at shop 1, as the app leaves it
		String yesterday = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() - 86400000L));
		// Writes a check-in record from yesterday for this user at shop 1 into the SignDate
		// preferences, as if the app had left it there.
		RuntimeEnvironment.getApplication().getSharedPreferences("SignDate", 0).edit().putString("signDate", yesterday)
				.putInt("UserID", SharePrefs.get(SystemConst.appContext, "key_user_uid", 0)).putString("shopIds", "1").commit();
		ShopDetailActivity near = openShop(14);
		near.findViewById(R.id.shop_detail_sigin).performLongClick();
		// The button stops being clickable once the check-in at shop 14 is accepted.
		Host.until(() -> !near.findViewById(R.id.shop_detail_sigin).isClickable());
		// today's check-in at shop 14 leaves shop 1 open for its own
		ShopDetailActivity shop = openShop(1);
		// Shop 1 is still open for a check-in because its stored record is from yesterday.
		assertTrue(shop.findViewById(R.id.shop_detail_sigin).isClickable());
		ShadowToast.reset();
		shop.findViewById(R.id.shop_detail_sigin).performLongClick();
		Host.until(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shop.findViewById(R.id.shop_detail_sigin).isClickable());
		// The new check-in puts the user into shop 1's visitor list.
		Host.until(() -> shows(shop, "visit01"));
		// The check-in at shop 14 survives reopening the shop.
		assertFalse(openShop(14).findViewById(R.id.shop_detail_sigin).isClickable());
	}

	/** The footer of the list that shows text. */
	static View footer(Activity a, String text) {
		// The text must sit inside a ListView; otherwise the walk up the parents reaches null and
		// throws.
		View v = find(a.getWindow().getDecorView(), text);
		while (!(v instanceof ListView))
			v = (View) v.getParent();
		ListView list = (ListView) v;
		// Builds a fresh view for the adapter's last position, which is the footer row, so
		// clicking it runs that row's listener.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	/** Whether some text view under the activity's window shows text. */
	static boolean shows(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text) != null;
	}

	static View find(View v, String text) {
		// Views that are not VISIBLE are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// This is a substring test, so "guest0" would match "guest01"; the search is depth-first
		// and returns the first hit in child order.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void rate(Activity a, int id, int stars) {
		RatingBar bar = a.findViewById(id);
		// Steps the bar with D-pad keys, each press moving one step toward stars, so the bar's own
		// change handling runs as it would for a user.
		while (bar.getRating() != stars) {
			int key = bar.getRating() < stars ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
			bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
	}

	@Test
	public void rateAShop() throws Exception {
		Host.signIn("rate01");
		ShopDetailActivity shop = openShop(2);
		Host.click(shop, R.id.shop_detail_tab1);
		Host.click(shop, R.id.shop_detail_comment_ly);
		Activity feel = Host.next(shop);
		rate(feel, R.id.ratingBar1, 1);
		// Zero stars on one bar must make the submit below fail with a toast.
		rate(feel, R.id.ratingBar1, 0); // no stars: refused, the screen stays
		Host.click(feel, R.id.feeling_ensure);
		Host.until(() -> "请为环境、服务、氛围各打1到5星".equals(ShadowToast.getTextOfLatestToast()));
		rate(feel, R.id.ratingBar1, 5);
		rate(feel, R.id.ratingBar2, 4);
		rate(feel, R.id.ratingBar3, 1);
		Host.click(feel, R.id.feeling_ensure);
		Host.until(() -> feel.isFinishing());
		assertEquals("评价成功，谢谢！", ShadowToast.getTextOfLatestToast());
		// Reads shop 2 back from the backend: each stored score equals the stars given to its bar
		// (5, 4, 1).
		JSONObject s = Host.api("Shop/GetShopList", "ShopIDList", 2).getJSONArray("ShopList").getJSONObject(0).getJSONObject("ShopInfo");
		assertEquals(5, s.getInt("EnvironmentNum"));
		assertEquals(4, s.getInt("ServiceNum"));
		assertEquals(1, s.getInt("MoodNum"));
	}

	@Test
	public void correctAShopsErrorAndLocation() throws Exception {
		Host.signIn("fix01");
		ShopDetailActivity shop = openShop(3);
		Host.click(shop, R.id.shop_detail_tab1);
		Host.click(shop, R.id.shop_detail_correction_ly);
		Activity fix = Host.next(shop);
		Host.click(fix, R.id.commit); // nothing marked yet: refused, the screen stays
		Host.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// Marks the telephone error, which later appears as IsTelErr 1 on the stored correction.
		Host.click(fix, R.id.tel_err);
		Host.type(fix, R.id.content, "电话打不通");
		View map = fix.findViewById(R.id.bmapView);
		// A 10 ms drag from (100,100) to (100,200) moves the marked point on the map. The
		// assertion at the end only requires the stored latitude to exceed the given bound.
		map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
		Host.click(fix, R.id.commit);
		Host.until(() -> fix.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Row c = Store.first("corrections", x -> x.is("ShopID", 3));
		assertEquals(1, c.i("IsTelErr"));
		assertEquals("电话打不通", c.s("Message"));
		assertTrue(c.d("Lat") > 24.4339 + 0.0001);
	}

	@Test
	public void seeAShopsVisitorsAndContributors() throws Exception {
		for (String a : new String[] { "guest01", "guest02" })
			Host.api("User/CheckInShop", "SessionID", session(a, 2), "ShopID", 4, "Action", 1, "SignIn", 1);
		Host.signIn("look01");
		ShopDetailActivity shop = openShop(4);
		Host.until(() -> shows(shop, "guest02"));
		// The footer under the visitor strip opens the full visitor list.
		footer(shop, "guest02").performClick();
		Activity all = Host.next(shop);
		Host.until(() -> shows(all, "guest01") && shows(all, "guest02"));
		tapRow(all.findViewById(R.id.shop_detail_all_contanct_lv), o -> "guest01".equals(((FriendBean) o).Nickname));
		Intent profile = shadowOf(all).getNextStartedActivity();
		assertEquals(FriDetailInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The profile opened must be for the user shown at list position 1, so guest01 is expected
		// at that position.
		assertEquals(((FriendBean) ((ListView) all.findViewById(R.id.shop_detail_all_contanct_lv)).getItemAtPosition(1)).UID, profile.getIntExtra("UID", 0));
		Host.click(shop, R.id.shop_detail_tab1);
		// hot_relativelayout opens the contributors list, which must also show both guests.
		Host.click(shop, R.id.hot_relativelayout);
		Activity top = Host.next(shop);
		Host.until(() -> shows(top, "guest01") && shows(top, "guest02"));
	}

	@Test
	public void readAShopsDynamics() throws Exception {
		// Registered without Sex; only the UID is needed, to own the dynamics.
		int uid = Host.api("User/Register", "Account", "poster01", "Pwd", "123456", "Nickname", "poster01").getJSONObject("UserInfo").getInt("UID");
		// Two dynamics for shop 5 go straight into the Store, each with one generated picture in
		// small and large sizes.
		for (String msg : new String[] { "乐队今晚超赞", "啤酒买一送一" })
			Store.add("dynamics", "ID", Row.of("UID", uid, "ShopID", 5, "ShopZoneID", 350206, "ShopName", "五缘湾温泉足浴", "Address", "湖里区五缘湾环湾路9号", "ZoneID", 350200, "Msg", msg,
					"PicList", List.of(Row.of("ID", 1, "SmallPicUrl", Store.png(0x3366cc, 120, 120), "BigPicUrl", Store.png(0x3366cc, 480, 480))),
					"CreateDate", Store.now()));
		Host.signIn("read01");
		ShopDetailActivity shop = openShop(5);
		// Tab 3 of the detail screen shows the shop's dynamics.
		Host.click(shop, R.id.shop_detail_tab3);
		Host.until(() -> shows(shop, "乐队今晚超赞") && shows(shop, "啤酒买一送一"));
		footer(shop, "乐队今晚超赞").performClick();
		Activity more = Host.next(shop);
		Host.until(() -> shows(more, "乐队今晚超赞") && shows(more, "啤酒买一送一"));
	}

	@Test
	public void shareAShopToWeChat() throws Exception {
		// Runs without signing in, so sharing does not require an account.
		ShopDetailActivity shop = openShop(6);
		Host.click(shop, R.id.shop_detail_tab1);
		List<SendMessageToWX.Req> sent = WXAPIFactory.sentReqs;
		int n = sent.size();
		// Repeats the tap on share and the choice of 分享到微信 until a new request is recorded,
		// because the menu or the shop data may not be ready on the first try.
		Host.until(() -> {
			Host.click(shop, R.id.shop_detail_share_ly);
			tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), o -> "分享到微信".equals(o));
			return sent.size() > n;
		});
		// The request sent by this test is the first one after the n that were recorded earlier.
		SendMessageToWX.Req req = sent.get(n);
		assertEquals("鼓浪屿岛上咖啡", req.message.title);
		assertEquals("老别墅里的手冲咖啡馆。", req.message.description);
		// The shared link names shop 6 followed by another parameter, and WXSceneSession sends it
		// to a chat rather than the timeline.
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("shopid=6&"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	/** Taps the row of a bottom menu (MMAlert) that reads item. */
	static void menu(String item) {
		// Taps the row in every showing dialog that has R.id.list; tapRow waits until the row
		// appears.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.list) != null)
				tapRow(d.findViewById(R.id.list), o -> item.equals(o));
	}

	/** Answers the camera the activity opened with a photo. */
	static void photo(Activity a, int color) {
		// A 64×48 bitmap filled with one colour lets the check at the end tell the two photos
		// apart.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// Consumes the oldest pending activity-for-result request and answers it with a "data"
		// bitmap extra, so each call answers exactly one camera request.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", b));
	}

	@Test
	public void addANewShop() throws Exception {
		Host.signIn("add01");
		Activity more = Host.tab(main(), 3);
		Host.click(more, R.id.add_shop_ly);
		Activity add = Host.next(more);
		// The name of an existing shop, so the first submit must be refused with 该商户已经存在.
		Host.type(add, R.id.name_text, "老船长音乐酒吧"); // a shop the city has
		Host.type(add, R.id.address_text, "思明区环岛路1号");
		Host.type(add, R.id.tel_text, "0592-1234567");
		Host.type(add, R.id.prices_text, "80");
		Host.click(add, R.id.pic_ly);
		menu("马上拍照");
		photo(add, 0xff336699);
		Host.click(add, R.id.pic_gallery_ly);
		menu("马上拍照");
		photo(add, 0xff993366);
		Host.click(add, R.id.shopzone_ly);
		// Picks the first zone and the first type; the saved row must show ZoneID 350203 and
		// ShopType 937.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.click(add, R.id.shoptype_ly);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.click(add, R.id.shopmap_ly);
		// peek leaves the request queued, so Host.next can still open the marking screen; the
		// intent is kept to route the result back.
		Intent asked = shadowOf(add).peekNextStartedActivityForResult().intent;
		Activity mark = Host.next(add);
		Host.click(mark, R.id.commit);
		// Hands the marking screen's result back to the add screen by hand, as the platform would
		// when it finishes.
		shadowOf(add).receiveResult(asked, shadowOf(mark).getResultCode(), shadowOf(mark).getResultIntent());
		assertTrue(shows(add, "标注成功"));
		Host.click(add, R.id.commit);
		Host.until(() -> "该商户已经存在".equals(ShadowToast.getTextOfLatestToast()));
		Host.type(add, R.id.name_text, "海边小酒馆");
		Host.click(add, R.id.commit);
		Host.until(() -> add.isFinishing());
		assertEquals("上传成功。", ShadowToast.getTextOfLatestToast());
		Row s = Store.first("shopsubmits", x -> x.is("ShopName", "海边小酒馆"));
		assertEquals(350203, s.i("ZoneID"));
		assertEquals(937, s.i("ShopType"));
		// Marking without moving keeps the device location, 24.4577 from setUp.
		assertEquals(24.4577, s.d("lat"), 0.0001);
		// PicList holds only the gallery photo. The cover's blue byte must be 0x99, from
		// 0xff336699, not 0x66, from 0xff993366; the tolerance of 8 allows for image compression.
		assertEquals(1, s.list("PicList").size());
		// the cover is the photo taken for it (blue), not the gallery photo taken after it
		assertEquals(0x99, ImageIO.read(new URL("http://api.example" + s.s("Pic"))).getRGB(32, 24) & 0xff, 8);
	}

	@Test
	public void claimAShopsQRGift() throws Exception {
		Host.signIn("scan01");
		Activity more = Host.tab(main(), 3);
		Host.click(more, R.id.captrue_ly);
		CaptureActivity scan = (CaptureActivity) Host.next(more);
		// Feeds a generated QR bitmap straight to the decoder, skipping the camera.
		scan.decode(qr("yedushi://QRCode/ZoneId/350200/ShopId/1/"));
		Activity shop = Host.next(scan);
		// Waits for the gift dialog, the one that holds get_btn.
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.get_btn) != null);
		Dialog gift = ShadowDialog.getLatestDialog();
		assertTrue(shows(shop, "老船长音乐酒吧"));
		gift.findViewById(R.id.get_btn).performClick();
		// Only the start of the toast is fixed; the text after it may vary.
		Host.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("领取成功，人气+10"));
		assertFalse(gift.isShowing());
		// The claim is stored for GiftID 1 and marked not used.
		assertNotNull(Store.first("qrclaims", c -> c.is("GiftID", 1) && c.is("Used", "N")));
	}

	static Bitmap qr(String text) throws Exception {
		// A 200×200 module matrix; each set module becomes an opaque black pixel and every other
		// pixel opaque white.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				qr.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		return qr;
	}

	@Test
	public void scansThatAreNoShopOfThisCity() throws Exception {
		Host.signIn("scan02");
		Activity more = Host.tab(main(), 3);
		Host.click(more, R.id.captrue_ly);
		CaptureActivity scan = (CaptureActivity) Host.next(more);
		// Text that is not a shop link is shown as plain text on the scan screen.
		scan.decode(qr("Welcome to SM"));
		Host.until(() -> shows(scan, "Welcome to SM"));
		Host.click(more, R.id.captrue_ly);
		CaptureActivity other = (CaptureActivity) Host.next(more);
		// A shop link for zone 350100 instead of this city is refused with a toast and leads back
		// to CityLifeActivity.
		other.decode(qr("yedushi://QRCode/ZoneId/350100/ShopId/1/"));
		Activity rules = Host.next(other);
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您不在该城市"));
		assertEquals(CityLifeActivity.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readTheCityShopDynamics() throws Exception {
		// Popularity is read before the check-in; the hot list must then show exactly one more.
		int before = popularity(7);
		Host.api("User/CheckInShop", "SessionID", session("night01", 1), "ShopID", 7, "Action", 1, "SignIn", 1);
		Activity shops = Host.tab(main(), 0);
		tapRow(shops.findViewById(R.id.msg_list), o -> o instanceof TypeIndexBean && ((TypeIndexBean) o).ItemID == 2);
		Activity hot = Host.next(shops);
		ListView list = hot.findViewById(R.id.msg_list);
		int i = row(list, o -> o instanceof ShopBean && ((ShopBean) o).ShopID == 7);
		assertNotNull(find(list.getAdapter().getView(i, null, list), String.valueOf(before + 1)));
		// The click carries no view and id 0; only the position selects the shop.
		list.performItemClick(null, i, 0);
		ShopDetailActivity shop = (ShopDetailActivity) Host.next(hot);
		assertTrue(shows(shop, "集美网鱼网咖"));
	}

	static int popularity(int shopId) throws Exception {
		JSONArray l = Host.api("Shop/GetShopDynamic", "ZoneID", 350200).getJSONArray("ShopList");
		// No bound: if the shop is missing, org.json throws once the index passes the end of the
		// array.
		for (int i = 0;; i++)
			if (l.getJSONObject(i).getInt("ShopID") == shopId)
				return l.getJSONObject(i).getInt("PopularityNum");
	}

	@Test
	public void checkInRules() throws Exception {
		// Not signed in yet, so the first long press is refused with no server call, and the toast
		// can be read at once.
		ShopDetailActivity shop = openShop(8);
		shop.findViewById(R.id.shop_detail_sigin).performLongClick();
		assertEquals("请先登录用户后再签到!", ShadowToast.getTextOfLatestToast());
		Host.signIn("far01");
		shop.findViewById(R.id.shop_detail_sigin).performLongClick();
		// Shop 8 lies more than 1000 m from the stored location.
		assertEquals("距离大于1000m，无法签到。", ShadowToast.getTextOfLatestToast());
		// checked in at shop 1 today from another phone: the server refuses and the screen says so
		Host.api("User/CheckInShop", "SessionID", UserSessionManager.getSessionID(), "ShopID", 1);
		ShopDetailActivity near = openShop(1);
		near.findViewById(R.id.shop_detail_sigin).performLongClick();
		Host.until(() -> "今天已经在这里签到过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void timelineShareNeedsANewerWeChat() throws Exception {
		// No request may be sent: timeline sharing is refused with a toast instead.
		ShopDetailActivity shop = openShop(3);
		Host.click(shop, R.id.shop_detail_tab1);
		int n = WXAPIFactory.sentReqs.size();
		Host.click(shop, R.id.shop_detail_share_ly);
		menu("分享到朋友圈");
		assertEquals("当前微信版本不支持本功能", ShadowToast.getTextOfLatestToast());
		assertEquals(n, WXAPIFactory.sentReqs.size());
	}
}
