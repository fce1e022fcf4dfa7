/*
 * Adapter for the followed-shops grid. doRequest fetches the favorite list and appends it, and
 * each cell shows a thumbnail sized from the width passed in, plus the shop name. The image
 * fetcher exists only after setImageFetcher runs, so callers must call it before cells bind and
 * before they touch mImageFetcher.
 */
package waco.citylife.android.ui.activity.attention;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.fetch.FavoriteListFetch;
import waco.citylife.android.ui.adapter.BaseListAdapter;
import waco.citylife.android.ui.tools.WaitingView;

/**
 * 
 * @Description:关注店铺列表的适配器
 */
public class AttentionAdapter extends BaseListAdapter<AttentionHolder, ShopBean> {

	int mItemWidth = 0;
	FavoriteListFetch fetch = new FavoriteListFetch();
	
	/*图片加载*/
    public ImageFetcher mImageFetcher;
    protected ImageCache.ImageCacheParams cacheParams;
    /**
     * Field initializers run after super(ctx) returns, so this reads context as the base
     * constructor left it.
     */
    protected int mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
    
	public AttentionAdapter(Context ctx, int width) {
		super(ctx);
		mItemWidth = width;
	}

	 public void setImageFetcher(FragmentManager mFragmentManager) {
	        // Cache parameters use the name "thumbs", and addImageCache attaches them through the
	        // fragment manager passed in.
	        cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
	        mImageFetcher = new ImageFetcher(context, mImageThumbSize);
	        mImageFetcher.setLoadingImage(R.drawable.ic_launcher);
	        mImageFetcher.setImageFadeIn(false);
	        mImageFetcher.addImageCache(mFragmentManager, cacheParams);
	    }

	@Override
	protected void setViewContent(AttentionHolder holder, ShopBean data,
			int position) {
		/*设置成员值*/
		holder.pic.setTag(data.SmallPicUrl);
		holder.pic.getLayoutParams().width = mItemWidth;
		// Cells keep a 3:2 shape: a width of 220 gives a height of 440 / 3 = 146 after integer
		// division.
		holder.pic.getLayoutParams().height = 2*mItemWidth/3;
		mImageFetcher.loadImage(data.SmallPicUrl, holder.pic, 0);
		holder.name.setText(data.ShopName);
		
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.attention_item, null);
	}

	@Override
	protected AttentionHolder initHolder(View paramView) {
		AttentionHolder holer = new AttentionHolder();
		holer.pic = (ImageView)paramView.findViewById(R.id.pic);
		holer.name = (TextView)paramView.findViewById(R.id.name);
		return holer;
	}

	@Override
	protected void doRequest() {
		// The handler below hides this waiting view whatever answer arrives.
		WaitingView.show(context);
		fetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg){
				// Any answer hides the waiting view; only what == 0 appends the fetched list. The
				// handler runs on the looper of the thread that called doRequest.
				WaitingView.hide();
				if(msg.what==0){
					appendData(fetch.getList());
				}
			}
		});
		
	}

}
