package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopPicBean;
import waco.citylife.android.fetch.PhotoFetch;

/**
 * 商户相册的缩略图格子(官方照片在前，用户上传的在后，顺序同大图相册)
 */
public class ShopPhotoListAdapter extends BaseAdapter {
	List<ShopPicBean> mList = new ArrayList<ShopPicBean>();
	PhotoFetch fetcher = new PhotoFetch();
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	private Context context;

	public ShopPhotoListAdapter(Context context) {
		this.context = context;
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	}

	public void setImageFetcher(FragmentManager fragmentManager) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.square_ic_launcher);
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	public void request(int shopId) {
		fetcher.addParams(shopId, 0);
		fetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mList.clear();
					mList.addAll(fetcher.getShopPicList());
					notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ShopPicBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shop_photo_item, null);
			image = (ImageView) convertView.findViewById(R.id.image_item);
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		image.setTag(getItem(position).SmallPicUrl);
		mImageFetcher.loadImage(getItem(position).SmallPicUrl, image, 0);
		return convertView;
	}
}
