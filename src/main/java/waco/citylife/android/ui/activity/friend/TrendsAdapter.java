/*
 * A paged list adapter for user posts. Each row shows the poster's avatar, name, time and like
 * count, a like button, and up to three picture thumbnails. doRequest fetches one page using flag,
 * PageIndex and PageSize and replaces the rows with the result. It then records the page's poster
 * UIDs, and for a logged-in user GetLikeList fills in each row's like state. The footer click
 * advances PageIndex up to 4, and cleanAndRefresh goes back to page 0. setImageFetcher must run
 * before rows are bound, because binding loads every image through mImageFetcher.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserTrendsBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetLikeListFetch;
import waco.citylife.android.fetch.PopularityLikeYouFetch;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

/**
 * 动态
 */
public class TrendsAdapter extends BaseListViewAdapter<TrendsViewHolder, UserTrendsBean> {

	/**
	 * Reused by likeU for every like; each call overwrites its parameters before requesting.
	 */
	PopularityLikeYouFetch mFetch = new PopularityLikeYouFetch(); 
	/**
	 * Holds the last fetched page; doRequest copies its list into the rows and clear empties it.
	 */
	public TrandsFetch fetcher = new TrandsFetch();
	/**
	 * flag, PageIndex and PageSize are sent with every page request; PageIndex starts at 0 and the
	 * footer stops advancing it at 4.
	 */
	public int flag =0;
	public int PageIndex = 0;
	public int PageSize = 10;
	
	/**
	 * Comma-separated UIDs of the last fetched page, such as "12,7,30", which GetLikeList sends to
	 * ask for like states.
	 */
	String uids = "";

	LayoutInflater myInflater;
	
	private FragmentManager mFragmentManager;
	
