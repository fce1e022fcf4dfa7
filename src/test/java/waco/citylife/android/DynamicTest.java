/*
 * Robolectric tests under CityLifeRunner for dynamics: the app publishes, lists, comments on,
 * loves, deletes and reports them, and each result is checked both on screen and through Host.api
 * against the server. Other users are made with session and post straight through the API, and
 * shop and Weibo rows are put in with Store before the app starts. feed, open and shop walk the
 * tabs as a user taps, each returning the screen Host.next reports as started, while choose and
 * confirm answer the app's menus and dialogs. Feed lists end in a footer row, so counts of
 * dynamics are adapter counts minus one.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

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
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.newview.RefreshableView;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.DynamicPublishActivity;

/** Dynamics: publish with a photo, the feeds, a dynamic's comments and loves, deleting and reporting. */
@RunWith(CityLifeRunner.class)
public class DynamicTest {
	@Before
	public void setUp() throws Exception {
		// The app is started inside each test, after any server data the test adds.
		Host.start();
	}

	/** A JPEG picture of one colour, 320 x 240. */
	static byte[] jpeg(int rgb) throws Exception {
		// Every pixel gets the same colour before ImageIO encodes it as JPEG, so tests tell
		// pictures apart by colour.
		BufferedImage b = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 240; y++)
				b.setRGB(x, y, rgb);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "jpg", o);
		return o.toByteArray();
	}

	/** Another user's SessionID (registered on first use). */
	static String session(String account) throws Exception {
		// The register answer is ignored; the SessionID returned always comes from the login that
		// follows.
		Host.api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account);
		return Host.api("User/Login", "Account", account, "Pwd", "123456").getJSONObject("UserInfo").getString("SessionID");
	}

	/** What another user posts (as the app's upload sends it, the picture list as JSON text). */
	static int post(String sid, String msg) throws Exception {
		// One base64 JPEG in a JSON array, sent as text in PicList; the answer's ID is the new
		// dynamic's.
		String pic = new JSONArray().put(Base64.encodeToString(jpeg(0x0000ff), Base64.DEFAULT)).toString();
		return Host.api("User/SendUserDynamic", "SessionID", sid, "Msg", msg, "PicList", pic).getInt("ID");
	}

	/** Picks an entry of the app's bottom menu (MMAlert.showAlert). */
	static void choose(String item) {
		// Looks through every dialog shown so far but only those still showing, comparing each
		// adapter item with the entry by equals. The first match is clicked and the short wait
		// lets its action start; if no dialog holds the entry the test fails.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			ListView l = d.isShowing() ? (ListView) d.findViewById(R.id.list) : null;
			for (int i = 0; l != null && i < l.getAdapter().getCount(); i++)
				if (item.equals(l.getAdapter().getItem(i))) {
					l.performItemClick(null, i, 0);
					Host.until(() -> false, 200);
					return;
				}
		}
		fail("no menu entry " + item);
	}

	/**
	 * Presses the positive button of the latest AlertDialog, the confirm step of deleting and
	 * reporting.
	 */
	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens a feed from the friends tab (R.id.fri_trend_layout newest, fri_trendrecommend_layout recommended). */
	static Activity feed(CityLifeActivity main, int entry) {
		// The feed is started from main, so Host.next is asked about main, not the friends tab. A
		// count above one waits past the lone footer until at least one dynamic is in.
		Activity friends = Host.tab(main, 1);
		Host.until(() -> friends.findViewById(entry) != null);
		friends.findViewById(entry).performClick();
		Activity trend = Host.next(main);
		Host.until(() -> rows(trend).getCount() > 1);
		return trend;
	}

	static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.trends_list);
	}

	static int find(ListView l, String msg) {
		// Rows that are not dynamics, such as the footer, are skipped; answers the adapter
		// position of the first match or -1.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof UserDynamicBean && msg.equals(((UserDynamicBean) l.getAdapter().getItem(i)).Msg))
				return i;
		return -1;
	}

	/** Scrolls to the end of the list and taps its footer (the next page). */
	static void more(ListView l) {
		// Selecting the last position scrolls the footer into view; only once it is laid out is it
		// the last child that gets the click.
		l.setSelection(l.getAdapter().getCount() - 1);
		Host.until(() -> l.getLastVisiblePosition() == l.getAdapter().getCount() - 1);
		l.getChildAt(l.getChildCount() - 1).performClick();
	}

	/** Taps the feed row with this text and answers the detail screen it opens. */
	static DynamicDetailActivity open(Activity trend, String msg) {
		ListView l = rows(trend);
		Host.until(() -> find(l, msg) >= 0);
		// find runs again because the wait does not keep the position it found.
		l.performItemClick(null, find(l, msg), 0);
		return (DynamicDetailActivity) Host.next(trend);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void publishesADynamicWithAPhoto() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn01");
		Activity trend = feed(main, R.id.fri_trend_layout);
		Host.click(trend, R.id.take_myphoto_btn);
		// The photo file is written before the result is handed back, since the result carries
		// only its Uri.
		choose("马上拍照");
		// the camera hands back a photo file
		File f = new File(trend.getCacheDir(), "camera.jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(jpeg(0xff0000));
		}
		Intent cam = shadowOf(trend).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", cam.getAction());
		shadowOf(trend).receiveResult(cam, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Activity publish = Host.next(trend);
		assertTrue(publish instanceof DynamicPublishActivity);
		Host.type(publish, R.id.editText2, "今晚的夜景");
		Host.click(publish, R.id.done);
		Host.until(publish::isFinishing);
		assertEquals("发布成功", toast());

		// The first feed is closed and a new one opened, so the dynamic shown must come from the
		// server.
		trend.finish();
		Activity again = feed(main, R.id.fri_trend_layout);
		ListView l = rows(again);
		Host.until(() -> find(l, "今晚的夜景") >= 0);
		UserDynamicBean d = (UserDynamicBean) l.getAdapter().getItem(find(l, "今晚的夜景"));
		assertEquals("dyn01", d.Nickname);
		// ShopID 0 shows that a dynamic published from the friends feed is tied to no shop.
		assertEquals(0, d.ShopID);
	}

	/** Shops tab, 今夜热点, then the shop of that id. */
	static Activity shop(CityLifeActivity main, int id) {
		Activity shops = Host.tab(main, 0);
		// ItemID 2 picks the hot list entry in the shops tab; the shop screen is reached from that
		// list.
		ShopActTest.tapRow(shops.findViewById(R.id.msg_list), o -> o instanceof TypeIndexBean && ((TypeIndexBean) o).ItemID == 2);
		Activity hot = Host.next(shops);
		ShopActTest.tapRow(hot.findViewById(R.id.msg_list), o -> o instanceof ShopBean && ((ShopBean) o).ShopID == id);
		return Host.next(hot);
	}

	@Test
	public void viewsTheWeiboProfileBehindADynamic() throws Exception {
		// a Weibo user's post at the place of shop 9 (SoHo清吧), which has no dynamics of its own
		Store.add("shoppois", null, Row.of("ShopID", 9, "SinaPOIID", "B2094654D06AA1F8430D"));
		// Shop 9's SinaPOIID links this status to the shop; no app account is bound to uid
		// 1850000001, so its icon opens a Weibo profile.
		Store.add("weibostatuses", "id", Row.of("uid", 1850000001L, "PoiID", "B2094654D06AA1F8430D", "text", "清吧的鸡尾酒不错", "CreateDate", Store.now()));
		// and one by a Weibo user bound to an account of the app
		int owner = Host.api("User/Register", "Account", "dyn10wb", "Pwd", "123456", "Nickname", "dyn10wb").getJSONObject("UserInfo").getInt("UID");
		Store.add("weibousers", null, Row.of("id", 1850000010L, "screen_name", "清吧驻唱"));
		// This weiboaccounts row binds the app account owner to Weibo user 1850000010.
		Store.add("weiboaccounts", null, Row.of("UID", owner, "AccountType", 1, "WeiboUID", "1850000010"));
		Store.add("weibostatuses", "id", Row.of("uid", 1850000010L, "PoiID", "B2094654D06AA1F8430D", "text", "今晚驻唱", "CreateDate", Store.now()));
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn10");
		Activity shop = shop(main, 9);
		Host.until(() -> shop.findViewById(R.id.shop_detail_tab3) != null);
		// The shop's third tab lists the statuses at its POI; the footer under them opens the full
		// list.
		Host.click(shop, R.id.shop_detail_tab3);
		Host.until(() -> ShopActTest.shows(shop, "清吧的鸡尾酒不错"));
		ShopActTest.footer(shop, "清吧的鸡尾酒不错").performClick();
		Activity all = Host.next(shop);
		ListView l = (ListView) all.findViewById(R.id.listview);
		ShopActTest.tapRow(l, o -> o instanceof UserDynamicBean && "清吧的鸡尾酒不错".equals(((UserDynamicBean) o).Msg));
		DynamicDetailActivity detail = (DynamicDetailActivity) Host.next(all);
		ListView table = (ListView) detail.findViewById(R.id.table);
		Host.until(() -> table.getChildCount() > 0);
		// The first row of the detail table is the post's author; tapping its icon opens that
		// Weibo user's profile.
		table.getChildAt(0).findViewById(R.id.icon_ly).performClick();
		Activity profile = Host.next(detail);
		Host.until(() -> ShopActTest.shows(profile, "鼓浪屿小猫") && ShopActTest.shows(profile, "福建 厦门"));
		ShopActTest.tapRow(l, o -> o instanceof UserDynamicBean && "今晚驻唱".equals(((UserDynamicBean) o).Msg));
		DynamicDetailActivity bound = (DynamicDetailActivity) Host.next(all);
		ListView boundTable = (ListView) bound.findViewById(R.id.table);
		// Each try takes one started intent off the queue, so profiles opened before the account
		// was found are dropped, and the loop ends on FriDetailInfoActivity, whose UID extra must
		// be the owner.
		Intent[] opened = { null };
		Host.until(() -> { // the account is looked up first; until then the tap opens the Weibo profile
			if (boundTable.getChildCount() > 0)
				boundTable.getChildAt(0).findViewById(R.id.icon_ly).performClick();
			return (opened[0] = shadowOf(bound).getNextStartedActivity()) != null && opened[0].getComponent().getClassName().endsWith("FriDetailInfoActivity");
		});
		assertEquals(owner, opened[0].getIntExtra("UID", 0));

		// behind a user: my own Weibo, once I bind it in the settings
		Host.click(Host.tab(main, 3), R.id.privacy_lys);
		Activity setting = Host.next(main);
		Host.click(setting, R.id.privacy_ly);
		Activity privacy = Host.next(setting);
		Host.click(privacy, R.id.bind_weibo_rly);
		Activity bind = Host.next(privacy);
		// The status must read 未绑定 before the sina row is tapped and 已绑定 after the Weibo sign-in.
		Host.until(() -> "未绑定".equals(AccountTest.text(bind, R.id.sina_status)));
		Host.click(bind, R.id.sina_rly);
		AccountTest.weiboSignIn("wbdyn10");
		Host.until(() -> "已绑定".equals(AccountTest.text(bind, R.id.sina_status)));
		// The WeiboUID just bound is read back from Store and a status is added under it.
		long wb = Store.first("weiboaccounts", w -> w.is("UID", UserSessionManager.getUserInfo().UID)).l("WeiboUID");
		Store.add("weibostatuses", "id", Row.of("uid", wb, "text", "我的第一条微博", "CreateDate", Store.now()));
		Activity me = AccountTest.profile(main);
		// The click repeats until the profile starts a screen; peek leaves that intent queued for
		// Host.next.
		Host.until(() -> {
			Host.click(me, R.id.mydetail_index_sinarl);
			return shadowOf(me).peekNextStartedActivity() != null;
		});
		Activity data = Host.next(me);
		Host.until(() -> ShopActTest.shows(data, "wbdyn10") && ShopActTest.shows(data, "我的第一条微博"));
	}

	@Test
	public void publishesADynamicAtAShop() throws Exception {
		// the phone stands beside shop 1 (老船长音乐酒吧)
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(24.4577);
		here.setLongitude(118.0805);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn09");
		Activity shop = shop(main, 1);
		// Waits for a click listener as well as the view before tapping.
		Host.until(() -> shop.findViewById(R.id.shopdetail_send_dynamic) != null && shop.findViewById(R.id.shopdetail_send_dynamic).hasOnClickListeners());
		Host.click(shop, R.id.shopdetail_send_dynamic);
		ShopActTest.menu("马上拍照");
		ShopActTest.photo(shop, 0xff00ff00);
		// The request the shop made is peeked so it stays queued, and kept so the publish screen's
		// result can be handed back to the shop afterwards, which Robolectric does not do by
		// itself.
		Intent asked = shadowOf(shop).peekNextStartedActivityForResult().intent;
		Activity publish = Host.next(shop);
		assertTrue(ShopActTest.shows(publish, "老船长音乐酒吧"));
		Host.type(publish, R.id.editText2, "酒吧的乐队");
		Host.click(publish, R.id.done);
		Host.until(publish::isFinishing);
		assertEquals("发布成功", toast());
		shadowOf(shop).receiveResult(asked, shadowOf(publish).getResultCode(), null);
		Host.click(shop, R.id.shop_detail_tab3);
		Host.until(() -> ShopActTest.shows(shop, "酒吧的乐队"));
		// The server's first dynamic for ShopID 1 is the new one, named with the shop.
		JSONObject d = Host.api("User/GetUserDynamicMsgList", "ShopID", 1, "PageIndex", 0, "PageSize", 10).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("酒吧的乐队", d.getString("Msg"));
		assertEquals("老船长音乐酒吧", d.getString("ShopName"));
	}

	@Test
	public void browsesTheFeedsPageByPage() throws Exception {
		String other = session("dyn02"), me = session("dyn03");
		int first = post(other, "夜色1");
		for (int i = 2; i <= 12; i++)
			post(other, "夜色" + i);
		Host.api("User/LoveDynamicForID", "SessionID", me, "DynamicID", first, "Action", 1);
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn03");
		int mine = post(me, "我的一条");
		Host.api("User/LoveDynamicForID", "SessionID", me, "DynamicID", post(other, "推荐的一条"), "Action", 1);

		// Newest first, page one holds 推荐的一条, 我的一条 and 夜色12 down to 夜色5, ten dynamics plus the
		// footer, so 夜色2 is absent until the next page brings 夜色4 to 夜色1.
		Activity trend = feed(main, R.id.fri_trend_layout);
		ListView l = rows(trend);
		Host.until(() -> find(l, "推荐的一条") == 0);
		assertEquals(10, l.getAdapter().getCount() - 1);
		assertEquals(-1, find(l, "夜色2"));
		more(l);
		Host.until(() -> find(l, "夜色1") >= 0);
		assertEquals(find(l, "夜色2") + 1, find(l, "夜色1"));
		// the second page's love marks come in
		Host.until(() -> ((UserDynamicBean) l.getAdapter().getItem(find(l, "夜色1"))).LikeStatus == 1);
		// a pull to refresh after paging keeps the love marks
		RefreshableView pull = (RefreshableView) trend.findViewById(R.id.refresh_root);
		// A refresh returns to the first page: the wait needs the pulled view back at translation
		// 0 and the second page gone.
		pull.refresh();
		Host.until(() -> pull.getChildAt(0).getTranslationY() == 0 && find(l, "夜色1") < 0);
		assertEquals(1, ((UserDynamicBean) l.getAdapter().getItem(find(l, "推荐的一条"))).LikeStatus);

		// 我的动态
		((android.widget.Spinner) trend.findViewById(R.id.spinner1)).setSelection(3, false);
		// Spinner selection 3 lists only my dynamics, here just 我的一条.
		Host.until(() -> find(l, "夜色12") < 0 && find(l, "我的一条") == 0);
		assertEquals(1, l.getAdapter().getCount() - 1);
		// with that one deleted, a refresh empties the list and lets go
		Host.api("User/DeleteUserDynamic", "SessionID", me, "Action", 1, "ID", mine);
		pull.refresh();
		Host.until(() -> pull.getChildAt(0).getTranslationY() == 0 && find(l, "我的一条") < 0);
		trend.finish();

		// The recommended feed holds the loved 推荐的一条 but not 夜色12, which was not loved.
		Activity recommended = feed(main, R.id.fri_trendrecommend_layout);
		ListView r = rows(recommended);
		assertTrue(find(r, "推荐的一条") >= 0);
		assertEquals(-1, find(r, "夜色12"));
	}

	@Test
	public void commentsOnAndLovesADynamic() throws Exception {
		int id = post(session("dyn04"), "海边的烟花");
		// One love from dyn05 makes like_num end in 1 before dyn06 loves it.
		Host.api("User/LoveDynamicForID", "SessionID", session("dyn05"), "DynamicID", id, "Action", 1);
		CityLifeActivity main = Host.startToMain();
		// signed out, a pull to refresh reloads the feed and lets go
		Activity out = feed(main, R.id.fri_trend_layout);
		RefreshableView pull = (RefreshableView) out.findViewById(R.id.refresh_root);
		pull.refresh();
		Host.until(() -> pull.getChildAt(0).getTranslationY() == 0 && find(rows(out), "海边的烟花") >= 0);
		out.finish();
		Host.signIn("dyn06");
		DynamicDetailActivity detail = open(feed(main, R.id.fri_trend_layout), "海边的烟花");
		ListView reviews = (ListView) detail.findViewById(R.id.table);
		// An empty reply is refused with a toast.
		Host.click(detail, R.id.send);
		assertEquals("回复不能为空", toast());

		Host.type(detail, R.id.msg_content, "真好看");
		Host.click(detail, R.id.send);
		Host.until(() -> reviews.getAdapter().getCount() == 2); // the head view and the comment
		assertEquals("回复成功", toast());
		// reply to that comment from its menu
		reviews.performItemClick(null, 1, 0);
		choose("回复此条评论");
		Host.type(detail, R.id.msg_content, "谢谢");
		Host.click(detail, R.id.send);
		Host.until(() -> reviews.getAdapter().getCount() == 3);
		// The newest review comes first in the server list: the reply is prefixed with 回复 and the
		// commenter's nickname, dyn06 here as it answers itself, and names the comment in
		// ToReviewID.
		JSONObject reply = Host.api("User/GetUserDynamicReviewMsgList", "DynamicID", id, "PageIndex", 0, "PageSize", 10).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("回复 dyn06:谢谢", reply.getString("Msg"));
		assertTrue(reply.getInt("ToReviewID") > 0);
		// a comment after the reply answers the dynamic itself
		Host.type(detail, R.id.msg_content, "再看一次");
		Host.click(detail, R.id.send);
		Host.until(() -> reviews.getAdapter().getCount() == 4);
		// optInt answers 0 when ToReviewID is missing, so either an absent field or 0 passes.
		JSONObject comment = Host.api("User/GetUserDynamicReviewMsgList", "DynamicID", id, "PageIndex", 0, "PageSize", 10).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("再看一次", comment.getString("Msg"));
		assertEquals(0, comment.optInt("ToReviewID"));

		Host.until(() -> ((TextView) detail.findViewById(R.id.like_num)).getText().toString().endsWith("1"));
		// Loving turns like_iv selected and the count from 1 to 2; the lovers list then holds both
		// lovers.
		Host.click(detail, R.id.like_iv);
		Host.until(() -> detail.findViewById(R.id.like_iv).isSelected());
		Host.until(() -> ((TextView) detail.findViewById(R.id.like_num)).getText().toString().endsWith("2"));
		Host.click(detail, R.id.like_image_more);
		Activity lovers = Host.next(detail);
		ListView people = (ListView) lovers.findViewById(R.id.people_lsit);
		Host.until(() -> people.getAdapter().getCount() >= 2);
	}

	@Test
	public void deletesMyDynamicAndReportsAnother() throws Exception {
		post(session("dyn07"), "别人的动态");
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn08");
		int mine = post(session("dyn08"), "要删掉的");
		Activity trend = feed(main, R.id.fri_trend_layout);
		DynamicDetailActivity detail = open(trend, "要删掉的");
		// The same button reads 删除 on my own dynamic and 举报 on another user's.
		assertEquals("删除", ((TextView) detail.findViewById(R.id.delete_button)).getText().toString());
		Host.click(detail, R.id.delete_button);
		confirm();
		Host.until(detail::isFinishing);
		assertEquals("删除成功", toast());
		// After deletion the server answers that ID with Code 1.
		assertEquals(1, Host.api("User/GetUserDynamicMsg", "DynamicID", mine).getInt("Code"));

		DynamicDetailActivity other = open(trend, "别人的动态");
		assertEquals("举报", ((TextView) other.findViewById(R.id.delete_button)).getText().toString());
		Host.click(other, R.id.delete_button);
		confirm();
		Host.until(() -> "举报成功".equals(toast()));
		// A second report of the same dynamic is refused with its own toast.
		Host.click(other, R.id.delete_button);
		confirm();
		Host.until(() -> "您已经举报过了".equals(toast()));
	}
}
