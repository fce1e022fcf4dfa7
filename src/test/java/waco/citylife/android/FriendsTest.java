/*
 * Drives the app's friend features end to end under Robolectric. Each test registers users through
 * Host.api, starts the app with Host.startToMain, signs in, and walks the screens with Host.click,
 * Host.type and Host.next. It then checks both the views and the server's answers. Host.until
 * polls a condition, so asynchronous loads settle before any assertion reads them. Shared paths
 * live in helpers: other makes a user, friendsTab and contacts reach the lists, findAndOpen
 * reaches a profile, and row finds an adapter item. The helpers detail, friendsOf, pics and
 * dynamics read state back from the server.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.bean.MixDialoguBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.friend.UserListAdapter;

/** People and friends, each from the app's start against the server stand-in. */
@RunWith(CityLifeRunner.class)
public class FriendsTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** Another user, registered as that user would; answers its UserInfo (UID, SessionID). */
	static JSONObject other(String account, int sex) throws Exception {
		// The nickname is set to the account name, which is why later checks match rows by account
		// names such as "f43me". Every user gets the same password. The reply's UserInfo supplies
		// the UID and SessionID that later API calls use to act as this user.
		return Host.api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account, "Sex", sex).getJSONObject("UserInfo");
	}

	/** Main screen, signed in as account, on the friends tab. */
	static Activity friendsTab(String account) throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn(account);
		// Tab index 1 is the friends tab; contacts uses index 2 for messages, and the settings
		// paths use index 3.
		return Host.tab(main, 1);
	}

	/** From the friends tab: find friends by the typed UID, then open the first result's profile. */
	static Activity findAndOpen(Activity friends, String text) {
		// The tab's layout may not be inflated yet, so the click waits until the find row exists.
		Host.until(() -> friends.findViewById(R.id.find_fri_layout) != null);
		friends.findViewById(R.id.find_fri_layout).performClick();
		Activity find = Host.next(friends);
		Host.type(find, R.id.content, text);
		Host.click(find, R.id.find);
		Activity result = Host.next(find);
		ListView list = (ListView) result.findViewById(R.id.list);
		// The type check keeps the wait going until row 0 holds a search result rather than any
		// other kind of item.
		Host.until(() -> list.getCount() > 0 && list.getAdapter().getItem(0) instanceof FriendBean);
		// Row 0 is built straight from the adapter, so the tap works whether or not the list has
		// laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		// Tapping the avatar, not the row, is what opens the profile.
		row.findViewById(R.id.head).performClick();
		return Host.next(result);
	}

	/**
	 * A picture, base64-encoded, sent to User/UpLoadUserPic whenever a test needs a photo in
	 * someone's album.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A user's row on the server. */
	static JSONObject detail(Object uid) throws Exception {
		// Asks without a SessionID. The two-argument overload further down asks as a given viewer,
		// which the privacy tests need.
		return Host.api("User/GetUserDetailOverview", "UID", uid).getJSONObject("UserInfo");
	}

	/** Waits for the profile to load, then taps one of its tabs (radio buttons). */
	static void tab(Activity detail, int id) {
		// The popularity label gets its prefix only once the profile has loaded, so tapping a tab
		// before that could act on an empty screen.
		Host.until(() -> text(detail, R.id.personal_popularity).startsWith("人气"));
		Host.click(detail, id);
	}

	/** The photos the profile's album tab shows (-1 before it shows). */
	static int photos(Activity detail) {
		GridView grid = (GridView) detail.findViewById(R.id.gridView_photo);
		// -1 keeps "grid not built or not yet filled" apart from an album that loaded empty (0).
		return grid == null || grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	@Test
	public void viewAnotherUsersProfile() throws Exception {
		JSONObject she = other("f38she", 2);
		Host.api("User/UpLoadUserPic", "SessionID", she.getString("SessionID"), "Pic", PNG);
		// She is found by the UID typed into the search box, and her profile is opened from the
		// result list.
		Activity detail = findAndOpen(friendsTab("f38me"), she.getString("UID"));
		assertTrue(detail instanceof FriDetailInfoActivity);
		Host.until(() -> text(detail, R.id.personal_popularity).startsWith("人气"));
		assertEquals("f38she", text(detail, R.id.title));
		assertEquals("人气:0", text(detail, R.id.personal_popularity));
		// The account field fills later than the popularity label, so it needs a wait of its own.
		Host.until(() -> text(detail, R.id.personal_index_dsaccount).length() > 0);
		assertEquals(she.getString("UID"), text(detail, R.id.personal_index_dsaccount));
		assertEquals("女", text(detail, R.id.personal_index_sex));
		// personal_radiobtn3 is the album tab; the single upload above makes the grid count 1.
		tab(detail, R.id.personal_radiobtn3);
		Host.until(() -> photos(detail) == 1);
	}

	@Test
	public void likeOrDislikeAPerson() throws Exception {
		JSONObject she = other("f39she", 2);
		Activity detail = findAndOpen(friendsTab("f39me"), she.getString("UID"));
		// tab is used here for its wait on the loaded profile; the view it taps is the like
		// button, not a radio tab.
		tab(detail, R.id.personal_fov_ll);
		Host.until(() -> text(detail, R.id.personal_fov_tv).equals("取消关注"));
		assertEquals("喜欢成功，TA的人气+1", ShadowToast.getTextOfLatestToast());
		// The like shows on the server: PopularityNum goes from 0 to 1. The second tap below takes
		// it back to 0.
		assertEquals(1, detail(she.get("UID")).getInt("PopularityNum"));
		Host.click(detail, R.id.personal_fov_ll);
		Host.until(() -> text(detail, R.id.personal_fov_tv).equals("喜欢"));
		assertEquals(0, detail(she.get("UID")).getInt("PopularityNum"));
	}

	@Test
	public void browsePhotosLikeReportSave() throws Exception {
		JSONObject she = other("f40she", 2);
		for (int i = 0; i < 2; i++)
			Host.api("User/UpLoadUserPic", "SessionID", she.getString("SessionID"), "Pic", PNG);
		Activity detail = findAndOpen(friendsTab("f40me"), she.getString("UID"));
		tab(detail, R.id.personal_radiobtn3);
		Host.until(() -> photos(detail) == 2);
		GridView grid = (GridView) detail.findViewById(R.id.gridView_photo);
		// Item position 1 is the second of the two photos, so the gallery title reads 2/2.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Activity gallery = Host.next(detail);
		Host.until(() -> text(gallery, R.id.title).equals("2/2"));
		Host.click(gallery, R.id.like_pic);
		Host.until(() -> "喜欢成功，TA的人气+1".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, detail(she.get("UID")).getInt("PopularityNum"));
		// The same report is sent twice, and each send is confirmed in its dialog. The second
		// toast differs from the first, showing that the server remembers the first report.
		for (String want : new String[] { "举报成功，我们会尽快处理", "您已经举报过了" }) {
			Host.click(gallery, R.id.report_pic);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.until(() -> want.equals(ShadowToast.getTextOfLatestToast()));
		}
		// The save is checked in Robolectric's external storage directory, which is marked mounted
		// before the tap.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.click(gallery, R.id.keep);
		Host.until(() -> "保存到sd卡成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith(".png")).length > 0);
	}

	@Test
	public void sendAFriendRequest() throws Exception {
		JSONObject she = other("f41she", 2);
		Activity detail = findAndOpen(friendsTab("f41me"), she.getString("UID"));
		// The add label appears only once the profile knows she is not yet a friend.
		Host.until(() -> text(detail, R.id.personal_addorchat_friend_tv).equals("加好友"));
		Host.click(detail, R.id.personal_addorchat_friend_ll);
		Activity send = Host.next(detail);
		Host.type(send, R.id.editText1, "你好，交个朋友");
		// The same request is sent twice; the first succeeds and the repeat is refused, so the
		// expected toast changes between rounds.
		for (String want : new String[] { "发送好友请求成功！", "发送好友请求失败！" }) {
			Host.click(send, R.id.send);
			Host.until(() -> want.equals(ShadowToast.getTextOfLatestToast()));
		}
		// Her message list is read as her. Its first entry's Msg field is itself a JSON string,
		// parsed a second time to reach the typed text.
		JSONObject msg = Host.api("User/GetMsgList2_2_0", "SessionID", she.getString("SessionID")).getJSONArray("MsgList").getJSONObject(0);
		assertEquals(2, msg.getInt("MsgType"));
		assertEquals("你好，交个朋友", new JSONObject(msg.getString("Msg")).getString("Text"));
	}

	/** The list row whose item matches (waiting for it), as the adapter makes it. */
	static View row(ListView list, Predicate<Object> match) {
		// A one-element array lets the lambda hand the found index out. `(at[0] = i) >= 0` stores
		// i and yields true, because i is never negative.
		int[] at = { -1 };
		Host.until(() -> {
			// Null items are skipped before the predicate, so predicates can cast without a null
			// check.
			for (int i = 0; i < list.getCount(); i++)
				if (list.getAdapter().getItem(i) != null && match.test(list.getAdapter().getItem(i)))
					return (at[0] = i) >= 0;
			return false;
		});
		// The row is built by the adapter for the found index, so it works even if the list has
		// not laid it out.
		return list.getAdapter().getView(at[0], null, list);
	}

	/** A request from one user to another, accepted. */
	static void befriend(JSONObject a, JSONObject b) throws Exception {
		// The request must exist before the check: b accepts it with IsCheckOK 1, naming a's UID,
		// while acting with b's own session.
		Host.api("User/AddFriend", "UID", b.get("UID"), "SessionID", a.get("SessionID"));
		Host.api("User/CheckFriend", "UID", a.get("UID"), "SessionID", b.get("SessionID"), "IsCheckOK", 1);
	}

	static String friendsOf(JSONObject u) throws Exception {
		// The list comes back as JSON text, so callers test membership with contains on a
		// nickname, which matches any substring of that text.
		return Host.api("User/GetMyFriendList", "SessionID", u.get("SessionID")).getJSONArray("UserList").toString();
	}

	/** Main screen, signed in, messages tab, then the contacts screen. */
	static Activity contacts(String account) throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn(account);
		Activity msgs = Host.tab(main, 2);
		// Contacts are reached from the messages tab, index 2, through its my-friends button.
		Host.click(msgs, R.id.to_my_friend_btn);
		return Host.next(msgs);
	}

	@Test
	public void acceptOrRefuseAFriendRequest() throws Exception {
		JSONObject me = other("f42me", 1), a = other("f42a", 2), b = other("f42b", 2);
		Host.api("User/AddFriend", "UID", me.get("UID"), "SessionID", a.get("SessionID"), "Msg", "我是阿A");
		Host.api("User/AddFriend", "UID", me.get("UID"), "SessionID", b.get("SessionID"), "Msg", "我是阿B");
		CityLifeActivity main = Host.startToMain();
		Host.signIn("f42me");
		Activity msgs = Host.tab(main, 2);
		// The conversation whose FromUID is 0 opens the list where both pending requests appear.
		row((ListView) msgs.findViewById(R.id.msg_list), o -> ((MixDialoguBean) o).FromUID == 0).findViewById(R.id.msg_item_ry).performClick();
		Activity sys = Host.next(msgs);
		ListView list = (ListView) sys.findViewById(R.id.msg_list);
		// button1 on a's request accepts it. The list then drops to b's request alone, and a is a
		// friend both on the server and in the local UserTable.
		row(list, o -> ((MsgBean) o).FromUID == a.optInt("UID")).findViewById(R.id.button1).performClick();
		Host.until(() -> list.getCount() == 1);
		assertTrue(friendsOf(me).contains("f42a"));
		assertTrue(UserTable.isFriends(sys, a.getString("UID")));
		// b's row view is kept, so its button can be tapped again after the request has been
		// refused elsewhere.
		View refuse = row(list, o -> ((MsgBean) o).FromUID == b.optInt("UID"));
		refuse.findViewById(R.id.icon).performClick();
		Activity detail = Host.next(sys);
		// From b's profile, the add-or-chat button carries the refuse label while her request is
		// pending. Refusing closes the profile.
		Host.until(() -> text(detail, R.id.personal_addorchat_friend_tv).equals("拒绝"));
		Host.click(detail, R.id.personal_addorchat_friend_ll);
		Host.until(detail::isFinishing);
		assertFalse(friendsOf(me).contains("f42b"));
		JSONObject answer = Host.api("User/GetMsgList2_2_0", "SessionID", b.get("SessionID")).getJSONArray("MsgList").getJSONObject(0);
		// b's first message is the answer to her request, and its embedded JSON carries
		// ReviewState 0.
		assertEquals(0, new JSONObject(answer.getString("Msg")).getInt("ReviewState"));
		// The stale row still offers button2, but the server now reports the request as gone or
		// already handled.
		refuse.findViewById(R.id.button2).performClick();
		Host.until(() -> "该好友请求不存在或已处理".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void browseAndSearchMyContacts() throws Exception {
		JSONObject me = other("f43me", 1);
		befriend(me, other("amy43", 2));
		befriend(other("bob43", 1), me);
		// me asked amy43 while bob43 asked me, so both directions of a friendship must show in the
		// list.
		Activity fri = contacts("f43me");
		ListView list = (ListView) fri.findViewById(R.id.listview);
		row(list, o -> ((FriendChatBean) o).Nickname.equals("bob43"));
		row(list, o -> ((FriendChatBean) o).Nickname.equals("amy43"));
		// getStrArray gives the section letters of the wrapped adapter. The TreeSet drops
		// duplicates and sorts them, so the check does not depend on row order or counts.
		assertEquals("[A, B, Y]", Arrays.toString(new TreeSet<>(Arrays.asList(((UserListAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter()).getStrArray())).toArray()));
		// signing in again stores the friends and reloads the list: each one, and the secretary, shows once
		Host.signIn("f43me");
		// The condition never holds, so the call lets the given 1000 pass while the second sign-in
		// reloads the list.
		Host.until(() -> false, 1000);
		// The wrapped adapter is counted, so the list view's headers and footers stay out of the
		// three.
		assertEquals(3, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// amy43's acceptance also comes as a message, which must not store her a second time
		for (String key : new String[] { "amy", "nobody" }) {
			Host.type(fri, R.id.search, key);
			Host.click(fri, R.id.mSearchButton);
			Activity found = Host.next(fri);
			ListView l = (ListView) found.findViewById(R.id.listview);
			Host.until(() -> false, 500);
			// Each key opens a new results screen; "amy" must find exactly one contact and
			// "nobody" none.
			assertEquals(key.equals("amy") ? 1 : 0, l.getAdapter().getCount());
		}
	}

	@Test
	public void seeWhoILikeAndWhoLikesMe() throws Exception {
		JSONObject me = other("f45me", 1), he = other("f45he", 1), she = other("f45she", 2);
		Activity fri = contacts("f45me");
		Host.click(fri, R.id.i_like_person_rly);
		// The first screen opens while no likes exist, so it shows the empty toast instead of a
		// list.
		Host.next(fri);
		Host.until(() -> "你还没有喜欢的人".equals(ShadowToast.getTextOfLatestToast()));
		Host.api("User/PopularityLikeYou", "ToUID", he.get("UID"), "SessionID", me.get("SessionID"));
		Host.api("User/PopularityLikeYou", "ToUID", me.get("UID"), "SessionID", she.get("SessionID"));
		// Each screen gets its own click and next activity. The liked user and the fan must each
		// show alone there, excluding header and footer views from the count.
		for (int id : new int[] { R.id.i_like_person_rly, R.id.like_me_rly }) {
			Host.click(fri, id);
			ListView list = (ListView) Host.next(fri).findViewById(R.id.listview);
			String who = id == R.id.like_me_rly ? "f45she" : "f45he";
			row(list, o -> ((FriendChatBean) o).Nickname.equals(who));
			assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		}
	}

	@Test
	public void findNewFriendsByCriteria() throws Exception {
		JSONObject me = other("f44me", 1);
		JSONObject[] w = new JSONObject[11];
		for (int i = 0; i < w.length; i++)
			w[i] = other("f44w" + i, 2);
		// f44man exists so the results have a man to leave out of the women's rows checked below.
		other("f44man", 1);
		// me likes f44w10 before signing in, so her result row should carry LikeStatus 1.
		Host.api("User/PopularityLikeYou", "ToUID", w[10].get("UID"), "SessionID", me.get("SessionID"));
		Activity friends = friendsTab("f44me");
		friends.findViewById(R.id.find_fri_layout).performClick();
		Activity find = Host.next(friends);
		// Twelve digits is a UID no registered user has, so the search ends in the not-found
		// dialog.
		Host.type(find, R.id.content, "123456789012");
		Host.click(find, R.id.find);
		assertEquals("查无此人。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Host.type(find, R.id.content, "");
		// a hobby checked and unchecked again filters nothing
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		Host.click(find, R.id.hobby_ly);
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != none);
		AlertDialog hobbies = ShadowAlertDialog.getLatestAlertDialog();
		hobbies.getListView().performItemClick(null, 1, 1);
		hobbies.getListView().performItemClick(null, 1, 1);
		hobbies.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> !hobbies.isShowing());
		// The two clicks on item 1 cancel out, so the label under the hobby row stays empty.
		assertEquals("", ((TextView) find.findViewById(R.id.hobby_province)).getText().toString());
		Host.click(find, R.id.find);
		ListView list = (ListView) Host.next(find).findViewById(R.id.list);
		row(list, o -> ((FriendBean) o).Nickname.equals("f44w10"));
		// Row 0 is expected to be f44w10, the liked one; the unlike at the end dropping her
		// popularity from 1 to 0 confirms this.
		Host.until(() -> ((FriendBean) list.getAdapter().getItem(0)).LikeStatus == 1);
		// Eleven rows come back, and the first ten must all have Sex 2.
		assertEquals(11, list.getCount());
		for (int i = 0; i < 10; i++)
			assertEquals(2, ((FriendBean) list.getAdapter().getItem(i)).Sex);
		// Tapping row 10 comes before f44w0 is looked for; the search then finds her among the
		// rows.
		list.getAdapter().getView(10, null, list).performClick();
		row(list, o -> ((FriendBean) o).Nickname.equals("f44w0"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.personal_like_iv).performClick();
		Host.until(() -> ((FriendBean) list.getAdapter().getItem(0)).LikeStatus == 0);
		assertEquals(0, detail(w[10].get("UID")).getInt("PopularityNum"));
	}

	@Test
	public void blockUnblockOrDeleteAFriend() throws Exception {
		// me asked a, while b asked me, so removal is tried on friendships made from both sides.
		JSONObject me = other("f46me", 1), a = other("f46a", 2), b = other("f46b", 2);
		befriend(me, a);
		befriend(b, me);
		CityLifeActivity main = Host.startToMain();
		Host.signIn("f46me");
		Activity msgs = Host.tab(main, 2);
		for (JSONObject u : new JSONObject[] { a, b }) {
			Host.click(msgs, R.id.to_my_friend_btn);
			Activity fri = Host.next(msgs);
			// The contacts screen is reopened each round, because the previous profile finished
			// back to the messages tab.
			row((ListView) fri.findViewById(R.id.listview), o -> ((FriendChatBean) o).UID == u.optInt("UID")).findViewById(R.id.icon).performClick();
			Activity detail = Host.next(fri);
			// personal_edit_btn opens a menu dialog. Item 1 is used for a and is expected to
			// block; item 0 is used for b and is expected to delete.
			tab(detail, R.id.personal_edit_btn);
			assertEquals(View.VISIBLE, detail.findViewById(R.id.personal_edit_btn).getVisibility());
			ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
			int item = u == a ? 1 : 0;
			menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.until(detail::isFinishing);
			assertEquals(u == a ? "已成功加入黑名单" : "删除友好成功", ShadowToast.getTextOfLatestToast());
			assertFalse(UserTable.isFriends(detail, u.getString("UID")));
			assertFalse(friendsOf(me).contains(u.getString("Nickname")));
		}
		// Deleting b removes me from her list as well, so the deletion holds on both sides.
		assertFalse(friendsOf(b).contains("f46me"));
		Activity more = Host.tab(main, 3);
		Host.click(more, R.id.privacy_lys);
		Activity setting = Host.next(more);
		Host.click(setting, R.id.privacy_ly);
		Activity privacy = Host.next(setting);
		// The blacklist is reached through more, then privacy settings, then privacy, then the
		// blacklist row.
		Host.click(privacy, R.id.black_name_rly);
		ListView black = (ListView) Host.next(privacy).findViewById(R.id.listview);
		row(black, o -> ((FriendChatBean) o).UID == a.optInt("UID")).findViewById(R.id.move_out_btn).performClick();
		Host.until(() -> black.getCount() == 0);
		// Moving a out of the blacklist brings her back as a friend both locally and on the
		// server, with no new request.
		assertTrue(UserTable.isFriends(privacy, a.getString("UID")));
		assertTrue(friendsOf(me).contains("f46a"));
	}

	@Test
	public void viewPopularityAndWealthLeaderboards() throws Exception {
		JSONObject top = other("f47top", 2), second = other("f47two", 1);
		// The loop gives top five likes and second four, one per fan, so top leads with 5.
		for (int i = 0; i < 5; i++) {
			JSONObject fan = other("f47fan" + i, 1);
			Host.api("User/PopularityLikeYou", "ToUID", top.get("UID"), "SessionID", fan.get("SessionID"));
			if (i < 4)
				Host.api("User/PopularityLikeYou", "ToUID", second.get("UID"), "SessionID", fan.get("SessionID"));
		}
		// gold, as buying it would give (the gift area's payments)
		Store.byId("users", "UID", top.get("UID")).put("WealthNum", 100000);
		// Gold is written straight into the store rows, so no purchase is needed.
		Store.byId("users", "UID", second.get("UID")).put("WealthNum", 90000);
		// The nine f47r users hold 80000 - 10*i, that is 80000 down to 79920.
		for (int i = 0; i < 9; i++)
			Store.byId("users", "UID", other("f47r" + i, 1).get("UID")).put("WealthNum", 80000 - 10 * i);
		// in a city of their own, so that the other tests' users do not rank among them; the phone is there too, and
		// the app takes its city on the first start (its location answer comes late, on a timer)
		Store.byId("users", "UID", top.get("UID")).put("ZoneID", 350500);
		Store.byId("users", "UID", second.get("UID")).put("ZoneID", 350500);
		// The app's GPS zone is set to the same ID as the two leaders, and the test waits below
		// until the app has adopted it as its current zone.
		SystemConst.GPS_ZONE_ID = 350500;
		Activity friends = friendsTab("f47me");
		Host.until(() -> SystemConst.CURRENT_ZONE_ID == 350500);
		friends.findViewById(R.id.pop_people_layout).performClick();
		Activity pop = Host.next(friends);
		// Each ranking tab is clicked, and radio2 twice, so switching back and forth must keep the
		// same leaders and the same count of 5.
		for (int id : new int[] { R.id.radio2, R.id.radio0, R.id.radio1, R.id.radio2 }) {
			Host.click(pop, id);
			Host.until(() -> text(pop, R.id.no1_name).equals("f47top"));
			assertEquals("NO.1 5", text(pop, R.id.no1_popularity));
			assertEquals("f47two", text(pop, R.id.no2_name));
		}
		pop.finish();
		friends.findViewById(R.id.asset_fri_layout).performClick();
		Activity rich = Host.next(friends);
		// On the wealth board, top's name and 100000 are read from the no2 views, and second's
		// name from no1.
		Host.until(() -> text(rich, R.id.no2_name).equals("f47top"));
		assertEquals("100000", text(rich, R.id.no2_popularity));
		assertEquals("f47two", text(rich, R.id.no1_name));
		// opened again, the cached list shows first; the server's list then replaces it, with one grown rich since
		rich.finish();
		// f47r8 rises from 79920 to 79995. That puts it above f47r1's 79990 and leaves only
		// f47r0's 80000 ahead of it among the f47r users.
		Store.first("users", u -> u.is("Nickname", "f47r8")).put("WealthNum", 79995);
		friends.findViewById(R.id.asset_fri_layout).performClick();
		ListView rows = (ListView) Host.next(friends).findViewById(R.id.list);
		// The wait lasts until the server's list replaces the cached one, which still has f47r8
		// lower down.
		Host.until(() -> "f47r8".equals(((FriendBean) rows.getAdapter().getItem(1)).Nickname));
	}

	static int pics(JSONObject owner, JSONObject viewer) throws Exception {
		// One page of up to 25 photos, read as viewer, so the count shows what that viewer may
		// see.
		return Host.api("User/GetUserPicList", "UID", owner.get("UID"), "SessionID", viewer.get("SessionID"), "PageIndex", 0, "PageSize", 25)
				.getJSONArray("userpiclist").length();
	}

	/** The owner's privacy switches (1 gold, 3 photos off) hold for a stranger; photos stay open to friends, gold to no one. */
	@Test
	public void privacySwitchesHonoured() throws Exception {
		JSONObject me = other("fpme", 1), she = other("fpshe", 2), friend = other("fpfriend", 1);
		befriend(friend, she);
		Host.api("User/UpLoadUserPic", "SessionID", she.get("SessionID"), "Pic", PNG);
		for (int id : new int[] { 1, 3 })
			Host.api("User/UserPrivacyChangeStatus", "SessionID", she.get("SessionID"), "PrivacyId", id, "Status", "N");
		assertEquals(0, pics(she, me));
		assertEquals(1, pics(she, friend));
		// The owner, like her friend, still sees the one photo; only the stranger gets 0.
		assertEquals(1, pics(she, she));
		Activity detail = findAndOpen(friendsTab("fpme"), she.getString("UID"));
		tab(detail, R.id.personal_radiobtn3);
		// The app refuses the album tab with a toast and never builds the grid.
		assertEquals("非好友，相册不可见。", ShadowToast.getTextOfLatestToast());
		assertNull(detail.findViewById(R.id.gridView_photo));
		assertEquals(View.GONE, detail.findViewById(R.id.personal_gold).getVisibility());
	}

	/** I switch gold and dynamics off; a stranger's answers hold neither, a friend opening my profile sees my dynamics. */
	@Test
	public void goldAndDynamicsSwitchedOff() throws Exception {
		JSONObject me = other("fgme", 2), stranger = other("fgstr", 1), friend = other("fgfriend", 1);
		befriend(friend, me);
		Store.byId("users", "UID", me.get("UID")).put("WealthNum", 300);
		DynamicTest.post(me.getString("SessionID"), "今晚去酒吧");
		// as 设置 → 隐私 sends them (the screen itself: SettingsTest.privacySwitches)
		for (int id : new int[] { 1, 2 })
			Host.api("User/UserPrivacyChangeStatus", "SessionID", me.get("SessionID"), "PrivacyId", id, "Status", "N");
		// My own view still shows my 300 gold, while both the stranger and the friend get 0.
		assertEquals(300, detail(me.get("UID"), me).getInt("WealthNum"));
		assertEquals(0, detail(me.get("UID"), stranger).getInt("WealthNum"));
		assertEquals(0, detail(me.get("UID"), friend).getInt("WealthNum"));
		assertEquals(0, dynamics(me, stranger));
		// Only the friend gets the one posted dynamic.
		assertEquals(1, dynamics(me, friend));
		Activity fri = contacts("fgfriend");
		row((ListView) fri.findViewById(R.id.listview), o -> ((FriendChatBean) o).Nickname.equals("fgme")).findViewById(R.id.icon).performClick();
		Activity detail = Host.next(fri);
		tab(detail, R.id.personal_radiobtn2);
		// personal_radiobtn2 is the dynamics tab; its text view exists only once the list has
		// loaded.
		Host.until(() -> detail.findViewById(R.id.persoanl_msg_tv) != null);
		assertEquals("今晚去酒吧", text(detail, R.id.persoanl_msg_tv));
		assertEquals(View.GONE, detail.findViewById(R.id.personal_gold).getVisibility());
	}

	static JSONObject detail(Object uid, JSONObject viewer) throws Exception {
		// Like detail(uid), but asked with the viewer's session, so the privacy switches apply.
		return Host.api("User/GetUserDetailOverview", "UID", uid, "SessionID", viewer.get("SessionID")).getJSONObject("UserInfo");
	}

	static int dynamics(JSONObject owner, JSONObject viewer) throws Exception {
		// First page of up to 10 of the owner's dynamics, as the viewer sees them.
		return Host.api("User/GetUserDynamicMsgList", "UID", owner.get("UID"), "SessionID", viewer.get("SessionID"), "PageIndex", 0, "PageSize", 10)
				.getJSONArray("MsgList").length();
	}

	/** What a blocked user does reaches the blocker no more: no request, no notice; other people's do. */
	@Test
	public void blockedUsersMessagesAreDropped() throws Exception {
		JSONObject me = other("fbme", 1), he = other("fbhe", 1), she = other("fbshe", 2);
		befriend(me, he);
		// Action 1 blacklists him. His name leaves my list but mine stays in his, so blocking is
		// one-sided.
		Host.api("User/AddBlackFriend", "UID", he.get("UID"), "Action", 1, "SessionID", me.get("SessionID"));
		assertFalse(friendsOf(me).contains("fbhe"));
		assertTrue(friendsOf(he).contains("fbme"));
		JSONObject ask = Host.api("User/AddFriend", "UID", me.get("UID"), "SessionID", he.get("SessionID"));
		assertEquals("你已被对方加入黑名单", ask.getString("ErrorDesc"));
		// Three likes are sent, one of them from the blocked user and two from her; the total is
		// then checked at 2.
		for (JSONObject fan : new JSONObject[] { he, she, she })
			Host.api("User/PopularityLikeYou", "ToUID", me.get("UID"), "SessionID", fan.get("SessionID"));
		assertEquals(2, detail(me.get("UID")).getInt("PopularityNum"));
		CityLifeActivity main = Host.startToMain();
		Host.signIn("fbme");
		Activity msgs = Host.tab(main, 2);
		// In the notice list opened from the conversation whose FromUID is 11, a single row must
		// remain besides footers, and it must be hers.
		row((ListView) msgs.findViewById(R.id.msg_list), o -> ((MixDialoguBean) o).FromUID == 11).findViewById(R.id.msg_item_ry).performClick();
		ListView likes = (ListView) Host.next(msgs).findViewById(R.id.msg_list);
		row(likes, o -> ((MsgBean) o).FromUID == she.optInt("UID"));
		assertEquals(1, likes.getAdapter().getCount() - likes.getFooterViewsCount());
	}
}
