/*
 * Runs the app's start-up, city choice, deep links and start picture in Robolectric, each test
 * after Host.start and with the city database removed, so every test begins as a fresh install.
 * Tests move between activities with Host.launch, next and tab, and poll with Host.until for
 * results that arrive asynchronously. DeviceGeocoder replaces Geocoder so that deviceAt sets both
 * the device's position and the city named for it; tearDown resets that city. Preference keys are
 * written directly through SharePrefs to imitate earlier runs, chosen cities and upgrades.
 */
package waco.citylife.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import waco.citylife.android.bean.ShopStartPicBean;
import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.LoadingActivity;
import waco.citylife.android.ui.activity.UseGuideActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.shops.MySearchListener;
import waco.citylife.android.ui.shops.QRWebStartActivity;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.shops.WebStartActivity;
import waco.citylife.android.util.SharePrefs;

@RunWith(CityLifeRunner.class)
@Config(shadows = StartTest.DeviceGeocoder.class)
public class StartTest {
	/** The app's own data folder on the device, where it copies its city database. */
	static final File DB_DIR = new File("/data/data/waco.citylife.android/databases");

	@Before
	public void setUp() throws Exception {
		Host.start();
		// a fresh install: the app's folder is there, its city database not yet
		new File(DB_DIR, "mycity.db").delete();
	}

