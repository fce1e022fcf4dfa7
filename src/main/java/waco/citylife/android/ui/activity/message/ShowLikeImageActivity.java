/*
 * Shows one picture whose id arrives in the PicID extra. onCreate sets a placeholder and builds an
 * image fetcher with a "big_image" cache, memory share 0.25. getPicUrl asks a fetch for the URL.
 * On code 0 it stores the URL in mPicUrl and posts ACTION_LOAD_IMAGE to mHandler, which loads that
 * URL into the view. The pause, resume and destroy callbacks switch the fetcher's early exit flag,
 * flush its cache and close it.
 */
package waco.citylife.android.ui.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.fetch.GetPicByIdFetch;
import waco.citylife.android.ui.activity.BaseActivity;

public class ShowLikeImageActivity extends BaseActivity {

	ImageView mImage;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;

	final int ACTION_LOAD_IMAGE = 1;
	/**
	 * The fetch callback sets mPicUrl before posting ACTION_LOAD_IMAGE, so the URL is already set
	 * when this handler reads it.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_LOAD_IMAGE) {
				
				LogUtil.v(TAG, "mPicUrl: " + mPicUrl);
				mImageFetcher.loadImage(mPicUrl, mImage, 0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_like_image_page);
		initTitle("我的照片");
		mImage = (ImageView) findViewById(R.id.gallery_item);
		mImage.setImageResource(R.drawable.square_ic_launcher);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_gallery_item);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				mContext, "big_image");
		cacheParams.setMemCacheSizePercent(mContext, 0.25f);
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.square_ic_launcher);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		// A missing PicID extra yields 0, which is still passed to the fetch.
		int picId = getIntent().getIntExtra("PicID", 0);
		initView();
		getPicUrl(picId);
	}
	private void initView(){
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}
	/**
	 * Stays empty unless the fetch returns code 0; no other code starts loading.
	 */
	String mPicUrl = "";
	private void getPicUrl(int PicId){
		final GetPicByIdFetch mFetcher = new GetPicByIdFetch();
		mFetcher.addParams(PicId);
		mFetcher.request(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mPicUrl = mFetcher.getPicUrl();
					mHandler.sendEmptyMessage(ACTION_LOAD_IMAGE);
				} 
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing makes pending loads exit early and flushes the cache; onResume clears the flag
		// so loads go on.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
