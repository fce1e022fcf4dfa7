package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.DynamicPublishActivity;

/** Dynamics: publish with a photo, the feeds, a dynamic's comments and loves, deleting and reporting. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DynamicTest {
	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	static byte[] jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	/** Another user's SessionID (registered on first use). */
	static String session(String account) throws Exception {
		Host.api("User/Register", "Account", account, "Pwd", "123456", "Nickname", account);
		return Host.api("User/Login", "Account", account, "Pwd", "123456").getJSONObject("UserInfo").getString("SessionID");
	}

	/** What another user posts (as the app's upload sends it, the picture list as JSON text). */
	static int post(String sid, String msg) throws Exception {
		String pic = new JSONArray().put(Base64.encodeToString(jpeg(Color.BLUE), Base64.DEFAULT)).toString();
		return Host.api("User/SendUserDynamic", "SessionID", sid, "Msg", msg, "PicList", pic).getInt("ID");
	}

	/** Picks an entry of the app's bottom menu (MMAlert.showAlert). */
	static void choose(String item) {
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

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Opens a feed from the friends tab (R.id.fri_trend_layout newest, fri_trendrecommend_layout recommended). */
	static Activity feed(CityLifeActivity main, int entry) {
		Activity friends = Host.tab(main, 1);
		Host.until(() -> friends.findViewById(entry) != null);
		friends.findViewById(entry).performClick();
		Activity trend = Host.next(main);
		Host.until(() -> rows(trend).getCount() > 0);
		return trend;
	}

	static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.trends_list);
	}

	static int find(ListView l, String msg) {
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof UserDynamicBean && msg.equals(((UserDynamicBean) l.getAdapter().getItem(i)).Msg))
				return i;
		return -1;
	}

	/** Scrolls to the end of the list and taps its footer (the next page). */
	static void more(ListView l) {
		l.setSelection(l.getAdapter().getCount() - 1);
		Host.until(() -> l.getLastVisiblePosition() == l.getAdapter().getCount() - 1);
		l.getChildAt(l.getChildCount() - 1).performClick();
	}

	/** Taps the feed row with this text and answers the detail screen it opens. */
	static DynamicDetailActivity open(Activity trend, String msg) {
		ListView l = rows(trend);
		Host.until(() -> find(l, msg) >= 0);
		l.performItemClick(null, find(l, msg), 0);
		return (DynamicDetailActivity) Host.next(trend);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		Host.until(() -> false, 400);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void publishesADynamicWithAPhoto() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn01");
		Activity trend = feed(main, R.id.fri_trend_layout);
		Host.click(trend, R.id.take_myphoto_btn);
		choose("马上拍照");
		// the camera hands back a photo file
		File f = new File(trend.getCacheDir(), "camera.jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(jpeg(Color.RED));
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
		save(publish, "publish");

		trend.finish();
		Activity again = feed(main, R.id.fri_trend_layout);
		ListView l = rows(again);
		Host.until(() -> find(l, "今晚的夜景") >= 0);
		UserDynamicBean d = (UserDynamicBean) l.getAdapter().getItem(find(l, "今晚的夜景"));
		assertEquals("dyn01", d.Nickname);
		assertEquals(0, d.ShopID);
		save(again, "feed");
	}

	@Test
	public void browsesTheFeedsPageByPage() throws Exception {
		String other = session("dyn02");
		for (int i = 1; i <= 12; i++)
			post(other, "夜色" + i);
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn03");
		String me = session("dyn03");
		post(me, "我的一条");
		Host.api("User/LoveDynamicForID", "SessionID", me, "DynamicID", post(other, "推荐的一条"), "Action", 1);

		Activity trend = feed(main, R.id.fri_trend_layout);
		ListView l = rows(trend);
		assertEquals(10, l.getAdapter().getCount() - 1);
		assertEquals(0, find(l, "推荐的一条"));
		assertEquals(-1, find(l, "夜色2"));
		more(l);
		Host.until(() -> find(l, "夜色1") >= 0);
		assertEquals(find(l, "夜色2") + 1, find(l, "夜色1"));
		save(trend, "newest");

		// 我的动态
		((android.widget.Spinner) trend.findViewById(R.id.spinner1)).setSelection(3);
		Host.until(() -> find(l, "夜色12") < 0 && find(l, "我的一条") == 0);
		assertEquals(1, l.getAdapter().getCount() - 1);
		trend.finish();

		Activity recommended = feed(main, R.id.fri_trendrecommend_layout);
		ListView r = rows(recommended);
		assertTrue(find(r, "推荐的一条") >= 0);
		assertEquals(-1, find(r, "夜色12"));
		save(recommended, "recommended");
	}

	@Test
	public void commentsOnAndLovesADynamic() throws Exception {
		int id = post(session("dyn04"), "海边的烟花");
		Host.api("User/LoveDynamicForID", "SessionID", session("dyn05"), "DynamicID", id, "Action", 1);
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn06");
		DynamicDetailActivity detail = open(feed(main, R.id.fri_trend_layout), "海边的烟花");
		ListView reviews = (ListView) detail.findViewById(R.id.table);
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
		JSONObject reply = Host.api("User/GetUserDynamicReviewMsgList", "DynamicID", id, "PageIndex", 0, "PageSize", 10).getJSONArray("MsgList").getJSONObject(0);
		assertEquals("回复 dyn06:谢谢", reply.getString("Msg"));
		assertTrue(reply.getInt("ToReviewID") > 0);

		Host.until(() -> ((TextView) detail.findViewById(R.id.like_num)).getText().toString().endsWith("1"));
		Host.click(detail, R.id.like_iv);
		Host.until(() -> detail.findViewById(R.id.like_iv).isSelected());
		Host.until(() -> ((TextView) detail.findViewById(R.id.like_num)).getText().toString().endsWith("2"));
		save(detail, "detail");
		Host.click(detail, R.id.like_image_more);
		Activity lovers = Host.next(detail);
		ListView people = (ListView) lovers.findViewById(R.id.people_lsit);
		Host.until(() -> people.getAdapter().getCount() >= 2);
		save(lovers, "lovers");
	}

	@Test
	public void deletesMyDynamicAndReportsAnother() throws Exception {
		post(session("dyn07"), "别人的动态");
		CityLifeActivity main = Host.startToMain();
		Host.signIn("dyn08");
		int mine = post(session("dyn08"), "要删掉的");
		Activity trend = feed(main, R.id.fri_trend_layout);
		DynamicDetailActivity detail = open(trend, "要删掉的");
		assertEquals("删除", ((TextView) detail.findViewById(R.id.delete_button)).getText().toString());
		Host.click(detail, R.id.delete_button);
		confirm();
		Host.until(detail::isFinishing);
		assertEquals("删除成功", toast());
		assertEquals(1, Host.api("User/GetUserDynamicMsg", "DynamicID", mine).getInt("Code"));

		DynamicDetailActivity other = open(trend, "别人的动态");
		assertEquals("举报", ((TextView) other.findViewById(R.id.delete_button)).getText().toString());
		Host.click(other, R.id.delete_button);
		confirm();
		Host.until(() -> "举报成功".equals(toast()));
		Host.click(other, R.id.delete_button);
		confirm();
		Host.until(() -> "您已经举报过了".equals(toast()));
	}
}
