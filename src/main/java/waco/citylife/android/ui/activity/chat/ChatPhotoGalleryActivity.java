/*
 * Full-screen viewer for the images of a chat, opened with the peer id in the "FromID" extra and a
 * start index in "pos". It builds a ChatPhotoGalleryAdapter, loads its list, selects the start
 * item and keeps the title at "n/total" as the selection moves. The lifecycle methods drive the
 * adapter's image fetcher and its cache. DownLoadBitmapTask fetches one image by URL and stores it
 * in the device's image media store.
 */
package waco.citylife.android.ui.activity.chat;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URL;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.shops.GalleryExt;
import com.brabetix.bitmapfetch.BitmapLoader;

public class ChatPhotoGalleryActivity extends BaseActivity {

	int userPos;
	GalleryExt mGallery;
	ChatPhotoGalleryAdapter galleryAdapter;
	private Button keep;
	protected int mPosition;
	private int fromId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery);
		fromId = getIntent().getIntExtra("FromID", 0);
		userPos = getIntent().getIntExtra("pos", 0);
		initTitle("相册");
		Button backButton = (Button) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatPhotoGalleryActivity.this.finish();
			}
		});

		keep = (Button) findViewById(R.id.keep);
		initGallery();
	}

	private void initGallery() {
		((LinearLayout) findViewById(R.id.action_ly))
				.setVisibility(View.GONE);
		// setImageFetcher must come before the gallery asks for views, because getView uses
		// mImageFetcher.
		galleryAdapter = new ChatPhotoGalleryAdapter(mContext, fromId, keep);
		galleryAdapter.setImageFetcher(getSupportFragmentManager());
		mGallery = (GalleryExt) findViewById(R.id.photo_gallery);
		mGallery.setAdapter(galleryAdapter);
		// request loads the list synchronously, so getCount is current for the bounds check below;
		// a pos beyond the list leaves the default selection.
		galleryAdapter.request();
		mGallery.setSpacing(20);
		if (userPos < galleryAdapter.getCount()) {
			mGallery.setSelection(userPos);
		}
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions are zero-based, so the third of 10 images shows "3/10".
				ChatPhotoGalleryActivity.this.initTitle((position + 1) + "/"
						+ galleryAdapter.getCount());
				mPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		galleryAdapter.mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing sets the fetcher's early-exit flag and flushes its cache; onResume clears the
		// flag again, and onDestroy closes the cache.
		galleryAdapter.mImageFetcher.setExitTasksEarly(true);
		galleryAdapter.mImageFetcher.flushCache();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		galleryAdapter.mImageFetcher.closeCache();
	}
	

	class DownLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private MediaScannerConnection msc;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only the first URL is used; a malformed URL or a failed download is caught and
			// yields null, which onPostExecute reports with a toast.
			Bitmap bitmap = null;
			try {
				int count = params.length;
				if (count > 0) {
					String urlString = params[0];
					URL u = new URL(urlString);
					bitmap = BitmapLoader.downloadImage(u);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap res) {
			if (res == null) {
				Toast.makeText(mContext, "图片下载失败。",
						Toast.LENGTH_SHORT).show();
			} else {
				// On success the bitmap is inserted into MediaStore images, and a scanner client
				// is built that scans a fixed path when connected and disconnects once that scan
				// completes.
				MediaStore.Images.Media.insertImage(getContentResolver(), res, "PHTOTESs",
						"PTOTDs");
				 msc = new MediaScannerConnection(ChatPhotoGalleryActivity.this,new MediaScannerConnection.MediaScannerConnectionClient(){
					@Override
					public void onScanCompleted(String path, Uri uri) {
						msc.disconnect();
					}
					@Override
					public void onMediaScannerConnected() {
						msc.scanFile("/sdcard/image.jpg", "image/jpeg");
					}
				 });
				Toast.makeText(ChatPhotoGalleryActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
