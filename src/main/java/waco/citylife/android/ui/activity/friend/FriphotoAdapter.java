/*
 * Lists UserPicBean thumbnails loaded by an ImageFetcher. flag picks the layout: 0 shows every
 * item in shop_photo_item cells sized width by width. Positive values use padded
 * detail_gallery_image_item cells and cap the count. setImageFetcher must be called before the
 * first getView, which uses mImageFetcher. request(shopId) empties the list and refills it from
 * FriphotoFetch.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.fetch.FriphotoFetch;

public class FriphotoAdapter extends BaseAdapter {
	public List<UserPicBean> mList = new ArrayList<UserPicBean>();
	FriphotoFetch fetcher = new FriphotoFetch();
	public int flag = 0;
	int width = 0;
	/**
	 * Thumbnails are cached under the "thumbs" name.
	 */
	protected ImageCache.ImageCacheParams cacheParams;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	private Context context;
	private LayoutInflater myInflater;

	public FriphotoAdapter(Context context, int flag, int width) {
		this.context = context;
		this.flag = flag;
		this.width = width;
		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
	}

	public void setImageFetcher(FragmentManager fragmentManager) {

		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		// A positive flag shows head_launcher while an image loads; zero or negative shows
		// square_ic_launcher.
		if (flag > 0) {
			mImageFetcher.setLoadingImage(R.drawable.head_launcher);
		} else {
			mImageFetcher.setLoadingImage(R.drawable.square_ic_launcher);
		}
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	public class ViewHolder {
		ImageView image;
	}

	/**
	 * Examples: flag 1 with 10 items gives 4, flag 2 with 10 gives 3, flag 1 with 2 items gives 2.
	 * A flag of zero or below gives every item.
	 */
	public int getCount() {
		if (flag > 0) {
			if (mList.size() >= 4) {
				if (flag == 1) {
					return 4;
				} else {
					return 3;
				}
			} else {
				return mList.size();
			}
		} else {
			return mList.size();
		}
	}

	public UserPicBean getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Returns the bean's server ID, not the position.
		return mList.get(position).ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and stores a holder only for new views; recycled views reuse the holder from
		// their tag.
		if (convertView == null) {
			myInflater = LayoutInflater.from(context);
			if (flag == 0) {
				convertView = myInflater.inflate(R.layout.shop_photo_item, null);
			} else {
				convertView = myInflater.inflate(R.layout.detail_gallery_image_item, null);
				// Non-zero flags size the whole cell through Gallery.LayoutParams.
				Gallery.LayoutParams params = new Gallery.LayoutParams(width, width);
				convertView.setLayoutParams(params);
			}
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.image.setTag(getItem(position).SmallPicUrl);
		holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
		if (flag > 0) {
			holder.image.setPadding(3, 3, 3, 3);
		}
		if (flag == 0) {
			// Only flag 0 sizes the image's own layout params.
			holder.image.getLayoutParams().width = width;
			holder.image.getLayoutParams().height = width;
		}
		mImageFetcher.loadImage(getItem(position).SmallPicUrl, holder.image, 0);
		return convertView;
	}

	public void request(int shopId) {
		// Empties both the adapter list and the fetcher's list, so a repeated call does not append
		// duplicates.
		clear();
		notifyDataSetChanged();
		fetcher.getUserPicList().clear();
		fetcher.addParams(shopId);
		fetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any reply other than 0 leaves the list empty.
				if (msg.what == 0) {
					mList.addAll(fetcher.getUserPicList());
					notifyDataSetChanged();
				}
			}
		});
	}

	public List<UserPicBean> getBeanList() {
		return mList;
	}

	public void clear() {
		mList.clear();
	}
}
