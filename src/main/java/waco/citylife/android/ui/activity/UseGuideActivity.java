/*
 * Pages through three full-screen guide images in a ViewPager and shows the enter button only on
 * the last page. Tapping it sets IsFirst in SharePrefs, starts CityLifeActivity with a slide
 * animation and finishes, so back does not return to the guide.
 */
package waco.citylife.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import waco.citylife.android.R;
import waco.citylife.android.util.SharePrefs;

/**
 * 安装或升级后第一次启动时的引导页，看完进入主界面
 */
public class UseGuideActivity extends BaseActivity {

	/**
	 * The enter button's page is index length - 1, which is 2 for these three images.
	 */
	static final int[] GUIDE_PICS = { R.drawable.welcome1, R.drawable.welcome2, R.drawable.welcome3 };

	View mEnterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpage);
		mEnterBtn = findViewById(R.id.enter_text);
		mEnterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 首次进入商户页时按GPS定位城市(IntroductionFragActivity)
				SharePrefs.set(mContext, "IsFirst", 1);
				startActivity(new Intent(mContext, CityLifeActivity.class));
				// Must follow startActivity to apply to this transition.
				overridePendingTransition(R.anim.guide_in_right, R.anim.anmi_null);
				// Finishing removes the guide from the back stack.
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 最后一页显示"立即体验"
				mEnterBtn.setVisibility(position == GUIDE_PICS.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Creates a fresh ImageView for each page and removes it when the pager drops it;
	 * isViewFromObject can compare by identity because the page object is the view itself.
	 */
	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_PICS.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView image = new ImageView(mContext);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_PICS[position]);
			((ViewPager) container).addView(image);
			return image;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
