/*
 * A grid adapter for gifts a user has received. Type 1 shows only the gift picture in a bare image
 * layout, and any other type also fills in the giver, date, gift name, price, popularity and a
 * return-gift button. doRequest clears the rows and asks for up to Rum gifts of UID, then appends
 * the reply on success. setImageFetcher must run before binding, because every row loads its
 * picture through mImageFetcher.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetUserGiftsFetch;
import waco.citylife.android.ui.adapter.BaseListAdapter;
import waco.citylife.android.util.TimeUtil;

/**
 * 我的礼物 适配器
 */
public class UserGiftAdapter extends BaseListAdapter<UserGiftsHolder, UserGiftsBean> {

	GetUserGiftsFetch fetch = new GetUserGiftsFetch();
	/**
	 * UID is the user whose gifts are listed, Rum is how many are requested, and Type picks the
	 * row layout and which fields are bound.
	 */
	int UID ;
	int Rum ;
	int Type;
	
	protected int mImageThumbSize;
	protected ImageCache.ImageCacheParams cacheParams;
	public ImageFetcher mImageFetcher;

	public UserGiftAdapter(Context ctx, int uId, int num, int type) {
		super(ctx);
		UID = uId;
		Rum = num;
		Type = type;		
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
	}
	
	public void setUID(int UID) {
		this.UID = UID;
	}
	
	/**
	 * The gift cache is named "gifts", and a 1x1 bitmap is the placeholder while loading. Fade-in
	 * is off, so pictures appear at once.
	 */
	public void setImageFetcher(FragmentManager fragmentManager) {
		cacheParams = new ImageCache.ImageCacheParams(context, "gifts");

		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}
	
	@Override
	protected void setViewContent(final UserGiftsHolder holder, final UserGiftsBean bean, int position) {

		holder.pic.setTag(bean.PicUrl);
		mImageFetcher.loadImage(bean.PicUrl, holder.pic, 0);
		// Type 1 rows have only the picture; initHolder leaves the other holder fields unset, so
		// they are skipped here.
		if (Type != 1) {
			holder.name.setText(bean.FromNickName);
			holder.time.setText(TimeUtil.getTimeStrMonth(bean.CreateTimeStamp.longValue()) +"");
			holder.giftName.setText(bean.GiftsName);
			// A wealth cost of zero or less is shown as free.
			if (bean.WealthNum > 0) {
				holder.price.setText("价格:"+bean.WealthNum);
			} else {
				holder.price.setText("价格:免费");
			}
			
			holder.popularity.setText("人气:+"+bean.PopularityNum);
			
			// On another user's gifts the button stays visible but blank, with no new listener. On
			// your own gifts it reads "回赠" and opens GiftsListActivity for the giver, passing
			// their UID and nickname.
			if (UID != UserSessionManager.getUserInfo().UID) {
				holder.giftReturn.setVisibility(View.VISIBLE);
				holder.giftReturn.setText("");
			} else {
				holder.giftReturn.setVisibility(View.VISIBLE);
				holder.giftReturn.setText("回赠");	
				holder.giftReturn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, GiftsListActivity.class);
	            		intent.putExtra("UID", bean.FromUID);
	            		intent.putExtra("toUserName", bean.FromNickName);
	            		context.startActivity(intent);
					}
				});
			}
		}
	}

	@Override
	protected View createItem() {
		// The layout must match initHolder, which looks up the text fields only when Type is not
		// 1.
		return Type == 1 ? View.inflate(context, R.layout.empty_imageview, null) : View.inflate(context, R.layout.my_gift_item, null);
	}

	@Override
	protected UserGiftsHolder initHolder(View view) {
		UserGiftsHolder holder = new UserGiftsHolder();
		holder.pic = (ImageView) view.findViewById(R.id.gift_image);
		if (Type != 1) {
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.giftName = (TextView) view.findViewById(R.id.gift_name);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.popularity = (TextView) view.findViewById(R.id.popularity);
			holder.giftReturn = (Button) view.findViewById(R.id.gift_return_button);
		}
		
		return holder;
	}

	/**
	 * Both lists are cleared before fetching, so a failed reply leaves the grid empty.
	 */
	@Override
	public void doRequest() {
		mBeanList.clear();
		fetch.getList().clear();
		fetch.setParamters(UID, Rum);
		fetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					appendData(fetch.getList());
				}
			}
		});
	}
	
}
