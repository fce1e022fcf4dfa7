/*
 * Drives the gold, gift, task and points-mall screens. Each test signs in through Host, opens a
 * row of the more tab and acts on the screens. It then checks the toasts and dialogs shown and the
 * rows written to server.Store. Store is also written directly, to give users gold, points or
 * backpack items before a screen reads them. Views are found as laid out rather than through
 * adapters: row locates a visible item by the texts under it, texts flattens a subtree's texts,
 * and all and first search view trees by id or by text.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Row;
import server.Store;
import waco.citylife.android.ui.activity.CityLifeActivity;

@RunWith(CityLifeRunner.class)
public class GoldTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** Starts the app, signs account in and opens the row `id` of the more tab. */
	static Activity more(String account, int id) throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn(account);
		Activity more = Host.tab(main, 3);
		Host.click(more, id);
		// Returns the screen the tapped row opened.
		return Host.next(more);
	}

	static Row user(String account) {
		// Reads the user's row directly from the store, matched by account, so tests see gold and
		// points as the server holds them.
		return Store.first("users", u -> u.is("Account", account));
	}

	/** The views under root with this id. */
	static List<View> all(View root, int id) {
		List<View> l = new ArrayList<>();
		// A depth-first walk that includes root itself and keeps the children's order.
		if (root.getId() == id)
			l.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				l.addAll(all(((ViewGroup) root).getChildAt(i), id));
		return l;
	}

	/** Waits for the list to hold an item whose text shows `text`, then taps that item. */
	static void tapItem(AdapterView<?> list, String text) {
		// The index is computed again after the wait, because the result of the wait's lambda is
		// not kept.
		Host.until(() -> row(list, text) >= 0);
		int i = row(list, text);
		// getChildAt counts only laid-out rows, so the adapter position is turned back into a
		// child index. For example, position 5 with first visible 3 gives child 2.
		list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
	}

	static int row(AdapterView<?> list, String text) {
		// Only the laid-out children are searched. The return value is an adapter position, or -1
		// if no row shows the text.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getFirstVisiblePosition() + i;
		return -1;
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		// Children's texts are joined with '|', so "a" and "b" become "a|b|" and texts from
		// neighbouring views cannot run together into a false match. A view that is neither a
		// TextView nor a group gives "".
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
		return b.toString();
	}

	static String dialog() {
		// Gives "" before any alert has shown, so startsWith checks simply keep waiting.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static void device(String id) {
		// Sets the device ID the app reads from TelephonyManager; the upgrade bonus is tied to it.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	@Test
	public void buyGoldViaAlipayEndsUnpaid() throws Exception {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// Registering a package under this name makes the app find the Alipay app installed and
		// take that payment path.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		Activity buy = more("gold57", R.id.buy_gold_ly);
		tapItem((AdapterView<?>) buy.findViewById(R.id.list), "免费获取金币");
		Activity gold = Host.next(buy);
		AdapterView<?> packs = (AdapterView<?>) gold.findViewById(R.id.list);
		Host.until(() -> row(packs, "600金币") >= 0);
		packs.getChildAt(row(packs, "600金币")).findViewById(R.id.buy_goldcoin_btn).performClick();
		Host.until(() -> dialog().startsWith("支付"));
		assertEquals("支付失败。交易状态码:6001", dialog());
		// An order is stored for the user, yet WealthNum stays 0, so the unpaid end credits no
		// gold.
		assertNotNull(Store.first("goldorders", o -> o.is("UID", user("gold57").get("UID"))));
		assertEquals(0, user("gold57").i("WealthNum"));
	}

	@Test
	public void upgradeBonusOncePerDevice() throws Exception {
		// The device ID is set before sign-in, so the bonus claim is recorded against it.
		device("86000000000059");
		Activity buy = more("gold59", R.id.buy_gold_ly);
		tapItem((AdapterView<?>) buy.findViewById(R.id.list), "免费获取金币");
		Activity gold = Host.next(buy);
		Host.until(() -> gold.findViewById(R.id.version_gold_rly).getVisibility() == View.VISIBLE);
		Host.click(gold, R.id.version_btn);
		Host.until(gold::isFinishing);
		// The finished screen hands back result code 200.
		assertEquals(200, shadowOf(gold).getResultCode());
		assertEquals("领取成功，金币+200", ShadowToast.getTextOfLatestToast());
		assertEquals(200, user("gold59").i("WealthNum"));
		// this device has had its bonus: the screen no longer offers it
		tapItem((AdapterView<?>) buy.findViewById(R.id.list), "免费获取金币");
		Activity again = Host.next(buy);
		// The condition never holds, so this gives the screen 500 to decide, and then checks that
		// the bonus row stays hidden.
		Host.until(() -> false, 500);
		assertEquals(View.GONE, again.findViewById(R.id.version_gold_rly).getVisibility());
	}

	@Test
	public void buyGoldWithCardEndsUnpaid() throws Exception {
		Activity buy = more("gold58", R.id.buy_gold_ly);
		tapItem((AdapterView<?>) buy.findViewById(R.id.list), "移动充值卡");
		Activity pay = Host.next(buy);
		Host.until(() -> "50元购买500+50金币".equals(((TextView) pay.findViewById(R.id.indent_info_tv)).getText().toString()));
		Host.click(pay, R.id.pay_btn);
		// With no card number typed, the pay tap stops at a prompt toast.
		assertEquals("请输入卡号。", ShadowToast.getTextOfLatestToast());
		Host.type(pay, R.id.card_account, "13800000000001");
		Host.type(pay, R.id.card_pwd, "654321");
		Host.click(pay, R.id.pay_btn);
		Host.until(() -> "充值卡支付未成功，金币未到账".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed card payment the screen stays open, so the user can try again.
		assertFalse(pay.isFinishing());
		assertEquals(0, user("gold58").i("WealthNum"));
	}

	/** Opens the gift hall from a chat with the app's secretary (uid 10000), reached through the more tab's feedback row. */
	static Activity giftHall(String account) throws Exception {
		Activity chat = more(account, R.id.feedback_ly);
		// The gift button in the chat opens the gift hall.
		Host.click(chat, R.id.send_gift_btn);
		return Host.next(chat);
	}

	/** Taps the first gift of the first filled grid with this id, types a message and sends it. */
	static void sendFirstGift(Activity hall, int grid) {
		List<View> grids = new ArrayList<>();
		// The grids found are added, and the empty ones are removed again. Waiting goes on only
		// while grids with this id exist and every one of them is still empty, so when it ends,
		// grids holds the filled ones.
		Host.until(() -> !(grids.addAll(all(hall.getWindow().getDecorView(), grid)) && grids.removeIf(g -> ((AdapterView<?>) g).getChildCount() == 0) && grids.isEmpty()));
		AdapterView<?> g = (AdapterView<?>) grids.get(0);
		g.performItemClick(g.getChildAt(0), 0, 0);
		// Tapping a gift opens a dialog; its message field is filled directly before sending.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.editText1)).setText("干杯");
		d.findViewById(R.id.button_send).performClick();
	}

	@Test
	public void buyAndSendGift() throws Exception {
		Activity hall = giftHall("gold60");
		sendFirstGift(hall, R.id.gifts_gridview);
		Host.until(() -> "金币不足，请先购买金币".equals(ShadowToast.getTextOfLatestToast()));
		// With 0 gold the first send is refused. 25 gold is then given, and ending at 5 shows the
		// first gift cost 20.
		user("gold60").put("WealthNum", 25);
		// The secretary's popularity is read before the send, so the check below holds whatever
		// other tests gave it.
		int pop = user10000().i("PopularityNum");
		sendFirstGift(hall, R.id.gifts_gridview);
		Host.until(() -> ShadowToast.getTextOfLatestToast().startsWith("赠送成功"));
		assertEquals("赠送成功，对方人气+20 积分+1", ShadowToast.getTextOfLatestToast());
		assertEquals(5, user("gold60").i("WealthNum"));
		// The same send raises the secretary's popularity by exactly 20.
		assertEquals(pop + 20, user10000().i("PopularityNum"));
	}

	static Row user10000() {
		return Store.byId("users", "UID", 10000);
	}

	@Test
	public void sendGiftFromBackpack() throws Exception {
		Activity hall = giftHall("gold61");
		Row me = user("gold61");
		// The backpack row is added before the backpack tab is tapped. That tab's grid uses the id
		// R.id.grid, not gifts_gridview.
		Store.add("backpack", "ID", Row.of("UID", me.i("UID"), "GiftsID", 3));
		Host.click(hall, R.id.gift_tab1);
		sendFirstGift(hall, R.id.grid);
		Host.until(hall::isFinishing);
		assertEquals("赠送成功。", ShadowToast.getTextOfLatestToast());
		// Sending from the backpack consumes the row and records a usergifts row from me to user
		// 10000 for gift 3.
		assertNull(Store.first("backpack", b -> b.is("UID", me.get("UID"))));
		assertNotNull(Store.first("usergifts", x -> x.is("FromUID", me.get("UID")) && x.is("UID", 10000) && x.is("GiftsID", 3)));
	}

	@Test
	public void viewReceivedGiftsByKind() throws Exception {
		String me = session("gold62"), giver = session("giver62");
		user("giver62").put("WealthNum", 40);
		for (int i = 0; i < 2; i++)
			Host.api("User/BuyGiftsAndSend", "SessionID", giver, "ToUID", user("gold62").i("UID"), "GiftsID", 2, "Msg", "干杯");
		Activity detail = more("gold62", R.id.my_ly);
		// The gold view getting a click listener is used as the sign that my profile has loaded,
		// before the gift tab is tapped.
		Host.until(() -> detail.findViewById(R.id.mydetail_gold).hasOnClickListeners());
		Host.click(detail, R.id.mydetail_radiobtn4);
		View[] wall = new View[1];
		// The gift's wall entry is found by text as the outermost clickable view under the table,
		// and assigned in the wait so it can be used afterwards.
		Host.until(() -> (wall[0] = first(detail.findViewById(R.id.TableLayout01), "啤酒")) != null);
		assertTrue(texts(wall[0]).contains("2件"));
		wall[0].performClick();
		Activity kind = Host.next(detail);
		assertEquals("金币:  40", ((TextView) kind.findViewById(R.id.tv_money)).getText().toString());
		AdapterView<?> senders = (AdapterView<?>) kind.findViewById(R.id.gridView_git);
		// Two sends from the same giver show as two cells in the kind's sender grid.
		Host.until(() -> senders.getChildCount() == 2);
		assertTrue(texts(senders).contains("giver62"));
	}

	/** The outermost view under root whose texts hold text and that has a click listener. */
	static View first(View root, String text) {
		// A subtree without the text returns null at once, so the walk never searches below it.
		if (root == null || !texts(root).contains(text))
			return null;
		if (root.hasOnClickListeners())
			return root;
		// Children are tried in order, and the first child holding a match decides the result.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			if (first(((ViewGroup) root).getChildAt(i), text) != null)
				return first(((ViewGroup) root).getChildAt(i), text);
		return null;
	}

	/** Signs account in with the device beside shop 1 and opens the task hall from the more tab. */
	static Activity taskHall(String account) throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn(account);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.4573);
		fix.setLongitude(118.0802);
		fix.setTime(System.currentTimeMillis());
		// The last known GPS location is set with the current time, so the app takes it as fresh
		// when it lists nearby shops.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity more = Host.tab(main, 3);
		Host.click(more, R.id.task_hall_ly);
		return Host.next(more);
	}

	@Test
	public void claimDailyLoginReward() throws Exception {
		Activity hall = taskHall("gold63");
		Button[] btn = new Button[1];
		Host.until(() -> (btn[0] = taskButton(hall, "连续登录奖励")) != null);
		// The task's page also carries the day-one login text.
		assertTrue(texts(btn[0].getRootView()).contains("连续登陆1天啦！送您玫瑰。"));
		btn[0].performClick();
		Host.until(() -> "已领取".equals(btn[0].getText().toString()));
		assertEquals("领取成功。", ShadowToast.getTextOfLatestToast());
		Row me = user("gold63");
		// Claiming the login reward gives 10 gold and puts gift 1 in the backpack.
		assertEquals(10, me.i("WealthNum"));
		assertNotNull(Store.first("backpack", b -> b.is("UID", me.get("UID")) && b.is("GiftsID", 1)));
	}

	@Test
	public void checkInNearbyShopThenClaim() throws Exception {
		Activity hall = taskHall("gold631");
		Button[] btn = new Button[1];
		Host.until(() -> taskButton(hall, "连续登录奖励") != null);
		((ViewPager) hall.findViewById(R.id.my_viewpage)).setCurrentItem(2);
		Host.until(() -> (btn[0] = taskButton(hall, "商户签到")) != null);
		View page = btn[0];
		// The walk climbs to the page, the direct child of the ViewPager, so that the shop list of
		// that page is the one searched.
		while (!(page.getParent() instanceof ViewPager))
			page = (View) page.getParent();
		AdapterView<?> shops = (AdapterView<?>) page.findViewById(R.id.list);
		// Claiming before a check-in records no claim and brings up the nearby shops instead.
		btn[0].performClick();
		assertNull(Store.first("claims", c -> c.is("UID", user("gold631").get("UID"))));
		Host.until(() -> row(shops, "老船长音乐酒吧") >= 0);
		// Only the shop near the set location is listed; the other named shop is not.
		assertEquals(-1, row(shops, "曾厝垵海鲜夜宵"));
		shops.getChildAt(row(shops, "老船长音乐酒吧")).findViewById(R.id.check_in_btn).performClick();
		Host.until(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// A check-in hides the shop list, and a second tap on the claim button then succeeds.
		assertEquals(View.GONE, shops.getVisibility());
		btn[0].performClick();
		Host.until(() -> "已领取".equals(btn[0].getText().toString()));
		Row me = user("gold631");
		assertNotNull(Store.first("checkins", c -> c.is("UID", me.get("UID")) && c.is("ShopID", 1)));
		// The check-in is stored against shop 1, and the reward puts gift 2 in the backpack.
		assertNotNull(Store.first("backpack", b -> b.is("UID", me.get("UID")) && b.is("GiftsID", 2)));
	}

	/** The claim button of the task page titled name, once the pages are built. */
	static Button taskButton(Activity hall, String name) {
		// Every task title is tried. Its page is found by climbing to the ViewPager's direct
		// child, and that page's claim button is returned. The result is null until a page with
		// that title is built.
		for (View t : all(hall.getWindow().getDecorView(), R.id.task_name)) {
			View page = t;
			while (!(page.getParent() instanceof ViewPager))
				page = (View) page.getParent();
			if (name.equals(((TextView) t).getText().toString()))
				return (Button) page.findViewById(R.id.get_gift_btn);
		}
		return null;
	}

	@Test
	public void redeemInPointsMallAndSeeOrders() throws Exception {
		Host.api("User/Register", "Account", "gold64", "Pwd", "123456", "Nickname", "gold64");
		// 120 points and a phone number are written straight into the store, so the exchange form
		// and payment can go through.
		user("gold64").set("PointsNum", 120, "Tel", "13900000064");
		Activity mall = more("gold64", R.id.points_mall_rl);
		AdapterView<?> prizes = (AdapterView<?>) mall.findViewById(R.id.points_mall_shop_gv);
		// the grid is filled from the fetch thread, so a layout pass (as any touch brings) shows it
		Host.until(() -> {
			prizes.requestLayout();
			return row(prizes, "电影票一张") >= 0;
		});
		// showing the exchange period leaves the phone its own time zone
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		prizes.getChildAt(row(prizes, "电影票一张")).findViewById(R.id.pm_product_iv).performClick();
		Activity detail = Host.next(mall);
		Host.until(() -> detail.findViewById(R.id.product_detail_convert_popbt).getVisibility() == View.VISIBLE);
		// Opening the detail screen must not have replaced the default time zone set just before.
		assertEquals("Asia/Shanghai", TimeZone.getDefault().getID());
		// Passing null to setDefault restores the JVM's own default, so later tests are not run in
		// the zone set here.
		TimeZone.setDefault(null);
		Host.click(detail, R.id.product_detail_convert_popbt);
		Activity form = Host.next(detail);
		Host.click(form, R.id.order_button);
		Activity pay = Host.next(form);
		// The order row exists once the form is submitted; its OrderID leads to the verification
		// code stored for it.
		Row order = Store.first("orders", o -> o.is("UID", user("gold64").get("UID")));
		Host.type(pay, R.id.getnumber_editText, "000000");
		Host.click(pay, R.id.next_btn);
		// A wrong code is tried first, so the error toast is checked before the right code is read
		// from ordercodes.
		Host.until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		Host.type(pay, R.id.getnumber_editText, Store.first("ordercodes", c -> c.is("OrderID", order.get("OrderID"))).s("Code"));
		Host.click(pay, R.id.next_btn);
		Host.until(pay::isFinishing);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// The payment takes 100 of the 120 points and lowers prize 1's stock to 19.
		assertEquals(20, user("gold64").i("PointsNum"));
		assertEquals(19, Store.byId("prizes", "ID", 1).i("Balance"));
		// After payment the app opens the product detail again, showing the same prize.
		Activity again = Host.next(pay);
		Host.until(() -> ((TextView) again.findViewById(R.id.product_detail_proname)).getText().length() > 0);
		assertEquals("电影票一张", ((TextView) again.findViewById(R.id.product_detail_proname)).getText().toString());
	}

	@Test
	public void viewMyOrders() throws Exception {
		String sid = Host.api("User/Register", "Account", "gold65", "Pwd", "123456", "Nickname", "gold65").getJSONObject("UserInfo").getString("SessionID");
		user("gold65").set("PointsNum", 60, "Tel", "13900000065");
		// The order is placed through the API and never paid, so the order list must show it as
		// unpaid, under this OrderID.
		String id = Host.api("User/MallPlaceOrder", "SessionID", sid, "ID", 3, "Tel", "13900000065", "Amount", 1).getJSONObject("UserOrder").getString("OrderID");
		Activity mall = more("gold65", R.id.points_mall_rl);
		Host.click(mall, R.id.myorder);
		Activity orders = Host.next(mall);
		AdapterView<?> list = (AdapterView<?>) orders.findViewById(R.id.listView_order_list);
		Host.until(() -> row(list, "马克杯") >= 0);
		list.getChildAt(row(list, "马克杯")).findViewById(R.id.LinearLayout_orderlist).performClick();
		Activity item = Host.next(orders);
		assertEquals("未支付", ((TextView) item.findViewById(R.id.txvs_1)).getText().toString());
		assertEquals(id, ((TextView) item.findViewById(R.id.txvs_4)).getText().toString());
	}

	/** A user made through the API, answering its session. */
	static String session(String account) throws Exception {
		// Registers with the same password and nickname rule as elsewhere, and returns only the
		// SessionID.
		return Host.api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account).getJSONObject("UserInfo").getString("SessionID");
	}
}
