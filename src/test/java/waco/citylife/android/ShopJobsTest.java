/*
 * End-to-end checks of the shop screens, each starting from the shop home tab that setUp opens
 * after giving the device a GPS fix and syncing the app. Tests reach screens through menu tiles,
 * the type bar or search, then read shops back from the lists' adapters with list, names and
 * shows. followed asks the server whether a shop is followed, and local reads the app's own SQLite
 * shop table. Most waits go through Host.until, because lists, flags and sync results arrive after
 * the taps that request them.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.Row;
import server.Store;
import waco.citylife.android.bean.NearShopBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.sqlite.SQLiterConst;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.LoadingActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;

/** The shop jobs, each from the app's start through the screens the app opens. */
@RunWith(CityLifeRunner.class)
public class ShopJobsTest {
	/**
	 * The shop home tab, set fresh by setUp before each test; menu and the search and type-bar
	 * taps all start from it.
	 */
	Activity shops;

	@Before
	public void setUp() throws Exception {
		Host.start();
		// The fix is set before startToMain, so the app sees it as the last known GPS position;
		// the nearby test's "<100m" for the first shop rests on this point.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(24.4575); // 中山路
		fix.setLongitude(118.0805);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Waiting for the banner pager's adapter means the type list has answered, so no test
		// reads a still-empty home screen.
		shops = Host.tab(Host.startToMain(), 0);
		// the shop home has its types, districts and banner (GetShopTypeList)
		Host.until(() -> ((ViewPager) shops.findViewById(R.id.vp)).getAdapter() != null);
	}

