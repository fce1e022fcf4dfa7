/*
 * Shows one large image in a one-row list and uses the cached thumbnail of the same picture as the
 * placeholder while the full image loads. The constructor takes the thumbnail fetcher and both
 * URLs. setImageFetcher must then be called to create the large-image fetcher with its own cache,
 * since getView uses it. Both the view and that fetcher are sized from the saved display width.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import waco.citylife.android.R;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class DialogAdapter extends BaseAdapter {
	Context mContext;
	String mUrl ;
	String mThumbUrl;
	protected static final int REFRESH_LIST = 123;
	
	public ImageFetcher mThumbImageFetcher;
	public ImageFetcher mImageFetcher;
	protected ImageCache.ImageCacheParams cacheParams;
	protected int mImageThumbSize;
	int displayWidth;
	public DialogAdapter(Context context, String thumbUrl, String url, ImageFetcher imageFetcher) {
		
		mContext = context;
		mUrl = url;
		mThumbUrl = thumbUrl;
		mThumbImageFetcher = imageFetcher;
		mImageThumbSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_gallery_item);
		// Saved display width, or 100 if none was stored. It becomes both the side of the square
		// image view and the size passed to the large-image fetcher.
		displayWidth =  SharePrefs.get(mContext, "key_display_width", 100);
		
	}
	
	public void setImageFetcher(FragmentManager supportFragmentManager) {
		// Large images get a cache named big_image, kept apart from the thumbnail fetcher's cache.
		cacheParams = new ImageCache.ImageCacheParams(mContext, "big_image");
		mImageFetcher = new ImageFetcher(mContext, displayWidth);
		mImageFetcher.addImageCache(supportFragmentManager, cacheParams);
	}

	@Override
	public int getCount() {
		// There is always exactly one row, the image at mUrl.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return mUrl;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
						R.layout.zoom_photo_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.dialog_item);
			holder.image.getLayoutParams().height = displayWidth;
			holder.image.getLayoutParams().width = displayWidth;
			holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image.setTag(mUrl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// show the cached thumbnail while the full image loads
		Bitmap mbit = getSmallPicFromCache();
		// With no thumbnail cached, the fetcher keeps whatever loading image it had before.
		if(mbit !=null){
			mImageFetcher.setLoadingImage(mbit);
		}
		
		
		// Without a URL a default drawable is shown and no fetch starts.
		if (StringUtil.isEmpty(mUrl)) {
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.head_launcher));
		} else {
			mImageFetcher.loadImage(mUrl,holder.image, 0);
		}
		
		return convertView;
	}
	
	private Bitmap getSmallPicFromCache() {

		// Tries the memory cache first, then the disk cache, and returns null if the thumbnail is
		// in neither.
		Bitmap bitmap = mThumbImageFetcher.getImageCache().getBitmapFromMemCache(mThumbUrl);
		if (bitmap == null) {
			bitmap = mThumbImageFetcher.getImageCache().getBitmapFromDiskCache(mThumbUrl);
		}
		return bitmap;
	}
	

	public class ViewHolder {
		ImageView image;
	}
}
