/*
 * Shows one shop's detail screen: a header with the shop name and check-in button, an
 * auto-rotating album pager, a three-tab fragment pager, an optional activity banner and an
 * optional QR-code gift dialog. Shop data comes as JSON in the launching Intent or, without it, is
 * fetched by id. Fetch callbacks post to mFetcherHandler, which applies results on the UI thread;
 * initdata(false) is the point that builds views and tabs and starts the album, gift and activity
 * requests. A long-press check-in needs a login, no record of this shop in today's "SignDate"
 * preferences, and a fix within 1000 m of the shop. Lifecycle callbacks pause and resume the album
 * timer, the image fetchers and the location listeners.
 */
package waco.citylife.android.ui.shops;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.ShopIndentBean;
import waco.citylife.android.bean.ShopPicBean;
import waco.citylife.android.bean.ShopQRCodeGiftsBean;
import waco.citylife.android.bean.ShopType;
import waco.citylife.android.bean.SubmitQRCodeGiftsFetch;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.CheckInShopFetch;
import waco.citylife.android.fetch.GetShopDataByIDFetch;
import waco.citylife.android.fetch.PhotoFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.LoadingActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.ui.weibotrends.DynamicPublishActivity;
import waco.citylife.android.util.BDLbsUtil;
import waco.citylife.android.util.BitmapCompUtil;
import waco.citylife.android.util.LocationUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.PhotoTakerHelp;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 商户详情页面
 * 
 */
