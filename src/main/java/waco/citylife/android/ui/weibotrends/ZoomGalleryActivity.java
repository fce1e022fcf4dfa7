/*
 * Shows a single image, whose URL comes from the "Url" intent extra, in a ZoomGallery backed by
 * ZoomGalleryAdapter. Loading goes through a dedicated ImageFetcher with its own "big_image"
 * cache. The title shows the position out of the adapter count and is updated on each selection.
 * The screen size is published in static fields, and the fetcher's exit-early flag, flush and
 * close follow onResume, onPause and onDestroy.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.ZoomGallery;
import waco.citylife.android.ui.activity.newview.ZoomGalleryAdapter;

public class ZoomGalleryActivity extends BaseActivity implements View.OnTouchListener {

	private ZoomGallery gallery;

	//控件
	ImageFetcher mBigImageFetcher;
	/**
	 * Starts at 0 and is updated on each selection; onCreate reads it to build the first title.
	 */
	protected int mPosition;
	ZoomGalleryAdapter mAdapter;
	/**
	 * Static, so every onCreate overwrites the values and the most recently created instance's
	 * display size wins.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty_linearyly);
		String url=getIntent().getStringExtra("Url");

		int mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumb_300);
		ImageCache.ImageCacheParams bigCacheParams = new ImageCache.ImageCacheParams(this, "big_image");
		// 大图异步加载器
		mBigImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mBigImageFetcher.addImageCache(getSupportFragmentManager(), bigCacheParams); 
		//控件实例化
		gallery = (ZoomGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		mAdapter = new ZoomGalleryAdapter(this,mBigImageFetcher);
		
		// The adapter holds exactly one URL, so the count is 1.
		mAdapter.getList().add(url);
		
		gallery.setAdapter(mAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The title is 1-based: for example, position 1 in a list of 3 shows "2/3".
				initTitle((position+1)+"/"+mAdapter.getCount());
				mPosition=position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// Set directly, so a title appears before any selection callback fires; with mPosition at
		// 0 and one item, it reads "1/1".
		initTitle((mPosition+1)+"/"+mAdapter.getCount());
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	float beforeLenght=0.0f;
	float afterLenght=0.0f;
	
	boolean isScale=false;
	float currentScale=1.0f;
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	private class GalleryChangeListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			currentScale=1.0f;
			isScale=false;
			beforeLenght=0.0f;
			afterLenght=0.0f;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Lets image loads run again after onPause set the flag.
		mBigImageFetcher.setExitTasksEarly(false);
		LogUtil.v(TAG, "DynamicDetailActivity onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending image work and writes the big-image cache out while the activity is
		// hidden.
		mBigImageFetcher.setExitTasksEarly(true);
		mBigImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the big-image cache once the activity is finished.
		mBigImageFetcher.closeCache();
	}
}