	/** The first run shows the guide, a later run shows the start picture and goes straight on. */
	@Test
	public void startsThroughTheGuideThenStraightToTheMainScreen() throws Exception {
		Activity loading = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		// With no start picture stored yet, the logo background has no drawable.
		assertNull(((ImageView) loading.findViewById(R.id.home_logo_bg)).getDrawable());
		Activity guide = Host.next(loading);
		assertTrue(guide instanceof UseGuideActivity);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		assertEquals(View.VISIBLE, guide.findViewById(R.id.enter_text).getVisibility());
		Host.click(guide, R.id.enter_text);
		CityLifeActivity main = (CityLifeActivity) Host.next(guide);
		// The start copied the database into DB_DIR. Its 307 mycity rows are the same 307 that
		// follow the 18 leading rows of the city list in the next test.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DB_DIR + "/mycity.db", null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(307, DatabaseUtils.queryNumEntries(db, "mycity"));
		db.close();

		Activity shops = Host.tab(main, 0);
		ListView menu = (ListView) shops.findViewById(R.id.msg_list);
		// The menu fills asynchronously, so the test polls for a known row title; titles joins the
		// TypeIndexBean titles with '|'.
		Host.until(() -> titles(menu).contains("今夜热点"));
		// mTypeList is static, so it holds whatever the last load put there.
		assertEquals(937, IntroductionFragActivity.mTypeList.get(0).TypeCode);
		// No deviceAt call here, so there is no location fix, and the test expects the tab to show
		// 厦门.
		assertEquals("厦门", ((TextView) shops.findViewById(R.id.choise_city)).getText().toString());

		loading = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		// The second start finds the picture saved by the first, so the logo now has a drawable
		// and the guide is skipped.
		assertNotNull(((ImageView) loading.findViewById(R.id.home_logo_bg)).getDrawable());
		assertTrue(Host.next(loading) instanceof CityLifeActivity);
		// an upgrade: the version that ran last is older than the one installed
		SharePrefs.set(main, "check_cityLife_version", 0);
		assertTrue(Host.next(Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN))) instanceof UseGuideActivity);
	}

	/** A city chosen from the list is kept and reloads the shops tab; a later start offers the GPS city. */
	@Test
	public void choosesACityThenSwitchesToTheGpsCity() throws Exception {
		// This must come before the start so that the first location request already sees the fix.
		deviceAt(39.9087, 116.3975, "北京市");
		Activity shops = Host.tab(Host.startToMain(), 0);
		TextView city = (TextView) shops.findViewById(R.id.choise_city);
		// The geocoder names 北京市, but the tab shows it without 市, and only after the location
		// arrives.
		Host.until(() -> city.getText().toString().equals("北京"));

		Host.click(shops, R.id.choise_city);
		Activity choose = Host.next(shops);
		ListView list = (ListView) choose.findViewById(R.id.hot_city_list);
		// The 18 leading rows come before the 307 cities, so the search starts at row 18 and only
		// compares city rows.
		assertEquals(18 + 307, list.getCount());
		int row = 18;
		while (!list.getItemAtPosition(row).equals("泉州市"))
			row++;
		list.performItemClick(null, row, row);
		Host.until(() -> city.getText().toString().equals("泉州"));
		assertTrue(choose.isFinishing());
		// Choosing 泉州市 stores zone 350500. The type-index time key carries the same id as a
		// suffix, so a positive value shows the shops tab reloaded for that city.
		assertEquals(350500, SharePrefs.get(choose, "key_lastest_choose_city", 0));
		Host.until(() -> SharePrefs.get(choose, "key_shop_typeindex_time350500", 0L) > 0);

		// A new start keeps the stored city even though the fix still says 北京市, then offers the
		// GPS city in a dialog.
		TextView later = (TextView) Host.tab(Host.startToMain(), 0).findViewById(R.id.choise_city);
		assertEquals("泉州", later.getText().toString());
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("北京市"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.until(() -> later.getText().toString().equals("北京"));
		assertEquals(110100, SystemConst.CURRENT_ZONE_ID);
	}

	/** A yedushi link from outside, one in a web page of the app and a web link open the screens they name. */
	@Test
	public void opensLinksToTheScreensTheyName() throws Exception {
		CityLifeActivity main = Host.startToMain();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yedushi://ShopInfo/2"));
		// This first checks that the manifest routes yedushi links to QRWebStartActivity, then
		// launches that activity directly with the same intent.
		assertEquals(QRWebStartActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		assertOpensShop(Host.launch(QRWebStartActivity.class, link), 2);

		Activity shops = Host.tab(main, 0);
		ViewPager banner = (ViewPager) shops.findViewById(R.id.vp);
		// The banner fills asynchronously; the test expects its first page to open a web screen of
		// the app.
		Host.until(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		Activity web = Host.next(shops);
		WebView page = (WebView) web.findViewById(R.id.my_web);
		// Calling the WebViewClient by hand acts as the page following a link; the test expects a
		// yedushi URL to start ShopDetailActivity rather than load.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yedushi://ShopInfo/3");
		assertOpensShop(web, 3);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "yedushi://PointReward");
		// No login happens in this test, and PointReward starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

		// WebStartActivity takes the shop from a link whose host ends in =<ShopID>
		assertOpensShop(Host.launch(WebStartActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://shopid=4"))), 4);
	}

	/**
	 * Reads the next intent started from the activity. Robolectric removes each intent as it is
	 * read, so repeated calls on the same activity check successive launches in order.
	 */
	static void assertOpensShop(Activity from, int shopId) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(shopId, started.getIntExtra("SHOP_ID", 0));
	}

	/** A shop's QR code opens the shop only in the city the app is set to; another city's goes to the main screen. */
	@Test
	public void shopCodeOfAnotherCityGoesToTheMainScreen() throws Exception {
		// On a fresh install the app's zone accepts 350200, as the second link shows, so 110100
		// counts as another city.
		Activity qr = Host.launch(QRWebStartActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("yedushi://QRCode/ZoneId/110100/ShopId/1/")));
		assertEquals(CityLifeActivity.class.getName(), shadowOf(qr).getNextStartedActivity().getComponent().getClassName());
		// The redirect is accompanied by exactly one toast since the test began.
		assertEquals(1, ShadowToast.shownToastCount());
		assertOpensShop(Host.launch(QRWebStartActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("yedushi://QRCode/ZoneId/350200/ShopId/1/"))), 1);
	}

	/** A start picture past its end date is not shown; the app fetches the city's current one. */
	@Test
	public void startPicturePastItsDateIsFetchedAgain() throws Exception {
		// This is seconds plus 8 hours. The stored dates and the final check all use this same
		// now, so eDate = now - 86400 is one day past and sDate is 30 days past.
		long now = System.currentTimeMillis() / 1000 + 8 * 3600;
		Context app = RuntimeEnvironment.getApplication();
		SharePrefs.set(app, "ket_start_pic_info", "{\"imgurl\":\"http://api.example/files/old.png\",\"sDate\":" + (now - 30 * 86400)
				+ ",\"eDate\":" + (now - 86400) + ",\"ZoneID\":350200}");
		// A real PNG file is in place, so only the expired date can keep it from being shown.
		File old = new File(SystemConst.START_IMAGE_PATH);
		old.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(old)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity loading = Host.launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		assertNull(((ImageView) loading.findViewById(R.id.home_logo_bg)).getDrawable());
		// The test passes once a fetched picture info with an end date after now replaces the
		// stored one.
		Host.until(() -> ShopStartPicBean.getfromSting(SharePrefs.get(app, "ket_start_pic_info", "")).eDate > now);
	}

	/** The device's location fix, and the city its geocoder names for it. */
	static void deviceAt(double lat, double lng, String city) {
		// The fix is stamped with the current time, so it counts as a recent last known location.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The LocationClient stub reads this last known GPS fix and asks Geocoder for its city,
		// which DeviceGeocoder answers.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		DeviceGeocoder.city = city;
	}

	/** The device's geocoder service: names the city set by deviceAt. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Static, so every Geocoder shares it; it stays null until deviceAt runs and is reset by
		 * tearDown.
		 */
		static String city;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Always exactly one address, whatever lat, lng and max are; when city is null its
			// locality is null.
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Collections.singletonList(a);
		}
	}

	@After
	public void tearDown() {
		// Clears the city so a later test's geocoder names none unless that test calls deviceAt.
		DeviceGeocoder.city = null;
	}

	/** The titles of the shops tab's menu rows. */
	static String titles(ListView list) {
		StringBuilder b = new StringBuilder();
		// Rows that are not TypeIndexBean are skipped. For example, rows titled A and B give
		// "A|B|", so contains matches a whole or partial title.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof TypeIndexBean)
				b.append(((TypeIndexBean) list.getAdapter().getItem(i)).ItemTitle).append('|');
		return b.toString();
	}
}
