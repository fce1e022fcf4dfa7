/*
 * Shows one page of a gift list, copying at most PAGE_SIZE entries from the given list in the
 * constructor and loading pictures through an ImageFetcher with a "thumbs" cache. doRequest does
 * nothing, so the rows are only the slice taken at construction. setImageFetcher has to be called
 * before any row is bound, because setViewContent uses mImageFetcher directly.
 */
package waco.citylife.android.ui.activity.friend;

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
import waco.citylife.android.ui.adapter.BaseListAdapter;

public class GiftsListAdapter extends BaseListAdapter<GiftsHolder, GiftBean>
{
	public final static int PAGE_SIZE = 16;
	protected ImageCache.ImageCacheParams cacheParams;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	int hight;
	public GiftsListAdapter(Context ctx, List<GiftBean> list, int page,int Hight)
	{
		super(ctx);
		hight=Hight;
		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);

		// The page is zero-based: page 2 covers indices 32 to 47, a 40-item list yields only
		// indices 32 to 39, and a page past the end copies nothing.
		int i = page * PAGE_SIZE;
		int iEnd = i + PAGE_SIZE;

		int mListSize = list.size();

		for (; i < mListSize; i++)
		{
			if (i < iEnd)
			{
				mBeanList.add(list.get(i));

			}
			else
			{
				break;
			}
		}
	}

	public void setImageFetcher(FragmentManager fragmentManager)
	{
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		Bitmap bitmap = Bitmap
				.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// All-zero pixels make this 1x1 bitmap a transparent placeholder while the real picture
		// loads.
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.setImageFadeIn(false);

		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	@Override
	protected void setViewContent(GiftsHolder holder, GiftBean bean,
			int position)
	{
		holder.pic.setTag(bean.PicUrl);
		mImageFetcher.loadImage(bean.PicUrl, holder.pic, 0);

		holder.giftName.setText(bean.GiftsName);
		holder.price.setText(bean.WealthNum+"");

	}

	@Override
	protected View createItem()
	{
		return View.inflate(context, R.layout.system_gifts_item, null);
	}

	@Override
	protected GiftsHolder initHolder(View view)
	{
		GiftsHolder holder = new GiftsHolder();
		holder.pic = (ImageView) view.findViewById(R.id.pic);
		holder.giftName = (TextView) view.findViewById(R.id.name);
		holder.price = (TextView) view.findViewById(R.id.price);
		// Every row gets the full width and the fixed height given to the constructor.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,hight);
		view.setLayoutParams(params);
		return holder;
	}
	
	public  List<GiftBean> getList()
	{
		// Returns the adapter's own list, holding only this page's slice.
		return mBeanList;
	}
	@Override
	protected void doRequest()
	{
	}

}
