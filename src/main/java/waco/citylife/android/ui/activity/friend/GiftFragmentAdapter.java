/*
 * Displays gift items in a list, loading each picture through an ImageFetcher backed by a "gifts"
 * image cache, and fills itself from GetGiftsListFetch when doRequest runs. setImageFetcher has to
 * be called before any row is bound, because setViewContent uses mImageFetcher directly.
 * ResetGiftType only stores the type, so the change takes effect on the next doRequest.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import waco.citylife.android.fetch.GetGiftsListFetch;
import waco.citylife.android.ui.adapter.BaseListAdapter;
import waco.citylife.android.ui.tools.WaitingView;

public class GiftFragmentAdapter extends BaseListAdapter<SysGiftsHolder, GiftBean>
{
	public final static int PAGE_SIZE = 16;
	protected ImageCache.ImageCacheParams cacheParams;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	
	/**
	 * Row height in pixels, applied to every row view in initHolder.
	 */
	int hight;
	/**
	 * Stays at 1 and is sent together with mGiftType on every request.
	 */
	int mActionType=1;
	int mGiftType=1;
	public GiftFragmentAdapter(Context ctx,int Hight)
	{
		super(ctx);
		hight=Hight;
		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
	}

	public void setImageFetcher(FragmentManager fragmentManager)
	{
		cacheParams = new ImageCache.ImageCacheParams(context, "gifts");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		// A new 1x1 ARGB_8888 bitmap has all pixels zero, so it serves as a transparent
		// placeholder while the real picture loads.
		Bitmap bitmap = Bitmap
				.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.setImageFadeIn(false);

		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}

	@Override
	protected void setViewContent(SysGiftsHolder holder, GiftBean bean,
			int position)
	{
		holder.pic.setTag(bean.PicUrl);
		mImageFetcher.loadImage(bean.PicUrl, holder.pic, 0);

		holder.giftName.setText(bean.GiftsName);
		
		// The price is shown as the plain decimal text of WealthNum.
		holder.price.setText(bean.WealthNum+"");

	}

	@Override
	protected View createItem()
	{
		return View.inflate(context, R.layout.system_gifts_item, null);
	}

	@Override
	protected SysGiftsHolder initHolder(View view)
	{
		SysGiftsHolder holder = new SysGiftsHolder();
		holder.pic = (ImageView) view.findViewById(R.id.pic);
		holder.giftName = (TextView) view.findViewById(R.id.name);
		holder.price = (TextView) view.findViewById(R.id.price);
		// Full width and the height passed to the constructor, so every gift cell gets the same
		// size whatever the item layout declares.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,hight);
		view.setLayoutParams(params);
		return holder;
	}
	
	public  List<GiftBean> getList()
	{
		return mBeanList;
	}
	public void ResetGiftType(int giftType)
	{
		mGiftType=giftType;
	}
	
	protected void doRequest()
	{
		WaitingView.show(context);
		final GetGiftsListFetch fetch = new GetGiftsListFetch();
		fetch.setParamters(mActionType, mGiftType);
		fetch.request(new Handler()
		{
			public void handleMessage(Message msg)
			{
				// The waiting view is hidden for any result, but data is appended only when
				// msg.what is 0; other codes leave the list unchanged.
				WaitingView.hide();
				if (msg.what == 0)
				{
					appendData(fetch.getList());

				}
				
			}
		});
	}

}
