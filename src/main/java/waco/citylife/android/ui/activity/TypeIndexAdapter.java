/*
 * Builds the list of category entries shown for the current city zone. On construction the list
 * comes from a per-zone JSON cache in shared preferences, or from four built-in entries when that
 * cache is empty, so rows appear before any network reply. doRequest asks TypeIndexFetch for the
 * server menu and, on a successful non-empty reply, replaces the list and refreshes the view. Each
 * row shows title and info, plus either a remote icon through the image fetcher or a local
 * drawable chosen by item id.
 */
package waco.citylife.android.ui.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.TypeIndexBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class TypeIndexAdapter extends BaseListViewAdapter<TypeIndexViewHolder, TypeIndexBean>{
	private static final String TAG = "TypeIndexAdapter";
	/**
	 * Default row height in pixels; both constructors overwrite it with the shop_intro_item_hi
	 * dimension, and setViewContent applies it to every row.
	 */
	int itemHi = 100;
	/**
	 * Default for the stored update time when no value has been saved for the zone.
	 */
	long mZero = 0;
	/**
	 * Stays -1 only until the constructors call setRequestStatus.
	 */
	int mStatus = -1;
	public static final int STATUS_REQUEST_LOCATION = 4;
	
	public TypeIndexAdapter(Context ctx) {
		super(ctx);
		// Sets the footer state through changeFooter before any data is loaded.
		setRequestStatus(1);
		mImageThumbSize = context.getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);
		// Fills the list from cache so rows can render before doRequest returns.
		mBeanList = CacheListData();
		itemHi = ctx.getResources().getDimensionPixelSize(R.dimen.shop_intro_item_hi);
	}
	/**
	 * Only this constructor supplies mImageFetcher, which setViewContent uses for rows whose
	 * IconUrl is non-empty.
	 */
	public TypeIndexAdapter(Context ctx,ImageFetcher imageFetcher) {
		super(ctx);
		setRequestStatus(1);
		mImageFetcher = imageFetcher;
		mImageThumbSize = context.getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_size);
		mBeanList = CacheListData();
		itemHi = ctx.getResources().getDimensionPixelSize(R.dimen.shop_intro_item_hi);
	}
	
	@Override
	protected TypeIndexViewHolder initHolder(View view) {
		TypeIndexViewHolder holder = new TypeIndexViewHolder();
		holder.title = (TextView) view.findViewById(R.id.index_title);
		holder.textInfo = (TextView)view.findViewById(R.id.index_info);
		holder.typeImage = (ImageView)view.findViewById(R.id.imageView1);
		holder.rly = (RelativeLayout)view.findViewById(R.id.fri_trend_layout);
		return holder;
	}
	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.type_index_item, null);
	}
	
	/**
	 * The cache key ends in the zone id, so each zone keeps its own list. If nothing is cached,
	 * four entries with ids 1, 2, 5 and 7 and empty icon URLs are built; setViewContent then shows
	 * drawables icon1, icon2, icon5 and icon7 for them.
	 */
	private List<TypeIndexBean> CacheListData(){
		 List<TypeIndexBean> mList = new ArrayList<TypeIndexBean>();
        String listInfo = SharePrefs.get(SystemConst.appContext,
                "key_shop_typeindex_cache"+SystemConst.CURRENT_ZONE_ID, "");
        LogUtil.v(TAG,"listInfo: "+listInfo);
        if (!StringUtil.isEmpty(listInfo)) {
        	mList.addAll(TypeIndexBean.getList(listInfo));
        }
		if(mList.size()<=0){
			TypeIndexBean bean1 = getTypeIndexBean(1, "", "附近商户", "快速查找附近夜生活玩乐好去处", "");
			TypeIndexBean bean2 = getTypeIndexBean(2, "", "热度排名", "每天推荐本地热度前十名商户", "");
			TypeIndexBean bean3 = getTypeIndexBean(5, "", "本地特色", "发现当地有特色的商户", "");
			TypeIndexBean bean4 = getTypeIndexBean(7, "", "关注商户", "曾经关注过的商户都在这里哦", "");
			mList.add(bean1);
			mList.add(bean2);
			mList.add(bean3);
			mList.add(bean4);
		}
		return mList;
	}
	public TypeIndexBean getTypeIndexBean(int id,String iconUrl,String itemTitle,String itemInfo,String url){
		TypeIndexBean bean = new TypeIndexBean();
		bean.ItemID = id;
		bean.IconUrl = iconUrl;
		bean.ItemTitle = itemTitle;
		bean.ItemInfo = itemInfo;
		bean.Url = url;
		return bean;
	}
	
	@Override
	protected void doRequest() {
		try {
			// Reads the zone's saved update time, or 0 if none was stored, and passes it to the
			// fetcher.
			long  modeTime = SharePrefs.get(context,
                    "key_shop_typeindex_time"+SystemConst.CURRENT_ZONE_ID, mZero);
			final TypeIndexFetch mFetcher = new TypeIndexFetch();
			mFetcher.setParamters(modeTime);
			mFetcher.request(new Handler() {
				public void handleMessage(Message msg) {
					// The list is replaced only when the reply succeeds and has at least one item;
					// otherwise the cached or default entries stay on screen.
					if(msg.what == 0 && mFetcher.getShopList().size()>0){
						// Clears first so appendData replaces the rows instead of adding to them.
						mBeanList.clear();
						setFootViewGone();
						appendData(mFetcher.getShopList());
						notifyDataSetChanged();
					}
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
			setFootViewGone();
		}
	}

	protected List<TypeIndexBean> getBeanList() {
		return mBeanList;
	}

	public void clearn() {
		mBeanList.clear();
	}

	public void setRequestStatus(int status) {
		mStatus = status;
		changeFooter(mFootView,status);
	}
	
	@Override
	protected View.OnClickListener getOnClickListener() {
		// Re-running doRequest on click lets the user retry the fetch.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRequest();
			}
		};
	}
	@Override
	protected void setViewContent(TypeIndexViewHolder holder, TypeIndexBean bean,
			int position) {
		holder.rly.getLayoutParams().height = itemHi;
		holder.title.setText(bean.ItemTitle);
		holder.textInfo.setText(bean.ItemInfo);
		// A non-empty icon URL is loaded remotely; otherwise the icon falls back to a local
		// drawable picked by ItemID.
		if(!StringUtil.isEmpty(bean.IconUrl))
			mImageFetcher.loadImage(bean.IconUrl,holder.typeImage,0);
		else{
			setShopTypeImage(holder.typeImage,bean.ItemID);
		}
	}
	/**
	 * Maps ids 1 to 7 to their drawables; any other id, such as 0 or 9, falls back to icon1.
	 */
	private void setShopTypeImage(ImageView typeImage,int shopType){
		switch (shopType) {
		case 1:
			typeImage.setImageResource(R.drawable.type_index_icon1);
			break;
		case 2:
			typeImage.setImageResource(R.drawable.type_index_icon2);
			break;
		case 3:
			typeImage.setImageResource(R.drawable.type_index_icon3);
			break;
		case 4:
			typeImage.setImageResource(R.drawable.type_index_icon4);
			break;
		case 5:
			typeImage.setImageResource(R.drawable.type_index_icon5);
			break;
		case 6:
			typeImage.setImageResource(R.drawable.type_index_icon6);
			break;
		case 7:
			typeImage.setImageResource(R.drawable.type_index_icon7);
			break;
		default:
			typeImage.setImageResource(R.drawable.type_index_icon1);
			break;
		}
	}
}