	public TrendsAdapter(Context ctx) {
		super(ctx);
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);	
		myInflater=LayoutInflater.from(ctx);
		
	}
	
	/**
	 * Builds an image fetcher with a cache named "thumbs" attached through the fragment manager,
	 * and keeps the manager so addDialog can show the picture gallery.
	 */
	@Override
	public void setImageFetcher(FragmentManager fragmentManager) {
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");
		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		mFragmentManager = fragmentManager;
		mImageFetcher.addImageCache(fragmentManager, cacheParams);
	}
	
	/**
	 * Passes the status to the base adapter's footer; doRequest passes 5 once page 4 has loaded.
	 */
	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}
	
	/**
	 * Likes the poster of the row at position. When the reply's what is above 0, it adds one to
	 * the local LikeNum, sets LikeStatus to 1 and redraws without refetching. The row is looked up
	 * by index when the reply arrives, so it relies on the list being unchanged by then.
	 */
	public void likeU(final int position) {
		final int UID = mBeanList.get(position).UID;
		final int mID = UserSessionManager.getUserInfo().UID;
		mFetch.setParamters(UID);
		mFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what > 0) {
					Toast.makeText(context, ""+mFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					
					mBeanList.get(position).LikeNum = mBeanList.get(position).LikeNum +1;
					mBeanList.get(position).LikeStatus = 1;
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, ""+mFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	
	/**
	 * 设置显示数据
	 * 
	 */
	@Override
	protected void setViewContent(final TrendsViewHolder holder, final UserTrendsBean bean, final int position) {
		// Stored display width, defaulting to 120; a fifth of it sizes the thumbnails. For
		// example, 1080 gives 216 px pictures and a 201 px avatar.
		int displayWidth = SharePrefs.get(context, "key_display_width", 120);
		int w = (int) (displayWidth/5);
		
		holder.icon.getLayoutParams().width = w - 15;
		holder.icon.getLayoutParams().height = w - 15;
		
		holder.image1.getLayoutParams().height = w;
		holder.image2.getLayoutParams().height = w;
		holder.image3.getLayoutParams().height = w;
		
		holder.image1.getLayoutParams().width = w;
		holder.image2.getLayoutParams().width = w;
		holder.image3.getLayoutParams().width = w;
		
		holder.name.setText(bean.Nickname);
		holder.time.setText(	 TimeUtil.getTimeStrSimple(bean.ModDate)+"");  
		holder.icon.setTag(bean.IconPicUrl);
		holder.likeNum.setText(String.valueOf(bean.LikeNum));
		
		// An empty avatar URL shows the bundled placeholder instead of starting a fetch.
		if (StringUtil.isEmpty(bean.IconPicUrl)) {	
			holder.icon.setImageResource(R.drawable.head_launcher_little);
		} else {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		}
		
		
		// The pressed icon appears only for a logged-in user with a nonzero LikeStatus, since like
		// states are loaded only after login.
		if (UserSessionManager.isLogin()) {
			if (bean.LikeStatus != 0) {
				holder.likeU.setImageResource(R.drawable.like_u_press);
			} else {		
				holder.likeU.setImageResource(R.drawable.like_u_default);
			}
		} else {
			holder.likeU.setImageResource(R.drawable.like_u_default);
		}
		
		
		// The listener is set again on each bind so a recycled row acts on its current bean. A
		// logged-out user goes to login, and liking one's own post gets a toast. Otherwise the
		// icon switches to pressed at once, before the server replies.
		holder.likeU.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					if (UserSessionManager.getUserInfo().UID != bean.UID) {
						holder.likeU.setImageResource(R.drawable.like_u_press);
						likeU(position);
					} else {
						Toast.makeText(context, "不能评价自己。", Toast.LENGTH_SHORT).show();
					}
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			} 
		}); 
		
		HolderInitImage(holder, bean);
	}
	
	/**
	 * 显示图片初始化
	 * @param holder
	 * @param bean
	 */
	public void HolderInitImage(TrendsViewHolder holder, UserTrendsBean bean) {
		
		// Index 0 is read with no size check, so PicList must hold at least one picture. Counts of
		// 1 and 2 hide the unused slots, and 3 or more fill all three.
		int count = bean.PicList.size();
		
		holder.image1.setTag(bean.PicList.get(0).SmallPicUrl);
		mImageFetcher.loadImage(bean.PicList.get(0).SmallPicUrl, holder.image1, 0);
		holder.image1.setOnClickListener(getOnClickListener(bean.PicList, 0));
		
		if (count == 1) {
			// Every branch first makes all slots visible, because a recycled row may still have
			// slots hidden from an earlier bean.
			setHolderImage(holder);
 
			// INVISIBLE rather than GONE keeps the empty slots' space, so the thumbnails stay the
			// same size and position.
			holder.image2.setVisibility(View.INVISIBLE);
			holder.image3.setVisibility(View.INVISIBLE);
 
		}
		if (count == 2) {
			setHolderImage(holder);
			holder.image3.setVisibility(View.INVISIBLE);
 
			holder.image2.setTag(bean.PicList.get(1).SmallPicUrl);
			mImageFetcher.loadImage(bean.PicList.get(1).SmallPicUrl, holder.image2, 0);
			holder.image2.setOnClickListener(getOnClickListener(bean.PicList, 1));
			
			
		}
		if (count >= 3) {
			setHolderImage(holder);
 
			mImageFetcher.loadImage(bean.PicList.get(1).SmallPicUrl, holder.image2, 0);
			holder.image2.setOnClickListener(getOnClickListener(bean.PicList, 1));
			
			holder.image3.setTag(bean.PicList.get(2).SmallPicUrl);
			mImageFetcher.loadImage(bean.PicList.get(2).SmallPicUrl, holder.image3, 0);
			holder.image3.setOnClickListener(getOnClickListener(bean.PicList, 2));
		}
	}
	
	/**
	 * Resets all three thumbnail slots to visible; callers then hide the ones their picture count
	 * doesn't fill.
	 */
	protected void setHolderImage(TrendsViewHolder holder) {
		holder.image1.setVisibility(View.VISIBLE);
		holder.image2.setVisibility(View.VISIBLE); 
		holder.image3.setVisibility(View.VISIBLE); 
	}
	
	
	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.trends_item, null);
	}

	/**
	 * Looks up each row widget by id in trends_item once, so binding can reuse them.
	 */
	@Override
	protected TrendsViewHolder initHolder(View view) {
		TrendsViewHolder holder = new TrendsViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.head);
		holder.name = (TextView) view.findViewById(R.id.user_name);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.likeNum = (TextView) view.findViewById(R.id.like_num);
		holder.image1 = (ImageView) view.findViewById(R.id.trends_imageView1);
		holder.image2 = (ImageView) view.findViewById(R.id.trends_imageView2);
		holder.image3 = (ImageView) view.findViewById(R.id.trends_imageView3);
		holder.likeU = (ImageView)view.findViewById(R.id.like_you_btn);
		return holder;
	}

	/**
	 * The waiting view is shown only for the first page. When the user is logged in, the success
	 * path leaves it to GetLikeList's callback to hide it.
	 */
	@Override
	protected void doRequest() {
		if (PageIndex == 0) {
			WaitingView.show(context);
		}
		fetcher.setParams(flag, PageIndex, PageSize);
		fetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Each successful reply replaces the rows rather than adding to them.
					if (mBeanList.size() != 0) {
						mBeanList.clear();
					}
					
					StringBuffer buffer = new StringBuffer();
					int fetcherListSize = fetcher.getList().size();
					
					// Joins the UIDs with no trailing comma: UIDs 3 and 8 give "3,8".
					for(int i=0; i<fetcherListSize; i++){
						int child = fetcher.getList().get(i).UID;
						buffer.append(String.valueOf(child));
						if(i != fetcherListSize-1){
							buffer.append(",");
						}
					}
					uids = buffer.toString();
					appendData(fetcher.getList());
					
					if (!UserSessionManager.isLogin()) {
						WaitingView.hide();
					} else {
						GetLikeList();
					}
					// Page 4 is the last the footer will request, so the footer status changes
					// here.
					if (PageIndex == 4) {
						setRequestStatus(5);
					}
				}
				else{
					WaitingView.hide();
				}
			}
		});
	}
	
	
	
	/**
	 * Footer click: it moves to the next page and requests again, but only while PageIndex is
	 * below 4, so pages 0 to 4 are the most that can be loaded.
	 */
	@Override
	protected View.OnClickListener getOnClickListener() {
		
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PageIndex < 4) {
					PageIndex = PageIndex + 1;
					request();
				}
			}
		};
	}
	
	
	/**
	 * Sends uids with parameter 1, then copies the i-th returned value into the i-th row's
	 * LikeStatus. This pairing relies on the reply following the order of uids. Logged-out users
	 * only get a redraw.
	 */
	public void GetLikeList() {
		if (UserSessionManager.isLogin()) {
			final GetLikeListFetch likeFetch = new GetLikeListFetch();
			likeFetch.setParams(1, uids);
			likeFetch.request(new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                    	int mFetcherSize = likeFetch.getList().size();
                    	for (int i=0; i<mFetcherSize; i++) {
                    		mBeanList.get(i).LikeStatus = likeFetch.getList().get(i);
                    	}
                    	notifyDataSetChanged();
	                    WaitingView.hide();    
                    }else {    	
                    	WaitingView.hide();
                    }
                }
            });
		} else {
			notifyDataSetChanged();
		}
	}


	/**
	 * Empties both the rows and the fetcher's list so an old page is not shown again.
	 */
	public void clear(){
		mBeanList.clear();
		fetcher.getList().clear();
	}
	
	public List<UserTrendsBean> getBeanList() {
		return mBeanList;
	}

	/**
	 * 大图显示的入口监听器
	 */
	private View.OnClickListener getOnClickListener(final ArrayList<PicBean> list, final int position) {
		// Captures the list and the tapped index so the gallery opens on the picture that was
		// tapped.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog(list, position);
			}
		};
	}
	
	
	
	/**
	 * Resets to the first page with size 10 and empties the rows before requesting. The redraw
	 * shows the empty list until the reply arrives.
	 */
	public void cleanAndRefresh() {
		PageIndex = 0;
		PageSize = 10;
		
		this.clear();

		request();
		notifyDataSetChanged();
	}
	
	/**
	 * Passes at most the first three pictures, the same ones the row shows, so position indexes
	 * the same picture in the gallery.
	 */
	protected void addDialog(ArrayList<PicBean> list, final int position) {
		ArrayList<PicBean> newList = new ArrayList<PicBean>();
		int count = list.size();
		if(count > 3){
			for (int i = 0; i < 3; i++) {// 只取前三张图片
				PicBean mBean = list.get(i);
				newList.add(mBean);
			}
		}else{
			newList.addAll(list);
		}
		MMAlert.showGalleryAlert(context, newList, position, this.mFragmentManager);
	}
	
}
