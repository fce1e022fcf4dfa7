/*
 * Feeds a Gallery with square picture items whose side is the display width stored in shared
 * preferences. Each item's big picture URL is loaded asynchronously through an ImageFetcher backed
 * by a "thumbs" image cache. setImageFetcher must be called before the gallery asks for views, and
 * callers fill mList directly.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.util.SharePrefs;

public class DialogPhotoListAdapter extends BaseAdapter {
	private LayoutInflater myInflater = null;
	public List<PicBean> mList = new ArrayList<PicBean>();
	protected ImageCache.ImageCacheParams cacheParams;
	private Context mContext;
	protected int mImageThumbSize;
	public ImageFetcher mImageFetcher;
	/**
	 * Read once at construction time, with 100 pixels used when no width has been stored yet.
	 */
	int displayWidth;

	public DialogPhotoListAdapter(Context context)
	{
		this.mContext = context;
		mImageThumbSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gallery_item);
		displayWidth = SharePrefs.get(mContext, "key_display_width", 100);
	}

	/**
	 * This must run before getView, because loadImage uses mImageFetcher, which stays null until
	 * this call.
	 */
	public void setImageFetcher(FragmentManager fragmentManager) {
		cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
		// The fetcher is sized to the display width, matching the square item size used in
		// getView.
		mImageFetcher = new ImageFetcher(mContext, displayWidth);
		mImageFetcher.setLoadingImage(R.drawable.trends_launcher);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public PicBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable if mList is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup paParent) {
		PhotoViewHolder holder;
		if (convertView == null) {
			myInflater = LayoutInflater.from(mContext);
			convertView = myInflater.inflate(R.layout.gallery_item, null);
			holder = new PhotoViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.gallery_item);
			// FIT_XY stretches each picture to fill the square, so non-square photos appear
			// distorted.
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}
		// square item sized to the stored display width
		Gallery.LayoutParams param = new Gallery.LayoutParams(displayWidth, displayWidth);
		// For example, a stored width of 720 gives every item a 720 by 720 pixel frame.
		convertView.setLayoutParams(param);
		holder.image.setTag(getItem(position).BigPicUrl);
		// The full-size picture URL is loaded here rather than a thumbnail, and the fetcher writes
		// into the ImageView asynchronously.
		mImageFetcher.loadImage(getItem(position).BigPicUrl,
				holder.image, 0);
		return convertView;
	}

	class PhotoViewHolder {
		ImageView image;
	}

}
