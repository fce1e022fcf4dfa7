/*
 * Binds gift beans to grid cells through the base adapter's hooks: createItem inflates a cell,
 * initHolder finds its views and fixes its height, and setViewContent fills it. It holds the bean
 * list and the PageIndex paging counter. Its own doRequest and request do nothing, so owners
 * override doRequest to load pages. setImageFetcher must run before any cell is bound, because
 * setViewContent loads pictures through the fetcher it creates.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;

public class PersonalGiftAdapter extends
		BaseListViewAdapter<GiftsHolder, GiftBean> {

	/**
	 * 0 shows the popularity count as price; any other value shows a free label.
	 */
	int mPriceFlag = 0;
	/**
	 * Used as the cell height in initHolder.
	 */
	int width = 0;

	/**
	 * Next page to request, starting at 1; the owning doRequest increments it after each
	 * successful page.
	 */
	public int PageIndex = 1;
	int PageSize = 16;

	public PersonalGiftAdapter(Context ctx, int width, int flag) {
		super(ctx);
		this.width = width;
		mPriceFlag = flag;
		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
	}

	/**
	 * Resets paging and drops all items; callers must notify the view themselves.
	 */
	public void clean() {
		PageIndex = 1;
		PageSize = 16;
		mBeanList.clear();
	}

	@Override
	protected void doRequest() {
	}

	@Override
	public void request() {
	}

	@Override
	public void setImageFetcher(FragmentManager fragmentManager) {
		cacheParams = new ImageCache.ImageCacheParams(context, "gifts");

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		// A 1x1 ARGB bitmap starts fully transparent, so cells stay blank until their picture
		// loads.
		Bitmap loadBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(loadBitmap);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	@Override
	protected void setViewContent(GiftsHolder holder, final GiftBean bean,
			int position) {

		holder.giftName.setText(bean.GiftsName);

		// A bean with this ID gets a local drawable and a fixed label instead of a downloaded
		// picture and price.
		if (bean.GiftsID == -123) {
			holder.pic.setImageResource(R.drawable.icon_addgift);
			holder.price.setText("免费礼物");
		} else {
			holder.pic.setTag(bean.PicUrl);
			mImageFetcher.loadImage(bean.PicUrl, holder.pic, 0);

			if (mPriceFlag == 0) {
				holder.price.setText("" + bean.PopularityNum);
			} else {
				holder.price.setText("免费");
			}
		}
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.system_gifts_item, null);
	}

	@Override
	protected GiftsHolder initHolder(View view) {
		GiftsHolder holder = new GiftsHolder();
		holder.pic = (ImageView) view.findViewById(R.id.pic);
		holder.giftName = (TextView) view.findViewById(R.id.name);
		holder.price = (TextView) view.findViewById(R.id.price);
		// Every cell gets the same fixed height, so rows line up regardless of content.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, width);
		view.setLayoutParams(layoutParams);
		return holder;
	}

	public List<GiftBean> getList() {
		return mBeanList;
	}

}