	/** Taps the shop home's menu tile of that ItemID and answers the screen it opens. */
	Activity menu(int item) {
		AdapterView<?> l = shops.findViewById(R.id.msg_list);
		// More than seven entries must be present, since the seven tiles alone are not enough.
		// Entries are matched by ItemID because the list mixes TypeIndexBean rows with other rows;
		// an ItemID that is never found ends in the AssertionError below.
		Host.until(() -> l.getAdapter().getCount() > 7);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof TypeIndexBean && ((TypeIndexBean) l.getAdapter().getItem(i)).ItemID == item) {
				l.performItemClick(null, i, i);
				return Host.next(shops);
			}
		throw new AssertionError("no menu item " + item);
	}

	static List<ShopBean> list(Activity a) {
		AdapterView<?> l = a.findViewById(R.id.shop_list);
		List<ShopBean> r = new ArrayList<>();
		// The adapter is checked on each pass, so a list that has no adapter yet gives an empty
		// result instead of failing. Rows that are not ShopBean, such as the load-more row at the
		// end, are skipped.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof ShopBean)
				r.add((ShopBean) l.getAdapter().getItem(i));
		return r;
	}

	static List<String> names(Activity a) {
		List<String> r = new ArrayList<>();
		for (ShopBean b : list(a))
			r.add(b.ShopName);
		return r;
	}

	/** Waits until the list shows these shops in this order. */
	static void shows(Activity a, String... names) {
		// Polls for up to 8000 ms; the assert after it repeats the check so that a timeout shows
		// both lists.
		Host.until(() -> names(a).equals(Arrays.asList(names)), 8000);
		assertEquals(Arrays.asList(names), names(a));
	}

	/** Picks an entry of one of the filter screen's choice lists. */
	static void pick(Activity a, int id, int which) {
		a.findViewById(id).performClick();
		// Assumes the choice list opens as an AlertDialog. The wait whose condition is never true
		// just lets the list reload for 300 ms.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		Host.until(() -> false, 300);
	}

	static Activity open(Activity list, int position) {
		((AdapterView<?>) list.findViewById(R.id.shop_list)).performItemClick(null, position, position);
		return Host.next(list);
	}

	/** The server's answer whether the session's user follows shop 1: Code 0 yes, 1 no. */
	static int followed(String sid) {
		try {
			// Code is read with optInt, which gives 0 when the field is absent.
			return Host.api("User/IsFavoritesShop", "SessionID", sid, "ShopID", 1).optInt("Code");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The shop's name in the app's local shop table, null when it has no row. */
	static String local(int shopId) {
		// Opens and closes its own helper on every call, so polling it inside Host.until sees each
		// change the sync writes; the cursor closes through try-with-resources.
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		try (Cursor c = db.rawQuery("SELECT ShopName FROM t_shops WHERE ShopID=?", new String[] { String.valueOf(shopId) })) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	@Test
	public void startSyncFillsTheLocalShopTableThenAddsAndDrops() {
		// These rows are read before the test does anything, so the start in setUp has already
		// filled the table.
		assertEquals("好乐迪KTV(中山路店)", local(2));
		assertEquals("集美学村茶馆", local(13));
		// the server gets a new shop, then drops it; each start of the app syncs from its last stamps
		Row shop = new Row();
		// Shop 9's row is copied so the new shop has every column. Only its ID, its name and a
		// ModDate of now are changed, which puts it after the app's last sync stamp.
		shop.putAll(Store.byId("shops", "ShopID", 9));
		Store.add("shops", null, shop.set("ShopID", 99, "ShopName", "新开的清吧", "ModDate", Store.now()));
		Activity again = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		// Waits for both the row and the loading screen's finish, so the next launch does not
		// overlap this sync.
		Host.until(() -> "新开的清吧".equals(local(99)) && again.isFinishing());
		Store.del("shops", s -> s.is("ShopID", 99));
		// Removing the server row alone is not enough; the shopdels entry stamped now is what
		// makes the next sync delete shop 99 locally.
		Store.add("shopdels", null, Row.of("ShopID", 99, "ZoneID", 350203, "ModDate", Store.now()));
		Activity last = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		Host.until(() -> local(99) == null && last.isFinishing());
		// The drop removes only the listed shop.
		assertEquals("老船长音乐酒吧", local(1));
	}

	@Test
	public void shopHomeShowsMenuTypeTilesAndBanner() {
		AdapterView<?> l = shops.findViewById(R.id.msg_list);
		Host.until(() -> l.getAdapter().getCount() > 7);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof TypeIndexBean)
				titles.add(((TypeIndexBean) l.getAdapter().getItem(i)).ItemTitle);
		// Only the TypeIndexBean rows are collected, in list order; their position matches ItemID,
		// for example 3 opens 订台商户.
		assertEquals(Arrays.asList("附近商户", "今夜热点", "订台商户", "礼物商户", "本地特色", "猜你喜欢", "我关注的"), titles);
		// eight types: the tiles take types 0, 1, 5, 2, 7 of the server's list
		List<Integer> tiles = new ArrayList<>();
		for (ShopTypeBean t : IntroductionFragActivity.mTypeList)
			tiles.add(t.TypeCode);
		// Read from a static field that the home screen fills.
		assertEquals(Arrays.asList(937, 938, 942, 939, 944), tiles);
		assertEquals(2, ((ViewPager) shops.findViewById(R.id.vp)).getAdapter().getCount());
	}

	@Test
	public void typeTileListsItsShopsWithFiltersAndSortOrders() {
		shops.findViewById(R.id.child_bar).performClick();
		Activity f = Host.next(shops);
		// Default order; the first shop's HasGift is also checked as it arrives in the list.
		shows(f, "老船长音乐酒吧", "SoHo清吧", "海湾夜总会");
		assertEquals(1, list(f).get(0).HasGift);
		pick(f, R.id.filters, 1); // 人均最高
		shows(f, "海湾夜总会", "老船长音乐酒吧", "SoHo清吧");
		pick(f, R.id.filters, 2); // 人气最高
		shows(f, "海湾夜总会", "SoHo清吧", "老船长音乐酒吧");
		pick(f, R.id.shop_type, 2); // 夜总会
		shows(f, "海湾夜总会");
		// The type filter is reset to 0 first, so the zone pick filters on its own; zone 2 leaves
		// only SoHo清吧.
		pick(f, R.id.shop_type, 0);
		pick(f, R.id.shop_zone, 2); // 湖里区
		shows(f, "SoHo清吧");
	}

	@Test
	public void specialListsShowBookingGiftAndLocalShops() {
		// ItemIDs 3, 4 and 5 open the booking, gift and local lists; the booking list's title
		// confirms which screen opened.
		Activity booking = menu(3);
		assertEquals("订台商户", ((TextView) booking.findViewById(R.id.title)).getText().toString());
		shows(booking, "纯K(湖里店)", "老船长音乐酒吧", "好乐迪KTV(中山路店)");
		shows(menu(4), "中山路沙茶面夜宵", "老船长音乐酒吧");
		shows(menu(5), "曾厝垵海鲜夜宵", "白城沙滩夜景", "鼓浪屿岛上咖啡", "曾厝垵民谣小馆");
	}

	@Test
	public void searchByKeywordOrBusinessGroup() {
		shops.findViewById(R.id.search_rly).performClick();
		Activity search = Host.next(shops);
		Host.type(search, R.id.search, "ktv");
		Host.click(search, R.id.mSearchButton);
		Activity found = Host.next(search);
		shows(found, "纯K(湖里店)", "好乐迪KTV(中山路店)");
		// Keyword results hide the spinner bar, while business-group results show the group bar.
		assertEquals(View.GONE, found.findViewById(R.id.spinner_layout).getVisibility());
		ViewGroup groups = search.findViewById(R.id.shop_zone_layout);
		// Clicks every chip whose text matches; Host.next then answers the screen that was opened.
		for (int i = 0; i < groups.getChildCount(); i++)
			if (((TextView) groups.getChildAt(i)).getText().toString().equals("曾厝垵"))
				groups.getChildAt(i).performClick();
		Activity group = Host.next(search);
		shows(group, "曾厝垵民谣小馆", "曾厝垵海鲜夜宵");
		assertEquals(View.VISIBLE, group.findViewById(R.id.shop_group_rly).getVisibility());
	}

	@Test
	public void nearbyShopsComeNearestFirstPageByPage() {
		Activity near = menu(1);
		// The first page holds 10 shops; the load-more row adds the remaining 4 for 14.
		Host.until(() -> list(near).size() == 10);
		assertEquals(Arrays.asList("老船长音乐酒吧", "中山路沙茶面夜宵", "好乐迪KTV(中山路店)"), names(near).subList(0, 3));
		AdapterView<?> l = near.findViewById(R.id.shop_list);
		assertEquals("<100m", ((TextView) l.getAdapter().getView(0, null, (ViewGroup) l).findViewById(R.id.distance)).getText().toString());
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, (ViewGroup) l).performClick(); // 点击加载更多
		Host.until(() -> list(near).size() == 14);
		// Starting at 0 also requires each distance to be non-negative, and the check runs across
		// both pages.
		int last = 0;
		for (ShopBean b : list(near)) {
			assertTrue(((NearShopBean) b).Distance >= last);
			last = ((NearShopBean) b).Distance;
		}
		assertEquals("集美学村茶馆", names(near).get(13));
	}

	@Test
	public void guessYouLikeOffersShopsLikeTheFollowedOnes() throws Exception {
		Host.signIn("shop20");
		// Following shop 1 first means it must be left out of the results, while shops like it
		// come first.
		Host.api("User/FavoritesShop", "SessionID", UserSessionManager.getSessionID(), "ShopID", 1, "Action", 1);
		Activity like = menu(6);
		Host.until(() -> list(like).size() == 10);
		assertEquals(Arrays.asList("SoHo清吧", "海湾夜总会"), names(like).subList(0, 2));
		assertFalse(names(like).contains("老船长音乐酒吧"));
		// Gift flags arrive after the rows, so this waits for the flag rather than the row.
		Host.until(() -> list(like).get(names(like).indexOf("中山路沙茶面夜宵")).HasGift == 1);
		AdapterView<?> l = like.findViewById(R.id.shop_list);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, (ViewGroup) l).performClick(); // 点击加载更多
		Host.until(() -> list(like).size() == 13);
		// After the pause the count must still be 13 and the flag still 1, so late flag updates
		// neither duplicate rows nor reset them.
		Host.until(() -> false, 1000); // the second page's gift flags come
		assertEquals(13, list(like).size());
		assertEquals(1, list(like).get(names(like).indexOf("中山路沙茶面夜宵")).HasGift);
	}

	@Test
	public void shopDetailShowsInfoDescriptionCallAndBooking() {
		Activity booking = menu(3);
		shows(booking, "纯K(湖里店)", "老船长音乐酒吧", "好乐迪KTV(中山路店)");
		// Position 1 of the booking list is 老船长音乐酒吧, as shows above proved.
		Activity d = open(booking, 1);
		assertEquals("老船长音乐酒吧", ((TextView) d.findViewById(R.id.shop_detail_shopname)).getText().toString());
		Host.until(() -> ((ViewPager) d.findViewById(R.id.photo_pager)).getAdapter() != null);
		assertEquals(2, ((ViewPager) d.findViewById(R.id.photo_pager)).getAdapter().getCount());
		assertEquals("周末卡座预订送果盘", ((TextView) d.findViewById(R.id.shop_indent_title)).getText().toString());
		// The phone and address are checked only after tab 1 is tapped.
		Host.click(d, R.id.shop_detail_tab1);
		assertEquals("0592-2101188", ((TextView) d.findViewById(R.id.shop_detail_phone)).getText().toString());
		assertEquals("思明区中山路188号", ((TextView) d.findViewById(R.id.shop_detail_address)).getText().toString());
		Host.click(d, R.id.shop_detail_infomation_ly);
		Activity des = Host.next(d);
		assertEquals("中山路老牌音乐酒吧，每晚乐队驻唱。", ((TextView) des.findViewById(R.id.shop_desInfo)).getText().toString());
		assertEquals("驻唱", ((TextView) des.findViewById(R.id.keyword_2)).getText().toString());
		Host.click(d, R.id.shop_detail_phone_ly);
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0592-2101188", dial.getDataString());
		// The booking page's address reaches the next screen as the mUrl extra.
		Host.click(d, R.id.shop_indent_rly);
		assertEquals("http://web.example/m/wap/book1.htm", shadowOf(d).getNextStartedActivity().getStringExtra("mUrl"));
	}

	@Test
	public void mapShowsTheListedShops() {
		shops.findViewById(R.id.child_bar).performClick();
		Activity f = Host.next(shops);
		shows(f, "老船长音乐酒吧", "SoHo清吧", "海湾夜总会");
		Host.click(f, R.id.maps);
		Activity map = Host.next(f);
		ItemizedOverlay<?> marks = null;
		// The last ItemizedOverlay found is kept; marks stays null when there is none.
		for (Overlay o : ((MapView) map.findViewById(R.id.bmapView)).getOverlays())
			if (o instanceof ItemizedOverlay)
				marks = (ItemizedOverlay<?>) o;
		assertEquals(3, marks.size());
		// Item 1 follows the list order, where SoHo清吧 is second.
		assertEquals(24503000, marks.getItem(1).getPoint().getLatitudeE6()); // SoHo清吧
	}

	@Test
	public void followAndUnfollowAShopAndListTheFollowed() throws Exception {
		Host.signIn("shop23");
		String sid = UserSessionManager.getSessionID();
		Activity booking = menu(3);
		shows(booking, "纯K(湖里店)", "老船长音乐酒吧", "好乐迪KTV(中山路店)");
		Activity d = open(booking, 1);
		// The follow button is only looked up once it exists, since the detail screen may fill in
		// later.
		Host.until(() -> d.findViewById(R.id.shop_detail_attention) != null);
		Button follow = d.findViewById(R.id.shop_detail_attention);
		assertEquals("关注", follow.getText().toString());
		Host.click(d, R.id.shop_detail_attention);
		// The server must confirm the follow before the button's new text is checked.
		Host.until(() -> followed(sid) == 0);
		assertEquals("取消关注", follow.getText().toString());
		Activity mine = menu(7);
		AdapterView<?> grid = mine.findViewById(R.id.gridView1);
		// The followed list is a grid, reached through menu tile 7.
		Host.until(() -> grid.getAdapter().getCount() == 1);
		assertEquals("老船长音乐酒吧", ((ShopBean) grid.getAdapter().getItem(0)).ShopName);
		Host.click(d, R.id.shop_detail_attention);
		Host.until(() -> followed(sid) == 1);
		assertEquals("关注", follow.getText().toString());
		// signed out on another phone with a new password: the refused list takes the waiting view down
		Host.api("User/ModUserInfo", "SessionID", sid, "Pwd", "123456", "PwdNew", "654321");
		Host.api("User/Logout", "SessionID", sid);
		menu(7);
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), -10000);
	}

	@Test
	public void loggedOutUsersAreSentToLoginAndAnEmptySearchSaysSo() {
		// Without a sign-in, tiles 7 and 6 open LoginActivity directly; the follow button starts
		// it as an intent.
		assertEquals(LoginActivity.class, menu(7).getClass());
		assertEquals(LoginActivity.class, menu(6).getClass());
		Activity booking = menu(3);
		shows(booking, "纯K(湖里店)", "老船长音乐酒吧", "好乐迪KTV(中山路店)");
		Activity d = open(booking, 1);
		Host.until(() -> d.findViewById(R.id.shop_detail_attention) != null);
		Host.click(d, R.id.shop_detail_attention);
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		shops.findViewById(R.id.search_rly).performClick();
		Activity search = Host.next(shops);
		Host.type(search, R.id.search, "没有这家店");
		Host.click(search, R.id.mSearchButton);
		Activity found = Host.next(search);
		// An empty search result shows a dialog and leaves the list with no shops.
		Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(list(found).isEmpty());
	}
}
