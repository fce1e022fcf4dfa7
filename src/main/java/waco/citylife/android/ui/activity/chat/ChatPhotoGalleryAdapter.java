/*
 * Gallery adapter over the image messages of one chat, looked up from ChatToSingleUserTable by the
 * signed-in user's UID and the peer id. request replaces uList and notifies the view. getView
 * loads each item's BigPicUrl through an ImageFetcher, which setImageFetcher must create first,
 * and binds the shared save button. Saving decodes BigPicUrl as a local file; when that gives no
 * bitmap, it downloads the image through DownLoadBitmapTask. Either path ends in an insert into
 * the device's image media store.
 */
package waco.citylife.android.ui.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.table.ChatToSingleUserTable;
import com.brabetix.bitmapfetch.BitmapLoader;
import waco.citylife.android.util.SharePrefs;

public class ChatPhotoGalleryAdapter extends BaseAdapter {
	private static final String TAG = ChatPhotoGalleryAdapter.class
			.getSimpleName();

	int displayWidth;
	private Context mContext;
	protected int mImageThumbSize;
	private Button keeps;
	private int mId;
	/**
	 * Public and replaced in place by request; positions passed to getItem must be below its size.
	 */
	public List<UserPicBean> uList = new ArrayList<UserPicBean>();
	private LayoutInflater myInflater = null;
	protected ImageCache.ImageCacheParams cacheParams;
	public ImageFetcher mImageFetcher;
	ArrayList<String> url = new ArrayList<String>();

	public ChatPhotoGalleryAdapter(Context context, int fromId, Button keep) {
		mContext = context;
		mId = fromId;
		keeps = keep;
		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_gallery_item);
		// Display width from shared preferences, or 100 if none was stored; it sizes the fetcher's
		// images.
		displayWidth = SharePrefs.get(mContext, "key_display_width",
				100);
	}

	public void setImageFetcher(FragmentManager fragmentManager) {
		// The cache is set up under the "big_image" name and handed to the fetcher together with
		// the fragment manager.
		cacheParams = new ImageCache.ImageCacheParams(mContext, "big_image");
		mImageFetcher = new ImageFetcher(mContext, displayWidth);
		mImageFetcher.setLoadingImage(R.drawable.gallery_item_bg);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	@Override
	public int getCount() {
		return uList.size();
	}

	@Override
	public UserPicBean getItem(int position) {
		return uList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		PhotoViewHolder holder = null;
		// View-holder pattern: the ImageView is looked up once per inflated view and reused
		// through the tag when the gallery recycles that view.
		if (convertView == null) {
			myInflater = LayoutInflater.from(mContext);
			convertView = myInflater.inflate(R.layout.gallery_item, null);
			holder = new PhotoViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.gallery_item);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		// Every item, whether new or recycled, is forced to fill the gallery.
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(layoutParams);
		url.add(getItem(position).BigPicUrl);
		holder.image.setTag(getItem(position).BigPicUrl);
		// The save button is shared, and each getView call rebinds it; it saves the item the
		// gallery currently has selected.
		keeps.setOnClickListener(new View.OnClickListener() {
			private MediaScannerConnection msc;

			@Override
			public void onClick(View v) {
				// Checks storage first; with no mounted external storage, only a toast is shown.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					int selected = ((Gallery) parent).getSelectedItemPosition();
					// decodeFile returns null when BigPicUrl is not a readable local file, for
					// example a remote URL, and that sends the save to the download task instead.
					Bitmap bitmap = BitmapFactory.decodeFile(getItem(selected).BigPicUrl);
					if (bitmap == null) {
						new DownLoadBitmapTask().execute(getItem(selected).BigPicUrl);
						return;
					}
					MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap,
							"PHTOTESs", "PTOTDs");
					msc = new MediaScannerConnection(mContext,
							new MediaScannerConnection.MediaScannerConnectionClient() {
								@Override
								public void onScanCompleted(String path,
										Uri uri) {
									msc.disconnect();
								}

								@Override
								public void onMediaScannerConnected() {
									msc.scanFile("/sdcard/image.jpg",
											"image/jpeg");
								}
							});
					Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "您的手机还没装sd卡，无法保存",
							500).show();
				}
			}
		});
		mImageFetcher.loadImage(getItem(position).BigPicUrl, holder.image, 0);
		return convertView;
	}

	public void request() {
		// Reads synchronously on the calling thread; clearing before addAll keeps repeated calls
		// from duplicating items.
		List<UserPicBean> msgs = ChatToSingleUserTable.SearchImageMsg(mContext,
				ChatToSingleUserTable.tableName(UserSessionManager.UserInfo.UID, mId));
		uList.clear();
		uList.addAll(msgs);
		notifyDataSetChanged();
	}

	class PhotoViewHolder {
		ImageView image;
	}
	
	
	class DownLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private MediaScannerConnection msc;

		@Override
		protected Bitmap doInBackground(String... params) {
			// Only params[0] is used; any exception, such as a malformed URL or a failed download,
			// leaves the result null.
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
			// Runs on the main thread: null gives a failure toast, otherwise the image is inserted
			// into MediaStore and a success toast follows.
			if (res == null) {
				Toast.makeText(mContext, "图片下载失败。",
						Toast.LENGTH_SHORT).show();
			} else { 
				MediaStore.Images.Media.insertImage(mContext.getContentResolver(), res, "PHTOTESs",
						"PTOTDs");
				// The client scans a fixed path once connected and closes the connection in
				// onScanCompleted.
				msc = new MediaScannerConnection(mContext,
						new MediaScannerConnection.MediaScannerConnectionClient() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
								msc.disconnect();
							}

							@Override
							public void onMediaScannerConnected() {
								msc.scanFile("/sdcard/image.jpg", "image/jpeg");
							}
						});
				Toast.makeText(mContext, "保存成功",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