public class ShopDetailActivity extends BaseActivity implements
		BDLocationListener {
	private final String TAG = "ShopDetailActivity";

	// 标题头部部件
	private Button mback, msign;
	private ImageView mGallery;
	private TextView mshopname;
	private ShopBean mshopBean;
	// 标记好从下个页面传入的shopid
	static int shopid = 0;
	int spacing = 10;// 设置ViewPager之间的间距，为了进行设置
	/**
	 * Screen width in pixels, read from the default display in initdata.
	 */
	private int diswidth;// 获取屏幕的宽度
	private ViewPager viewPager;
	/**
	 * Loads gift pictures for the QR gift dialog through the "gifts" cache.
	 */
	private ImageFetcher mGiftImageFetcher;
	/**
	 * Loads album photos into the top pager through the "big_image" cache.
	 */
	private ImageFetcher mImageFetcher;
	private List<Bitmap> imageResId = new ArrayList<Bitmap>();
	/**
	 * One ImageView per techlist entry, in the same order; ShopPhotoPagerAdapter hands these exact
	 * views to the photo pager.
	 */
	private List<ImageView> imageViews;

	/**
	 * Used only when the Intent has no ShopData; mFetcherHandler reads its list on message 0 and
	 * accepts it only when it holds exactly one shop.
	 */
	GetShopDataByIDFetch mShopInfoFetch = new GetShopDataByIDFetch();

	// 标签tab相关视图
	private ViewPager mPager;
	private ShopViewPageAdapter mPagerAdapter;
	/**
	 * Fragments backing mPager, in the same order as the tab views in mwidgets, so a tab index is
	 * also a page index.
	 */
	private ArrayList<Fragment> frags = new ArrayList<Fragment>();
	/**
	 * Tab header views in page order: 0 home, 1 Ta来过, 2 dynamic. Both the tab click listener and
	 * the page change listener index into it by page position.
	 */
	private View[] mwidgets;
	private View t1, t2, t3;
	private Fragment mTafrag, mDynamicfrag, mindexfrag;

	int index = 0;
	/**
	 * Reused by initwidget for whichever tab view is being labelled.
	 */
	private TextView tabstv;
	// 3个页面的加载标志 主页-0 Ta来过-1 商户动态-2
	int[] pageLoadFlag = { 1, 1, 0 };

	// 动态发布相关
	private RelativeLayout senddynamicrl;
	/**
	 * Publish button inside senddynamicrl, which is visible only while page 2 is selected.
	 */
	private ImageView msendnamic;
	/**
	 * Picture helper shared by the publish button and a short click on the check-in button.
	 */
	private TakePictureUtil takepic;
	private int mImageThumbSize;
	/**
	 * Current user id from the key_user_uid preference, refreshed by isSign and sharedPreferSign
	 * before each comparison with the stored check-in user.
	 */
	private int mUserID;
	/**
	 * True while this user has no stored check-in at this shop today; gates both check-in paths
	 * and is recomputed in initdata and onResume.
	 */
	private boolean iscanclick = true;
	/**
	 * Toast text for a refused long-press check-in; isCanSignUp replaces it with the specific
	 * reason when the fix is missing or too far away.
	 */
	String CheckInErrorInfo = "定位失败，请重新定位";

	private RelativeLayout indentView;
	private TextView indentTitleTv;
	/**
	 * First entry of ShopActivityList, shown as the banner when mFetcherHandler gets
	 * ACTION_SHOW_INDENT_VIEW.
	 */
	ShopIndentBean mShopIndentBean;

	/**
	 * Album photos for this shop, filled by fetchShopsPhotoAblums and read by the photo adapter,
	 * the timer task and the page listener.
	 */
	private List<ShopPicBean> techlist = new ArrayList<ShopPicBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_main);
		LogUtil.i(TAG, " oncreate 是否每次都启动！");

		takepic = new TakePictureUtil(this, false, "发布商户动态，需要先附图，只在该商户位置才能附带位置信息并在该商户动态内显示！",
				false);
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.timer_gallery_item_hight);
		// Each fetcher gets its own named cache ("big_image" for album photos, "gifts" for gift
		// pictures) with the same 0.25 memory-cache share.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, "big_image");
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);

		int mImageThumbSize2 = getResources().getDimensionPixelSize(
				R.dimen.image_trends_size);
		ImageCache.ImageCacheParams cacheParams2 = new ImageCache.ImageCacheParams(
				this, "gifts");
		cacheParams2.setMemCacheSizePercent(this, 0.25f);
		mGiftImageFetcher = new ImageFetcher(this, mImageThumbSize2);

		// A 1x1 bitmap starts with every pixel zero, so both fetchers show a transparent
		// placeholder while images load.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mGiftImageFetcher.setLoadingImage(bitmap);
		mGiftImageFetcher.addImageCache(getSupportFragmentManager(),
				cacheParams2);

		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		mGallery = (ImageView) findViewById(R.id.photo_album);
		mback = (Button) this.findViewById(R.id.shop_detail_back);
		mback.setOnClickListener(titleclick);

		indentView = (RelativeLayout) findViewById(R.id.shop_indent_rly);
		indentTitleTv = (TextView) findViewById(R.id.shop_indent_title);
		viewPager = (ViewPager) findViewById(R.id.photo_pager);

		// Defaults to 1 when the extra is missing. Stored in the static shopid so getshopid and
		// the nested listeners can read it.
		shopid = this.getIntent().getIntExtra("SHOP_ID", 1);
		// This activity is both the context and the BDLocationListener, so Baidu fixes arrive in
		// onReceiveLocation.
		mBDLbsUtil = new BDLbsUtil(this, this);

		// Raw QR gift JSON; it is parsed only in initdata(false), after the fresh shop data is in
		// place.
		qcCodeInfo = getIntent().getStringExtra("QRInfo");
		String mShopData = getIntent().getStringExtra("ShopData");
		String mShopCacheData = getIntent().getStringExtra("ShopCacheData");
		// Cached data only paints the name, the launcher image and the check-in button, because
		// initdata(true) skips the views and requests. The fresh-data check below still runs
		// afterwards and, if ShopData is absent, fetches the shop by id.
		if (!StringUtil.isEmpty(mShopCacheData)) {
			mshopBean = ShopBean.get(mShopCacheData);
			int resID = setShopTypeLauncherImage(mshopBean.ShopType);
			if (resID != 0)
				mGallery.setImageResource(resID);
			initdata(true);
		}
		// Fresh ShopData avoids the network fetch; without it getShopListByID fetches the shop and
		// initdata(false) runs later from mFetcherHandler.
		if (!StringUtil.isEmpty(mShopData)) {
			mshopBean = ShopBean.get(mShopData);
			int resID = setShopTypeLauncherImage(mshopBean.ShopType);
			if (resID != 0)
				mGallery.setImageResource(resID);
			LogUtil.e("ShopDetailActivity", "mshopBean.ShopType: "
					+ mshopBean.ShopType);
			initdata(false);

		} else {
			getShopListByID(shopid);
		}

	}

	/**
	 * Shows the waiting view and requests the shop by id. The callback forwards only a successful
	 * result (what 0) to mFetcherHandler, which reads the data from mShopInfoFetch itself.
	 */
	private void getShopListByID(int shopId) {
		WaitingView.show(mContext);
		String shopIdList = String.valueOf(shopId);
		mShopInfoFetch.setParams(shopIdList);
		mShopInfoFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mFetcherHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Maps a ShopType constant to its header drawable and returns 0 for any other type, which both
	 * callers treat as leaving the current image in place.
	 */
	private int setShopTypeLauncherImage(int shopType) {
		int resourceId = 0;
		if (shopType == ShopType.TYPE_BAR) {// 酒吧
			resourceId = R.drawable.bar_launcher;
		}
		if (shopType == ShopType.TYPE_KTV) {// KTV
			resourceId = R.drawable.ktv_launcher;
		}
		if (shopType == ShopType.TYPE_SAUNA) {// 桑拿
			resourceId = R.drawable.sana_launcher;
		}
		if (shopType == ShopType.TYPE_MUSIC) {// 音乐教室
			resourceId = R.drawable.movie_launcher;
		}
		if (shopType == ShopType.TYPE_EAT) {// 宵夜
			resourceId = R.drawable.eat_launcher;
		}
		return resourceId;
	}

	/**
	 * Builds one cropped ImageView per album photo and binds them to the photo pager. With at
	 * least two photos it starts the rotation timer: the first switch after 2 s, then one every 5
	 * s. mFetcherHandler calls it only when techlist is non-empty.
	 */
	private void initShopPhoto() {
		imageViews = new ArrayList<ImageView>();
		imageViews.clear();
		if (techlist.size() > 0) {
			for (int i = 0; i < techlist.size(); i++) {
				ShopPicBean adListBean = techlist.get(i);
				ImageView imageView = new ImageView(this);
				// A click on any photo opens the whole album for this shop, not the tapped
				// picture.
				imageView.setOnClickListener(new PhotoClickListener());
				mImageFetcher.loadImage(adListBean.BigPicUrl, imageView, 0);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
			}
		}
		viewPager.setAdapter(new ShopPhotoPagerAdapter());
		viewPager.setOnPageChangeListener(new ShopPhotoPageChangeListener());
		// A single photo needs no rotation, so no timer is created; onResume reschedules only when
		// a timer exists.
		if (techlist.size() > 1) {
			timer = new Timer();
			timer.schedule(task, 2000, 5000);
		}
	}

	public class ShopPhotoHolder {
		public ImageView image;
	}

	/**
	 * Copies manual swipes into currentShowPhotoIndex, so the next timer tick continues from the
	 * page the user chose.
	 */
	private class ShopPhotoPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position) {
			currentShowPhotoIndex = position;
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}

	/**
	 * Pages are the prebuilt views in imageViews. instantiateItem adds the view for a position and
	 * returns it as the key, isViewFromObject matches that key by identity, and destroyItem
	 * removes the view again.
	 */
	private class ShopPhotoPagerAdapter extends PagerAdapter {
		public ShopPhotoPagerAdapter() {
		}

		@Override
		public int getCount() {
			// Matches the size of imageViews because initShopPhoto builds one view per techlist
			// entry.
			return techlist.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(imageViews.get(arg1));
			return imageViews.get(arg1);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved; the pages are rebuilt from techlist.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

	}

	// 获取ImageFetcher对象
	public ImageFetcher getImageFetcher() {
		// Returns the album fetcher ("big_image"), not the gift fetcher.
		return mImageFetcher;
	}

	/**
	 * 初始化相关视图
	 */
	private void initview() {

		/**
		 * 设置标签相关
		 */
		t1 = this.findViewById(R.id.shop_detail_tab1);
		t2 = this.findViewById(R.id.shop_detail_tab2);
		t3 = this.findViewById(R.id.shop_detail_tab3);
		// The order here must match the fragment order in frags, because both tab listeners use
		// the same index for the view and the page.
		mwidgets = new View[] { t1, t2, t3 };

		mPager = (ViewPager) this.findViewById(R.id.shop_detail_viewpage);
		senddynamicrl = (RelativeLayout) findViewById(R.id.shopdetail_send_dyrl);
		msendnamic = (ImageView) findViewById(R.id.shopdetail_send_dynamic);
		msendnamic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 显示拍照
				takepic.take();
			}
		});

		// The index and dynamic fragments receive mshopBean.toString(), while the Ta fragment
		// needs only the shop id.
		FragmentManager fm = getSupportFragmentManager();
		mindexfrag = ShopDetialIndexFragment.newinstance(mshopBean.toString());
		mTafrag = ShopDetailTaFragment.newinstance(shopid);
		mDynamicfrag = ShopDetailDynamicFrament.newinstance(
				getSupportFragmentManager(), mshopBean.toString(), true);
		frags.add(mindexfrag);
		frags.add(mTafrag);
		frags.add(mDynamicfrag);
		mPagerAdapter = new ShopViewPageAdapter(fm, frags);

		mPager.setOnPageChangeListener(new MypageOnclick());
		mPager.setAdapter(mPagerAdapter);
		// Page 1 is selected first; inittab then clicks tab t2 so the tab styling matches that
		// page.
		mPager.setCurrentItem(1);
		// A limit of 3 with only three pages keeps every fragment alive once it has been created.
		mPager.setOffscreenPageLimit(3);

		inittab();
	}

	/**
	 * 初始化商户页面数据
	 * 
	 * @param isCacheData
	 */
	private void initdata(boolean isCacheData) {
		// Runs for both cached and fresh data; a second call finds the same views again and resets
		// the button text.
		mshopname = (TextView) this.findViewById(R.id.shop_detail_shopname);
		msign = (Button) this.findViewById(R.id.shop_detail_sigin);
		msign.setText("签到");

		mshopname.setText(mshopBean.ShopName);
		Display display = getWindowManager().getDefaultDisplay();
		diswidth = display.getWidth();
		// Half the screen width; for example, a 720 px screen gives a spacing of 360.
		spacing = diswidth / 2;

		// 判断是否签到过
		iscanclick = !isSign();

		// 设置签到按钮的点击事件
		if (msign != null) {
			// A button already used today is dimmed to alpha 50 out of 255 and made unclickable.
			if (!iscanclick) {
				msign.getBackground().setAlpha(50);
				msign.setClickable(false);
			} else {
				msign.setClickable(true);
			}
		}
		// Listeners are attached only here; onResume toggles clickability later but never adds
		// them.
		if (iscanclick) {
			msign.setOnClickListener(titleclick);
			// A long press is the direct check-in path. It needs a login and the distance check in
			// isCanSignUp, and it skips the picture step used by a short click.
			msign.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (UserSessionManager.isLogin()) {
						if (isCanSignUp()) {
							if (iscanclick) {// 没有签到过才能签到，否则不能签到
								CheckInRequest();
							}
						} else {
							Toast.makeText(mContext, CheckInErrorInfo, 0)
									.show();
						}
					} else {
						Toast.makeText(mContext, "请先登录用户后再签到!", 0).show();
						// Returning false leaves the long press unconsumed, so on release the
						// click listener titleclick also runs and opens LoginActivity.
						return false;
					}
					return true;
				}
			});
		}

		// Cached data stops here; the views, tabs, album, gift check and activity banner all need
		// fresh data.
		if (!isCacheData) {
			try {
				initview();
				fetchShopsPhotoAblums();
				// A gift the user can claim (IfYouCanGet "Y") first needs a position from
				// reloadGpsTask; any other value shows the dialog at once with that flag passed
				// through.
				if (!StringUtil.isEmpty(qcCodeInfo)) {
					// 需要判断是否可以领取礼物
					mQrBean = ShopQRCodeGiftsBean.getBean(qcCodeInfo);
					if (mQrBean != null) {
						if (mQrBean.IfYouCanGet.equals("Y")) {
							reloadGpsTask();
						} else {
							showQRGifts();
						}
					}
				}

				// 加载商户活动
				SearchShopdIndent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载商户的普通活动
	 */
	private void SearchShopdIndent() {
		// Only the first element of ShopActivityList is kept, and an empty list leaves the banner
		// hidden. The banner update is posted through mFetcherHandler rather than done inside
		// parse.
		ShopIndentFetch mShopIndentFetcher = new ShopIndentFetch() {
			@Override
			protected void parse(JSONObject object) throws Exception {
				JSONArray tempArray = object.getJSONArray("ShopActivityList");
				int size = tempArray.length();
				if (size > 0) {
					JSONObject temp = tempArray.getJSONObject(0);
					mShopIndentBean = ShopIndentBean.getBean(temp);
					mFetcherHandler.sendEmptyMessage(ACTION_SHOW_INDENT_VIEW);
				}
			}
		};
		mShopIndentFetcher.setParams(shopid);
		mShopIndentFetcher.requestSync();
	}

	/**
	 * Returns false without touching CheckInErrorInfo when the current zone is not the GPS zone.
	 * In zone 350200 it uses the Baidu fix in IntroductionFragActivity.mLocation; in other zones
	 * it uses the android.location fix in LoadingActivity.mLocation. A missing fix, or a distance
	 * over 1000 m, sets the matching message. The (long) cast drops fractions, so gps2m's 1000.0
	 * for 1000.7 m still passes.
	 */
	private boolean isCanSignUp() {
		boolean flag = false;
		if (SystemConst.CURRENT_ZONE_ID == SystemConst.GPS_ZONE_ID) {
			// -------百度定位--------
			if (SystemConst.CURRENT_ZONE_ID == 350200) {
				if (IntroductionFragActivity.mLocation == null) {
					CheckInErrorInfo = "定位失败，无法签到。";
					return flag;
				}
				long distance = (long) gps2m(mshopBean.Lat, mshopBean.Lng,
						IntroductionFragActivity.mLocation.lat,
						IntroductionFragActivity.mLocation.lng);
				LogUtil.v(TAG, "Baidu Location.distance: " + distance);
				if (distance <= 1000) {
					flag = true;
				} else {
					CheckInErrorInfo = "距离大于1000m，无法签到。";
				}
			} else {
				if (LoadingActivity.mLocation == null) {
					CheckInErrorInfo = "定位失败，无法签到。";
					return flag;
				}
				long distance = (long) gps2m(mshopBean.Lat, mshopBean.Lng,
						LoadingActivity.mLocation.getLatitude(),
						LoadingActivity.mLocation.getLongitude());
				LogUtil.v(TAG, "Google Location.distance: " + distance);
				if (distance <= 1000) {
					flag = true;
				} else {
					CheckInErrorInfo = "距离大于1000m，无法签到。";
				}
			}
		}

		return flag;
	}

	/**
	 * 判断是否可以领取礼物
	 * 
	 * @return
	 */
	private boolean isCanGetQrcodeGift() {
		boolean flag = false;
		if (this.mLocation == null) {
			return flag;
		}
		long distance = (long) gps2m(mshopBean.Lat, mshopBean.Lng,
				this.mLocation.lat, this.mLocation.lng);
		LogUtil.v(TAG, "Baidu Location.distance: " + distance);
		if (distance <= 1000) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 该函数可以计算地球上任意两点间的距离
	 */
	private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000;
		return s;
	}

	/**
	 * WGS-84 equatorial radius in metres.
	 */
	private final double EARTH_RADIUS = 6378137.0;

	/**
	 * Labels the three tabs and wires each one to its page index through TabsOnclick.
	 */
	private void inittab() {

		initwidget(t1, "主页");
		initwidget(t2, "Ta来过");
		initwidget(t3, "动态");
		t1.setOnClickListener(new TabsOnclick(0));
		t2.setOnClickListener(new TabsOnclick(1));
		t3.setOnClickListener(new TabsOnclick(2));
		// 触发页面加载
		t2.performClick();

	}

	/**
	 * Only TextView tabs get a label; views of any other type are left unchanged.
	 */
	private void initwidget(View layout, String s) {

		if (layout instanceof TextView) {
			tabstv = (TextView) layout;
			tabstv.setText(s);
		}

	}

	// 每5秒切换一次
	MyTimerTask task = new MyTimerTask();
	/**
	 * Next page the timer will show; the wrap in MyTimerTask keeps it within 0 to techlist.size()
	 * - 1.
	 */
	int currentShowPhotoIndex = 0;// 当前要显示的广告的位置
	/**
	 * Created by initShopPhoto only when there are at least two photos, and cancelled for good in
	 * onDestroy.
	 */
	Timer timer;

	/**
	 * Runs on the Timer thread and switches to the UI thread, because the ViewPager may be changed
	 * only there. Each tick shows currentShowPhotoIndex, then advances it and wraps: with 3 photos
	 * the pages go 0, 1, 2, 0. A cancelled TimerTask cannot be scheduled again, which is why
	 * onResume creates a new one.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() { public void run() {
			// 进行切换广告
			int size = techlist.size();
			viewPager.setCurrentItem(currentShowPhotoIndex);
			currentShowPhotoIndex++;
			if (currentShowPhotoIndex >= size) {
				currentShowPhotoIndex = 0;
			}
			}});
		}

	}

	/**
	 * 标签页面切换事件
	 * 
	 */
	public class MypageOnclick implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// 据此设置该tabs的样式
			for (int i = 0; i < mwidgets.length; i++) {
				if (i == index) {
					mwidgets[i].setSelected(true);
					if (i == 2) {
						senddynamicrl.setVisibility(View.VISIBLE);
					} else {
						senddynamicrl.setVisibility(View.GONE);
					}
				} else {
					mwidgets[i].setSelected(false);
				}
				if (mwidgets[i].isSelected()) {
					((TextView) mwidgets[i]).setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					((TextView) mwidgets[i]).setTextColor(getResources()
							.getColor(R.color.text_color));
				}
			}
			// Marks a page as visited the first time it is selected.
			if (pageLoadFlag[index] == 0) {
				pageLoadFlag[index] = 1;
			}

		}

	}

	/**
	 * 判断今天是否签到过
	 */
	public boolean isSign() {
		// The pattern has no time fields, so every check-in on the same calendar day in the
		// default time zone gives the same key.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		// 获取当前日期
		Date curDate = new Date(System.currentTimeMillis());
		String currentDate = formatter.format(curDate);
		SharedPreferences sharedPreferences = getSharedPreferences("SignDate",
				0);
		String signDate = sharedPreferences.getString("signDate", "");
		int userId = sharedPreferences.getInt("UserID", 0);
		String shopIds = sharedPreferences.getString("shopIds", "");
		mUserID = SharePrefs.get(SystemConst.appContext,
				"key_user_uid", 0);
		LogUtil.i(TAG, "currentDate = " + currentDate
				+ " signDate= " + signDate + "  单前用户= " + mUserID + " 签到用户="
				+ userId + " shopIds =" + shopIds + "shopid" + shopid);

		// A different stored user clears the shop list at once; the stored date and user stay as
		// they are until the next successful check-in.
		if (userId != mUserID) {
			shopIds = "";
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("shopIds", "");
			editor.commit();
		}

		if (currentDate.equals(signDate) && userId == mUserID
				&& ("," + shopIds + ",").contains("," + shopid + ","))
			return true;
		else
			return false;
	}

	/**
	 * 签到Request
	 */
	protected void CheckInRequest() {
		LogUtil.e(TAG, "Lat: " + mshopBean.Lat + "  mshopBean.Lng: "
				+ mshopBean.Lng);
		final CheckInShopFetch checkInFetch = new CheckInShopFetch();
		checkInFetch.setParams(shopid, 1);
		checkInFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LogUtil.i(TAG, "签到返回msg.what" + msg.what);
				if (msg.what == 2) {
					LogUtil.i(TAG, "签到成功");
					sharedPreferSign(currentDate());
					iscanclick = false;
					msign.getBackground().setAlpha(50);
					msign.setClickable(false);
					Toast.makeText(mContext, checkInFetch.getErrorDes(), 0)
							.show();
				} else {
					LogUtil.i(TAG, "签到不成功");
					Toast.makeText(mContext, checkInFetch.getErrorDes(), 0)
							.show();
				}
				// 刷新界面
				if (checkInFetch.getCode() == 2) {
					refelsh();
				}
			}
		});
	}

	/**
	 * Uses the same pattern as isSign, so a signDate stored today compares equal to it.
	 */
	public String currentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
		// 获取当前日期
		Date curDate = new Date(System.currentTimeMillis());
		String currentDate = formatter.format(curDate);
		return currentDate;
	}

	/**
	 * Records a successful check-in under the "SignDate" preferences that isSign reads.
	 */
	public void sharedPreferSign(String date) {
		mUserID = SharePrefs.get(SystemConst.appContext,
				"key_user_uid", 0);
		SharedPreferences sharedPreferences = getSharedPreferences("SignDate",
				0);
		String shopIds = sharedPreferences.getString("shopIds", "");
		int signUserId = sharedPreferences.getInt("UserID", 0);
		// After a user switch or on a new day the list restarts with this shop; otherwise the id is
		// appended to today's ids. The date and user are overwritten on every successful check-in.
		if (signUserId != mUserID
				|| !date.equals(sharedPreferences.getString("signDate", ""))) {// 切换用户后
			shopIds = shopid + "";
		} else {
			// For example, "5" becomes "5,8" when shop 8 is checked in later the same day by the
			// same user.
			shopIds = shopIds + "," + shopid;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("signDate", date);
		editor.putInt("UserID", mUserID);
		editor.putString("shopIds", shopIds);
		// commit writes synchronously, so an isSign call in a later onResume sees the new record.
		editor.commit();
		// 测试存取结果
		LogUtil.i("sss", "mUserID = " + mUserID + " signDate = " + date
				+ " shopIds =" + shopIds);
	}

	/**
	 * 标题栏点击事件
	 */
	public View.OnClickListener titleclick = new View.OnClickListener() {
		// Back finishes the screen. A short click on check-in only opens the picture helper, and
		// the long press does the actual check-in; without a login the click opens LoginActivity
		// instead.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shop_detail_back:
				finish();
				break;
			case R.id.shop_detail_sigin:// 需要判断是否已经签到了
				if (UserSessionManager.isLogin()) {
					if (iscanclick) {// 没有签到过才能签到，否则不能签到
						takepic.take();
					}
				} else {// 请先登录用户
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
		}
	};
	final int CHECK_IN_SHOP_ACTION = 1;

	/**
	 * Static accessor for the shop id set by the most recent onCreate; PhotoClickListener uses it.
	 */
	static int getshopid() {
		return shopid;
	}

	/**
	 * On what 0, appends the fetched photos to techlist (without replacing what is there) and
	 * posts message 23, which builds the photo pager; other result codes are ignored.
	 */
	private void fetchShopsPhotoAblums() {
		final PhotoFetch photo = new PhotoFetch();
		photo.addParams(shopid, 1);
		photo.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					techlist.addAll(photo.getShopPicList());
					Message msg2Handler = new Message();
					msg2Handler.what = 23;
					mFetcherHandler.sendMessage(msg2Handler);
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.v("TrendFragment", "商户详情获取到的resultcode " + resultCode);
		String patha = "";
		Bitmap bitmap = null;
		// Result code 1011 calls getShopTopPopularityPerson on the dynamic fragment, whether or
		// not the Intent carries image data.
		if (resultCode == 1011) {
			((ShopDetailDynamicFrament) mDynamicfrag)
					.getShopTopPopularityPerson();
		}
		if (data == null) {
			LogUtil.v("TrendFragment", "is not data");
		} else {
			if (data != null) {// 进行启动发送动态页面
				// Any failure in this block, such as a null cursor, is swallowed, and the publish
				// screen is not launched.
				try {
					boolean hasBitmapData = true;
					// Request 3021 carries a content Uri, which is resolved to a file path through
					// the MediaStore DATA column. Any other request is read as bitmap data by
					// PhotoTakerHelp.
					if (requestCode == 3021) {
						// 需要转换路径
						Uri originalUri = data.getData();
						getContentResolver();
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						patha = path;
						hasBitmapData = false;
						LogUtil.v("", "PATH: " + path);
					} else {
						bitmap = PhotoTakerHelp.getBitmapFromBundler(mContext,
								data);
					}

					// These result codes skip the publish screen. For any other code, the publish
					// screen gets either the compressed bitmap or the file path, plus the shop's
					// id, name and coordinates.
					if (resultCode != 12288 && resultCode != 16384
							&& resultCode != 8192 && resultCode != 512
							&& resultCode != 1281) {
						// 需要进行压缩 压缩后进行启动页面
						Intent intent = new Intent(mContext,
								DynamicPublishActivity.class);

						if (hasBitmapData) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("bitmap",
									BitmapCompUtil.compressImage(bitmap));
							intent.putExtra("bundle", bundle);
						} else {
							intent.putExtra("path", patha);
						}
						intent.putExtra("hasBitmapData", hasBitmapData);// 是否含有bitmap数据
						intent.putExtra("ShopID", String.valueOf(mshopBean.ShopID));
						intent.putExtra("ShopName", mshopBean.ShopName);
						intent.putExtra("isComeFromShop", true);
						intent.putExtra("SaveShopPic", 0);
						intent.putExtra("LAT", mshopBean.Lat);
						intent.putExtra("LNG", mshopBean.Lng);
						startActivityForResult(intent, 200);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputed from preferences, so the button reflects any check-in stored since the screen
		// was last shown.
		iscanclick = !isSign();
		if (msign != null) {
			if (!iscanclick) {
				msign.getBackground().setAlpha(50);
				msign.setClickable(false);
			} else {
				msign.setClickable(true);
			}
		}
		// Clears the early-exit flag set in onPause, so image loads run again.
		mImageFetcher.setExitTasksEarly(false);
		mGiftImageFetcher.setExitTasksEarly(false);
		try {
			// A cancelled TimerTask cannot be scheduled again, so a fresh one replaces it; without
			// a timer (fewer than two photos) nothing is scheduled.
			if (timer != null) {
				if (task != null) {
					task.cancel();
				}
				task = new MyTimerTask();
				timer.schedule(task, 2000, 5000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the screen is hidden, image work stops early and both caches are flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mGiftImageFetcher.setExitTasksEarly(true);
		mGiftImageFetcher.flushCache();
		try {
			if ((timer != null) && (task != null)) {
				// Only the task is cancelled; the Timer thread stays so onResume can reuse it.
				task.cancel();
			}
			mBDLbsUtil.stop(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Stops the Android location updates tied to locationListener; locationManager stays
			// null if getAndroidGps never ran.
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		System.gc();
		super.onDestroy();
		// Timer.cancel ends the timer thread for good, so no tick can reach the ViewPager after
		// the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		mBDLbsUtil.stop(this);
		mImageFetcher.closeCache();
		mGiftImageFetcher.closeCache();
	}

	/**
	 * Buttons in the QR gift dialog: get_btn sends action 0 and get_check_btn sends action 1, both
	 * for the gift id in mQrBean.
	 */
	protected View.OnClickListener giftClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.get_btn:
				getQRcodeGift(0, mQrBean.ID);
				break;
			case R.id.get_check_btn:
				getQRcodeGift(1, mQrBean.ID);
				break;
			}

		}
	};

	/**
	 * Builds a new dialog only if none exists or the previous one is no longer showing, so at most
	 * one is shown at a time; it does nothing while mQrBean is null.
	 */
	private void showQRGifts() {
		if (mQrBean != null) {
			if (mQRDialog == null) {
				mQRDialog = MMAlert.showQRCodeGiftAlert(mContext,
						mshopBean.ShopName, mQrBean.GiftName, "人气+"
								+ mQrBean.PopularityNum, mGiftImageFetcher,
						mQrBean.GiftUrl, mQrBean.IfYouCanGet, giftClick);
			} else {
				if (!mQRDialog.isShowing()) {
					mQRDialog = MMAlert.showQRCodeGiftAlert(mContext,
							mshopBean.ShopName, mQrBean.GiftName, "人气+"
									+ mQrBean.PopularityNum, mGiftImageFetcher,
							mQrBean.GiftUrl, mQrBean.IfYouCanGet, giftClick);
				}
			}
		}
	}

	Dialog mQRDialog;
	ShopQRCodeGiftsBean mQrBean;

	/**
	 * 领取商家优惠码礼物
	 * 
	 * @param Action
	 *            ：
	 *            为0则为领取礼物请求，为1则为确认请求
	 */
	private void getQRcodeGift(int Action, int ID) {
		// Submits the gift action with the device id and the location from
		// SystemConst.getLocation2Shop. Whatever the reply, the server message is toasted and the
		// dialog dismissed. If building the request throws, the dialog is dismissed without a
		// toast.
		try {
			final SubmitQRCodeGiftsFetch mgetFetch = new SubmitQRCodeGiftsFetch();
			LocationTempBean mLocal = SystemConst.getLocation2Shop();
			mgetFetch.setParams(ID, SystemConst.getAndroidDeviceID(mContext),
					Action, String.valueOf(mLocal.lat),
					String.valueOf(mLocal.lng));
			mgetFetch.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Toast.makeText(mContext, mgetFetch.getErrorDes(), 0)
								.show();
						if (mQRDialog != null)
							mQRDialog.dismiss();
					} else {
						Toast.makeText(mContext, mgetFetch.getErrorDes(), 0)
								.show();
					}
					if (mQRDialog != null)
						mQRDialog.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			if (mQRDialog != null)
				mQRDialog.dismiss();
		}

	}

	/**
	 * 签到成功-------刷新适配器
	 */
	private void refelsh() {
		LogUtil.v(TAG, "签到成功-------更新适配器");
		pageLoadFlag[2] = 1;
		mPagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 标签点击事件
	 * 
	 */
	public class TabsOnclick implements View.OnClickListener {

		/**
		 * Page index this tab selects, fixed when the listener is built.
		 */
		private int index = 0;

		public TabsOnclick(int num) {
			index = num;
		}

		@Override
		public void onClick(View v) {
			// 据此设置该tabs的样式
			for (int i = 0; i < mwidgets.length; i++) {
				if (index == i) {
					mwidgets[i].setSelected(true);
					if (i == 2) {
						senddynamicrl.setVisibility(View.VISIBLE);
					} else {
						senddynamicrl.setVisibility(View.GONE);
					}
				} else {
					mwidgets[i].setSelected(false);
				}

				if (mwidgets[i].isSelected()) {
					((TextView) mwidgets[i]).setTextColor(getResources()
							.getColor(R.color.white));
				} else {
					((TextView) mwidgets[i]).setTextColor(getResources()
							.getColor(R.color.text_color));
				}
			}
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * 导航中页面适配器
	 * 
	 */
	public class ShopViewPageAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the activity's frags list itself rather than a copy, so the page count follows
		 * that list.
		 */
		private ArrayList<Fragment> mfrags;

		/**
		 * This constructor leaves mfrags null, so setFragments must be called before getItem or
		 * getCount.
		 */
		public ShopViewPageAdapter(FragmentManager fm) {
			super(fm);
		}

		public ShopViewPageAdapter(FragmentManager fm,
				ArrayList<Fragment> frags) {
			super(fm);
			mfrags = frags;
		}

		@Override
		public Fragment getItem(int arg0) {
			return mfrags.get(arg0);
		}

		@Override
		public int getCount() {
			return mfrags.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			return f;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged re-create all pages, which
			// refelsh depends on.
			return POSITION_NONE;
		}

		/**
		 * Removes the old fragments from the FragmentManager and applies the removal at once
		 * before swapping lists, so old fragments are not reused when the pages are
		 * re-instantiated.
		 */
		public void setFragments(ArrayList<Fragment> fragments) {

			if (mfrags != null) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.mfrags) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			mfrags = fragments;

			notifyDataSetChanged();

		}

	}

	/**
	 * Message codes for mFetcherHandler, distinct from 0 (shop info) and 23 (album loaded).
	 */
	final int ACTION_SHOW_QRGIFT_ALERT = 10002;
	final int ACTION_SHOW_INDENT_VIEW = 10003;
	/**
	 * Created on the main thread, so every fetch callback that posts here updates views on the UI
	 * thread.
	 */
	private Handler mFetcherHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Exactly one shop is required; zero or several results only log an error and
				// leave the screen without data.
				if (mShopInfoFetch.getList().size() == 1) {
					mshopBean = (ShopBean) mShopInfoFetch.getList().get(0);
					int resID = setShopTypeLauncherImage(mshopBean.ShopType);
					if (resID != 0)
						mGallery.setImageResource(resID);
					LogUtil.e("ShopDetailActivity", "mshopBean.ShopType: "
							+ mshopBean.ShopType);
					initdata(false);
				} else {
					LogUtil.e("ShopDetailActivity", "获取了多个的详细信息,或无法获取数据");
				}

			} else if (msg.what == 23) {// 商户相册加载完成
				// Both branches build the pager; an empty album leaves it unset.
				if (techlist.size() == 1) {
					LogUtil.e("ShopDetailActivity", "只有一张相册"
							+ techlist.get(0).BigPicUrl);
					initShopPhoto();
				} else if (techlist.size() > 1) {
					initShopPhoto();
				}
			} else if (msg.what == ACTION_SHOW_QRGIFT_ALERT) {
				showQRGifts();
			} else if (msg.what == ACTION_SHOW_INDENT_VIEW) {
				// The banner stays hidden until an activity has been parsed; a click opens its Url
				// in WebViewActivity.
				if (mShopIndentBean != null) {
					indentView.setVisibility(View.VISIBLE);
					indentTitleTv.setText(mShopIndentBean.Title);
					indentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									WebViewActivity.class);
							intent.putExtra("Title", "商户订单");
							intent.putExtra("mUrl", mShopIndentBean.Url);
							startActivity(intent);
						}
					});
				}
			}
		}
	};

	/**
	 * 点击查看大图
	 */
	private class PhotoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens ShopPhotoActivity with the static shop id, whichever photo was tapped.
			Intent intent = new Intent(mContext, ShopPhotoActivity.class);
			intent.putExtra("ID", ShopDetailActivity.getshopid());
			startActivity(intent);
		}

	}

	/**
	 * Gets a new fix only when LocationUtil says the stored one needs refreshing: zone 350200 uses
	 * the Baidu SDK and other zones use Android's LocationManager. Each of these paths posts
	 * ACTION_SHOW_QRGIFT_ALERT once it has a fix; without a refresh the alert is posted at once.
	 */
	private void reloadGpsTask() {
		if (LocationUtil.isNeedRegetLocation(mContext, SystemConst.CURRENT_ZONE_ID)) {
			if (SystemConst.CURRENT_ZONE_ID != 350200) {
				// 采用GPS定位
				getAndroidGps();
			} else {
				// 采用百度定位
				BaiduGps();
			}
		} else {
			mFetcherHandler.sendEmptyMessage(ACTION_SHOW_QRGIFT_ALERT);
		}
	}

	private void BaiduGps() {
		mBDLbsUtil.doRequest(this, this);
	}

	BDLbsUtil mBDLbsUtil;

	/**
	 * Latest fix taken by this screen from either source and read by isCanGetQrcodeGift;
	 * isCanSignUp uses other activities' fixes instead.
	 */
	public LocationTempBean mLocation;
	/**
	 * Raw QR gift JSON from the QRInfo extra; onCreate sets it to null when the extra is absent,
	 * and StringUtil.isEmpty guards it in initdata.
	 */
	String qcCodeInfo = "";

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			mLocation = LocationTempBean.locationToBean(location
					.getLatitude(), location.getLongitude(), 0);
			LogUtil.v(TAG, String.valueOf(location.getLatitude()) + ","
					+ String.valueOf(location.getLongitude()));
			// 保存定位
			LocationUtil.setSharePrefsLocation(mContext,
					location.getLatitude(), location.getLongitude(), 0);

			mBDLbsUtil.stop();
			mFetcherHandler.sendEmptyMessage(ACTION_SHOW_QRGIFT_ALERT);// 显示对话框
		}

	}

	@Override
	public void onReceivePoi(BDLocation arg0) {

	}

	/** Google Locate Start ------------ **/
	public void getAndroidGps() {
		// LocationUtil receives locationListener for later fixes; when it returns a non-null
		// location, that fix is used at once.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mGLocation = LocationUtil.ChooseGPSTyeToLocation(mContext,
				locationManager, locationListener, GPS_ALERT_INFO, mGLocation,
		// 快速定位
				1);
		if (mGLocation != null) {
			GLocationDORequest(mGLocation);
			LogUtil.e(TAG, "定位位置不为空:" + mGLocation.getLatitude()
					+ " longitude:" + mGLocation.getLongitude());
		}
	}

	private static final String GPS_ALERT_INFO = "建议打开GPS位置服务，以便测算商家距离";
	Location mGLocation = null;
	LocationManager locationManager;

	/**
	 * Forwards each non-null fix to GLocationDORequest, which then removes this listener, so later
	 * fixes are ignored.
	 */
	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			LogUtil.v(TAG, "loadingActivity onLocationChanged");
			// 将获取到的地址作为参数发请求
			if (location != null) {
				GLocationDORequest(location);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Stores the fix as mLocation with flag 1, requests the gift dialog and saves the position to
	 * preferences before unregistering locationListener. If both an immediate fix and a listener
	 * fix arrive, the isShowing check in showQRGifts prevents a second dialog while the first is
	 * open.
	 */
	private void GLocationDORequest(Location location) {
		mLocation = LocationTempBean.locationToBean(location, 1);
		String latitude = Double.toString(location.getLatitude());
		String longitude = Double.toString(location.getLongitude());
		LogUtil.e(TAG, "latitude:" + latitude + " longitude:" + longitude);
		// 显示二维码礼物弹窗
		mFetcherHandler.sendEmptyMessage(ACTION_SHOW_QRGIFT_ALERT);
		LocationUtil.setSharePrefsLocation(mContext, location.getLatitude(),
				location.getLongitude(), 1);
		try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Google Locate End---------- **/
}
