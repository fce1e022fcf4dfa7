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
}
