/*
 * Shows the gift hall screen: a top banner of advertised images that advances every five seconds,
 * and a five-tab ViewPager whose first page holds personal gifts and whose other four hold system
 * gift categories. onCreate sets up the image cache, reads UID and toUserName from the intent,
 * requests the banner list and builds the tabs, but the banner views are created only after the ad
 * request answers. Tab pages load their data the first time they are selected, tracked by
 * pageLoadFlag. onStart starts the banner timer and onPause stops it, while the image fetcher is
 * paused, flushed and closed along with the activity.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import waco.citylife.android.R;
import waco.citylife.android.bean.GitADListBean;
import waco.citylife.android.fetch.GitAdListFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;

public class GiftsListActivity extends BaseActivity
{
	LayoutInflater mInflater;

	String toUserName = "";

	private int UID;

	ViewPager mPager;

	LinearLayout mPersonalGiftLy;

	public GiftsListActivity()
	{
		// One flag per tab, where 1 means the page's data has already been requested; page 1
		// starts marked, matching setCurrentItem(1) in initViews, so onPageSelected never calls
		// ReSetAdapterData for it.
		pageLoadFlag = new int[5];
		pageLoadFlag[1] = 1;
	}

	/**
	 * The five tab views in page order; ViewControl indexes it with the pager position.
	 */
	View[] mwidgets;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_tabhost_page);
		initTitle("礼物大厅");
		mImageThumbSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_trends_size);
		cacheParams = new ImageCache.ImageCacheParams(mContext, "big_image");
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width in pixels, used to size the banner in intitopad.
		diswidth = display.getWidth();
		// UID falls back to 0 when the intent has none; both values are passed to every gift
		// fragment.
		UID = getIntent().getIntExtra("UID", 0);
		toUserName = getIntent().getStringExtra("toUserName");
		Button GetGoldBtn = (Button) findViewById(R.id.get_gold_coin);
		GetGoldBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(mContext, BuyGoldActivity.class));
			}
		});

		Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// initad only sends the request; the banner is built later in its handler, so until then
		// imageViews and mTopviewPager are unset.
		initad();
		initViews();

	}

	protected void onStart()
	{
		// A fresh executor is created on every start because onPause shuts the previous one down,
		// and a shut-down executor accepts no new tasks.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每五秒钟切换一次图片显示
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
		super.onStart();
	}

	private ScheduledExecutorService scheduledExecutorService;
	private List<GitADListBean> ad;

	private void initad()
	{
		final GitAdListFetch GitListFetch = new GitAdListFetch();
		GitListFetch.setParams(1, 50, "Gift_1");
		GitListFetch.request(new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (msg.what == 0)
				{
					// Only a what of 0 builds the banner; any other result leaves it unbuilt.
					ad = GitListFetch.getAdList();

					intitopad();
				}
			}
		});
	}

	// 图片轮播条
	private ArrayList<ImageView> imageViews;
	private ViewPager mTopviewPager;
	private int diswidth;

	private void intitopad()
	{
		imageViews = new ArrayList();
		View TOPAD = findViewById(R.id.top);
		LinearLayout.LayoutParams mparam = new LinearLayout.LayoutParams(
				diswidth, diswidth * 100 / 640);
		TOPAD.setLayoutParams(mparam);

		// With no ads a single built-in image is shown instead, which is why getCount reports 1
		// for an empty list.
		if (ad.size() > 0)
		{
			for (int i = 0; i < ad.size(); i++)
			{
				final GitADListBean adListBean = ad.get(i);

				ImageView imageView = new ImageView(this);
				// Each click opens WebViewActivity on that ad's Url and Title with Flag 4; the
				// final adListBean gives each view its own ad.
				imageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						Intent intent = new Intent(mContext,WebViewActivity.class);
						intent.putExtra("mUrl", adListBean.Url);
						intent.putExtra("Flag", 4);
						intent.putExtra("Title",adListBean.Title);
						mContext.startActivity(intent);

					}
				});
				mImageFetcher.loadImage(adListBean.PicUrl, imageView, 0);

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
			}
		}
		else
		{
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.githall);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);

		}

		mTopviewPager = (ViewPager) findViewById(R.id.vp);
		mTopviewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		mTopviewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	private class MyAdapter extends PagerAdapter
	{
		/**
		 * 获得页面的总数
		 */
		@Override
		public int getCount()
		{
			// Must match imageViews.size(): one view per ad, or the single placeholder when there
			// are none.
			return ad.size() == 0 ? 1 : ad.size();
		}

		/**
		 * 用来判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The pages are the ImageViews themselves, so an identity comparison is enough.
			return view == object;
		}

		/**
		 * 是从ViewGroup中移出当前View
		 */
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{

			((ViewPager) container).addView(imageViews.get(position));

			// Returns the same view that was added, so isViewFromObject can match it.
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{

		}

		@Override
		public Parcelable saveState()
		{
			// No pager state is saved, so the banner position is not restored after the activity
			// is recreated.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
		private int oldPosition = 0;

		@Override
		public void onPageSelected(int position)
		{
			// Keeping currentItem in step with manual swipes makes the next automatic step
			// continue from the page the user chose.
			currentItem = position;
			oldPosition = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

	}

	/**
	 * Created along with the activity on the main thread, so setCurrentItem runs on the UI thread
	 * even though ScrollTask runs on the executor's thread.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			mTopviewPager.setCurrentItem(currentItem);
		};
	};
	private int currentItem = 0;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	GiftViewPageAdapter mPagerAdapter;

	private class ScrollTask implements Runnable
	{

		public void run()
		{
			synchronized (mTopviewPager)
			{
				// Wraps to the first page after the last; with 3 images, 2 becomes (2 + 1) % 3 =
				// 0.
				currentItem = (currentItem + 1) % imageViews.size();
				// This thread only computes the next index and posts an empty message; the pager
				// itself is moved by handler.
				handler.obtainMessage().sendToTarget();
			}
		}

	}

	private void initViews()
	{
		LinearLayout t1 = (LinearLayout) findViewById(R.id.gift_tab1);
		LinearLayout t2 = (LinearLayout) findViewById(R.id.gift_tab2);
		LinearLayout t3 = (LinearLayout) findViewById(R.id.gift_tab3);
		LinearLayout t4 = (LinearLayout) findViewById(R.id.gift_tab4);
		LinearLayout t5 = (LinearLayout) findViewById(R.id.gift_tab5);
		initText(t1, "私人礼物");
		initText(t2, "友情类");
		initText(t3, "爱情类");
		initText(t4, "搞怪类");
		initText(t5, "奢侈类");
		mwidgets = new View[] { t1, t2, t3, t4, t5 };

		FragmentManager fragManager = getSupportFragmentManager();

		// Page 0 is the personal gift fragment and pages 1 to 4 are system gift fragments; this
		// order must match the tabs in mwidgets and the TabsOnclick indices.
		fragList.add(PersonGiftShownFragment.newinstance(UID, toUserName, 0, 1));
		fragList.add(SystemGiftFragment.newinstance(UID, toUserName, 1));
		fragList.add(SystemGiftFragment.newinstance(UID, toUserName, 0));
		fragList.add(SystemGiftFragment.newinstance(UID, toUserName, 0));
		fragList.add(SystemGiftFragment.newinstance(UID, toUserName, 0));

		mPager = (ViewPager) findViewById(R.id.my_viewpage);
		mPersonalGiftLy = (LinearLayout) findViewById(R.id.main_fragment);

		mPagerAdapter = new GiftViewPageAdapter(fragManager, fragList);
		mPager.setOnPageChangeListener(new pagerChangeListener());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(1);
		// A limit of 5 keeps each of the five pages alive once created, so switching tabs does not
		// destroy fragments that have already loaded data.
		mPager.setOffscreenPageLimit(5);

		t1.setOnClickListener(new TabsOnclick(0));
		t2.setOnClickListener(new TabsOnclick(1));
		t3.setOnClickListener(new TabsOnclick(2));
		t4.setOnClickListener(new TabsOnclick(3));
		t5.setOnClickListener(new TabsOnclick(4));
	}

	private ImageCache.ImageCacheParams cacheParams;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;

	private void initText(View view, String text)
	{
		// Each tab layout holds its own gift_tab_text view.
		TextView mText = (TextView) view.findViewById(R.id.gift_tab_text);
		mText.setText(text);
	}

	private void ViewControl(int index)
	{
		// Exactly one tab is marked selected and shows its select_img; the others are unselected
		// with the marker INVISIBLE, which keeps its space so the tab row does not shift.
		for (int i = 0; i < mwidgets.length; i++)
		{
			ImageView selectImg = (ImageView) mwidgets[i]
					.findViewById(R.id.select_img);
			if (i == index)
			{
				mwidgets[i].setSelected(true);
				selectImg.setVisibility(View.VISIBLE);
			}
			else
			{
				mwidgets[i].setSelected(false);
				selectImg.setVisibility(View.INVISIBLE);

			}
		}
	}

	/**
	 * 加载私人礼物
	 */
	private void addPersonGiftFragment()
	{
		Fragment newFragment = PersonGiftShownFragment.newinstance(UID,
				toUserName, 0, 1);
		FragmentTransaction ft1 = getSupportFragmentManager()
				.beginTransaction();
		ft1.replace(R.id.main_fragment, newFragment);
		// commitAllowingStateLoss lets the replacement go through even after the activity's state
		// has been saved, at the cost of it not being restored with that state.
		ft1.commitAllowingStateLoss();
	}

	/**
	 * 加载系统礼物
	 */
	private void addSysGifsFragment()
	{
		Fragment newFragment = SystemGiftFragment.newinstance(UID, toUserName,
				0);
		FragmentTransaction ft1 = getSupportFragmentManager()
				.beginTransaction();
		ft1.replace(R.id.main_fragment, newFragment);
		ft1.commitAllowingStateLoss();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Lets the fetcher run image work again after onPause asked it to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause()
	{
		try
		{
			// Stops the banner timer while the screen is hidden; an exception is only printed, so
			// the rest of onPause still runs.
			scheduledExecutorService.shutdown();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// The cache is flushed on every pause but closed only in onDestroy.
		mImageFetcher.flushCache();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.v(TAG, requestCode + " result" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	int[] pageLoadFlag;

	public class pagerChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int index)
		{
			ViewControl(index);

			// The first visit to a page triggers its load; later visits skip it because the flag
			// stays 1.
			if (pageLoadFlag[index] == 0)
			{
				pageLoadFlag[index] = 1;
				if (index != 0)
				{
					// getItem hands back the fragment stored at that index of the list given to
					// the adapter.
					SystemGiftFragment mFragment = (SystemGiftFragment) mPagerAdapter
							.getItem(index);
					// System pages pass their own index, so selecting tab 3 for the first time
					// calls ReSetAdapterData(3).
					mFragment.ReSetAdapterData(index);

				}
				else
				{
					PersonGiftShownFragment mFragment = (PersonGiftShownFragment) mPagerAdapter
							.getItem(index);
					// The personal page at index 0 is given 0 + 1 = 1.
					mFragment.ReSetAdapterData(index + 1);

				}
			}

		}
	}

	public class GiftViewPageAdapter extends FragmentPagerAdapter
	{
		private List<Fragment> mfrags = new ArrayList<Fragment>();

		public GiftViewPageAdapter(FragmentManager fm)
		{
			super(fm);
		}

		public GiftViewPageAdapter(FragmentManager fm, List<Fragment> list)
		{
			super(fm);
			// The list is copied, so later changes to fragList do not reach the adapter.
			mfrags.addAll(list);
		}

		@Override
		public int getCount()
		{
			// Fixed at five to match the five tabs; the list passed in must hold at least five
			// fragments or getItem fails.
			return 5;
		}

		@Override
		public Fragment getItem(int arg0)
		{
			return mfrags.get(arg0);
		}

	}

	public class TabsOnclick implements View.OnClickListener
	{

		private int index = 0;

		public TabsOnclick(int num)
		{
			index = num;
		}

		@Override
		public void onClick(View v)
		{
			ViewControl(index);

			// When the page changes, setCurrentItem also fires onPageSelected, which repeats
			// ViewControl and performs the first-visit load.
			mPager.setCurrentItem(index);

		}
	}
}
