/*
 * Checks the signed-in user's own profile: what its home tab shows for values set through the
 * server, the edit screen's checks and saves, and adding, viewing and deleting album photos.
 * Helpers from AccountTest open the profile, answer menu dialogs, supply a picked photo and read
 * texts and toasts, while Store and served confirm on the server side what the screens report.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static waco.citylife.android.AccountTest.photo;
import static waco.citylife.android.AccountTest.pick;
import static waco.citylife.android.AccountTest.profile;
import static waco.citylife.android.AccountTest.text;
import static waco.citylife.android.AccountTest.toast;
import static waco.citylife.android.AccountTest.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.GridView;

import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Row;
import server.Store;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.account.EditDetailInfoActivity;
import waco.citylife.android.ui.shops.PhotoGalleryActivity;

/** My profile page: view it with its tabs, edit it, manage the photo album. */
@RunWith(CityLifeRunner.class)
public class ProfileTest {
	@Before
	public void setUp() throws Exception {
		// Reuses AccountTest's setup so both classes start from the same state.
		new AccountTest().setUp();
	}

	static int served(String url) throws Exception {
		// Fetches the URL and answers its byte count; a positive count shows the uploaded file is
		// served.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes().length;
		}
	}

	@Test
	public void viewMyProfileWithItsTabs() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("view12");
		// Profile fields are set through the API with the app's own session before the profile
		// opens.
		Host.api("User/ModUserInfo", "SessionID", UserSessionManager.getSessionID(), "Signature", "夜猫子一枚", "UserInfoHobby", "1,4",
				"Profession", 2, "BirthYear", 1995);
		Activity detail = profile(main);
		assertEquals("view12", text(detail, R.id.title));
		assertEquals("0\n积分", text(detail, R.id.mydetail_points));
		assertEquals("view12", text(detail, R.id.mydetail_index_account));
		assertEquals("夜猫子一枚", text(detail, R.id.mydetail_index_whatsay));
		// Hobbies "1,4" and profession 2 are shown by these names.
		assertEquals("音乐/美食", text(detail, R.id.mydetail_index_hobby));
		assertEquals("IT/互联网", text(detail, R.id.mydetail_index_occupational));
		assertEquals("保密", text(detail, R.id.mydetail_index_salary));
		// The age field starts with the current year minus 1995, then a slash.
		assertTrue(text(detail, R.id.mydetail_index_age).startsWith((java.time.Year.now().getValue() - 1995) + "/"));
		Host.click(detail, R.id.mydetail_radiobtn3);
		// Switching to the photo tab puts the album grid in the view tree; a new account has no
		// photos.
		Host.until(() -> detail.findViewById(R.id.gridView_photo) != null && "还没有照片".equals(text(detail, R.id.empty_msg_tv)));
		Host.click(detail, R.id.mydetail_radiobtn1);
		// Back on the first tab, its fields are found again.
		Host.until(() -> detail.findViewById(R.id.mydetail_index_account) != null);
	}

	@Test
	public void editMyInfoAvatarAndBackground() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("edit13");
		// Hobbies are set here so the cancelled hobby dialog can be shown to keep them.
		Host.api("User/ModUserInfo", "SessionID", UserSessionManager.getSessionID(), "UserInfoHobby", "1,4");
		Activity detail = profile(main);
		Host.click(detail, R.id.mydetail_edit_btn);
		Activity edit = Host.next(detail);
		assertTrue(edit instanceof EditDetailInfoActivity);
		Host.click(edit, R.id.head);
		pick(R.id.list, 1); // 本地相册
		// Hands back a blue picture as the picked photo; the toast confirms the upload reached the
		// server.
		photo(edit, Color.BLUE);
		Host.until(() -> "上传成功".equals(toast()));
		Host.type(edit, R.id.name, "ab");
		Host.click(edit, R.id.edit);
		// Two characters are below the allowed 4 to 14, so the save is refused.
		assertEquals("命名长度为4~14字符,请修改。", toast());
		Host.type(edit, R.id.name, "夜游小明");
		Host.type(edit, R.id.signature, "今晚去哪玩");
		Host.click(edit, R.id.occupational_rl);
		AlertDialog jobs = ShadowAlertDialog.getLatestAlertDialog();
		// Row 5 of the job list is stored as profession 6.
		jobs.getListView().performItemClick(null, 5, 5); // 教育
		// the hobby dialog cancelled keeps the hobbies
		Host.click(edit, R.id.hobby_rl);
		// Waits for the hobby dialog to replace the job dialog as the latest alert.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != jobs);
		AlertDialog hobbies = ShadowAlertDialog.getLatestAlertDialog();
		hobbies.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.until(() -> !hobbies.isShowing());
		Host.click(edit, R.id.edit);
		// The edit screen's result goes back to the profile, which then shows the new name.
		AccountTest.result(edit, detail);
		AccountTest.back(detail);
		Host.until(() -> "夜游小明".equals(text(detail, R.id.title)));
		Row u = user("edit13");
		assertEquals("今晚去哪玩", u.s("Signature"));
		assertEquals(6, u.i("Profession"));
		assertEquals("1,4", u.s("Hobbies"));
		// Saving marks the account's Status as Y.
		assertEquals("Y", u.s("Status"));
		assertTrue(served("http://api.example" + u.s("BigPicUrl")) > 0);
		Host.until(() -> "教育".equals(text(detail, R.id.mydetail_index_occupational)));

		// The background image is picked the same way and stored under BackgroundImageURL.
		Host.click(detail, R.id.mydetail_backround_iv);
		pick(R.id.list, 1);
		photo(detail, Color.GREEN);
		Host.until(() -> "照片上传成功".equals(toast()));
		assertTrue(served("http://api.example" + user("edit13").s("BackgroundImageURL")) > 0);
	}

	@Test
	public void addViewAndDeleteAlbumPhotos() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Host.signIn("album14");
		Activity detail = profile(main);
		Host.click(detail, R.id.mydetail_radiobtn3);
		Host.until(() -> detail.findViewById(R.id.gridView_photo) != null);
		// The add-photo button opens the same pick menu.
		Host.click(detail, R.id.mydetail_send_dynamic);
		pick(R.id.list, 1); // 本地相册
		photo(detail, Color.YELLOW);
		Host.until(() -> "照片上传成功".equals(toast()));
		GridView grid = (GridView) detail.findViewById(R.id.gridView_photo);
		// The wait looks the grid up each time; it is read again afterwards so grid refers to the
		// view now shown.
		Host.until(() -> ((GridView) detail.findViewById(R.id.gridView_photo)).getCount() == 1);
		grid = (GridView) detail.findViewById(R.id.gridView_photo);
		assertEquals(1, Store.all("pics", p -> p.is("UID", user("album14").i("UID"))).size());
		// Tapping a photo opens a menu: row 2 views it full size, row 1 deletes it.
		grid.performItemClick(null, 0, 0);
		pick(R.id.list, 2); // 查看大图
		Activity gallery = Host.next(detail);
		assertTrue(gallery instanceof PhotoGalleryActivity);
		// The gallery title shows position over count.
		Host.until(() -> "1/1".equals(text(gallery, R.id.title)));
		grid.performItemClick(null, 0, 0);
		pick(R.id.list, 1); // 删除图片
		Host.until(() -> "删除成功".equals(toast()));
		// The server's pics rows and the grid both drop to none.
		assertEquals(0, Store.all("pics", p -> p.is("UID", user("album14").i("UID"))).size());
		assertEquals(0, grid.getCount());
	}
}
