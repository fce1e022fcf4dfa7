/*
 * Shows a paged feed of user posts, each row with avatar, nickname, sex icon, time, text, an
 * optional shop link, the first picture, and like and reply counts. doRequest fills the rows from
 * the cached JSON first, then fetches the first page and hands it to mGetHanlder as FIRST_LOADING.
 * That handler replaces the rows, asks for the signed-in user's like states and starts
 * advanceLoading. advanceLoading uses the last row's ID as a MinID cursor and prefetches the next
 * page into savebeans while PageIndex is counted up. The listener from getOnClickListener posts
 * message 18, which appends that page at once, or sets hurryRefresh so the prefetch appends itself
 * when it arrives.
 */
package waco.citylife.android.ui.weibotrends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetLikeListFetch;
import waco.citylife.android.fetch.GetLoveDynamicForID;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.net.NewNetFetcher.INetFetcher;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.CacheConfigUtil;
import waco.citylife.android.util.CacheUtil;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class UserDynamicListAdapter extends BaseListViewAdapter<NewTrendsViewHolder, UserDynamicBean> {
	/**
	 * Message codes read by mGetHanlder: 17 delivers a first page and 18 asks to append the
	 * prefetched page; elsewhere 8 means the prefetch came back empty and 1 means a failed
	 * request.
	 */
	private final int FIRST_LOADING = 17;
	private final int ADVANCE_LOADING = 18;
	/**
	 * Set to 1 when more rows were asked for before the prefetch finished; the prefetch callback
	 * then posts ADVANCE_LOADING itself and resets it to 0.
	 */
	public int hurryRefresh = 0;
	private Context mContext;
	/**
	 * Prefetch state written by loading(): finished means savebeans holds a parsed page, and
	 * failed means the request or its JSON failed, so the next ask for more retries the prefetch.
	 */
	private boolean finishAdvanceLoading = false;
	private boolean advanceLoadFailed = false;
	public int flag = 1;
	/**
	 * Counts the pages appended after the first and is only used by GetLikeList to place like
	 * states; requests always send PageIndex 0 and page by the MinID cursor instead.
	 */
	public int PageIndex = 0;
	public int PageSize = 10; 
	/**
	 * Picks the cursor sent with a request: 0 sends MaxID, 1 sends MinID, and 3 (or any other
	 * value) sends none; maxOminDID holds the ID that is sent.
	 */
	public int DFlag = 1;
	int  maxOminDID = 0;
	private static final int GET_NEARBY_DYNAMIC_ACTION=0;
	private int likesflag = 0;
	private FragmentManager mFragmentManager;
	/**
	 * Set from the constructor; a nonzero value replaces mRequstType as the Action, and 5 is sent
	 * as the Action even when mRequstType is 0.
	 */
	private int loaddynamcitype = 0;
	private GetLoveDynamicForID likefetch = new GetLoveDynamicForID();
	private static final String TAG = "UserDynamicListAdapter";
	int imageWidth = 0;
	int height =0;
	int iconWidth =0 ;
	LayoutInflater myInflater;
	public UserDynamicListAdapter(Context ctx,int mID,int loadtype) {
		super(ctx);
		myInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		flag = mID; 
 		// The stored display width (120 when unset) sizes the rows: the picture is a fifth of it
 		// and the avatar two thirds of that, e.g. 720 gives 144 and 96 pixels.
 		height = SharePrefs.get(context, "key_display_width", 120);
		imageWidth = height / 5;
		iconWidth = imageWidth *2/3;
 		loaddynamcitype = loadtype;
	}
	/**
	 * Passes the status straight to the footer, using the same codes the handler passes, such as 1
	 * and 5.
	 */
	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}
	/**
	 * Toggles the like on the row at postion: a liked row (LikeStatus 1) sends 0 to unlike, and
	 * any other row sends 1. The row's state and LoverNum change only when the reply has what 0,
	 * so a failed request leaves the row as it was; the count is kept from going below zero.
	 */
	private void likedynamic(final int postion) {
		if (mBeanList.get(postion).LikeStatus == 1) {
			likesflag = 0;// 为取消 喜欢
		} else {
			likesflag = 1;// 喜欢
		}
		likefetch.setParams(likesflag, String.valueOf(mBeanList.get(postion).ID));
		LogUtil.i(TAG, "喜欢按钮的id---------------=" + mBeanList.get(postion).ID);
		likefetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if (mBeanList.get(postion).LikeStatus == 1) {
						mBeanList.get(postion).LikeStatus = 0;
						if (mBeanList.get(postion).LoverNum > 0) {
							mBeanList.get(postion).LoverNum--;
						} else {
							mBeanList.get(postion).LoverNum = 0;
						}
					} else {
						mBeanList.get(postion).LikeStatus = 1;
						mBeanList.get(postion).LoverNum ++;
					}
					notifyDataSetChanged();
				} else {// 服务器请求失败
					Toast.makeText(mContext, likefetch.getErrorDes() + "，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	protected void setViewContent(final NewTrendsViewHolder holder, final UserDynamicBean bean, final int position) {
		holder.icon.getLayoutParams().width = iconWidth; 
		holder.icon.getLayoutParams().height = iconWidth;
		holder.name.setText(ParseMsgUtil.convetToHtml(bean.Nickname, context));
		holder.ysdTime.setText("" + TimeUtil.getTimeStrSimple(bean.CreateDate.longValue()));
		holder.icon.setTag(bean.IconPicUrl);
		holder.likeNum.setText(String.valueOf(bean.LoverNum));
		holder.popNum.setText(String.valueOf(bean.ReviewNUm));
		if (bean.Sex == 1) {
			holder.msex.setImageResource(R.drawable.bg_male_s);
		} else {
			holder.msex.setImageResource(R.drawable.bg_famale_s);
		}
		if (bean.Msg != null && !bean.Msg.equals("")) {
			holder.msg.setVisibility(View.VISIBLE);
			holder.msg.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));
		} else {
			holder.msg.setVisibility(View.GONE);
		}
		// A ShopID of 0 means no shop; otherwise the shop name is shown and a tap opens
		// ShopDetailActivity with SHOP_ID.
		if (bean.ShopID != 0) {
			holder.location_ly.setVisibility(View.VISIBLE);
			holder.mAdds.setText(""+bean.ShopName);
			holder.location_ly.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ShopDetailActivity.class);
					intent.putExtra("SHOP_ID", bean.ShopID);
					mContext.startActivity(intent);
				}
			});
		} else {
			holder.location_ly.setVisibility(View.GONE);
		}
		if (StringUtil.isEmpty(bean.IconPicUrl)) {
			holder.icon.setImageResource(R.drawable.head_launcher_little);
		} else { 
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		}
		// Tapping the avatar opens the poster's profile when signed in, otherwise the login
		// screen.
		holder.icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					IsFriend(bean.UID, bean.IconPicUrl);
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			}
		}); 
		// Like state only shows for a signed-in user; signed out, every row shows the normal icon.
		if (UserSessionManager.isLogin()) {
			if (mBeanList.get(position).LikeStatus != 0) {
				holder.likeU.setBackgroundResource(R.drawable.btn_fav_recentlist_selected);
			} else {
				holder.likeU.setBackgroundResource(R.drawable.btn_fav_recentlist_normal);
			}
		} else {
			holder.likeU.setBackgroundResource(R.drawable.btn_fav_recentlist_normal);
		}
		holder.likeU.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					likedynamic(position);
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});
		// Only the first picture is shown, as a square thumbnail; rows without pictures hide the
		// view.
		int  count = bean.PicList.size();
 		if (count > 0) {
			holder.dynamicImage.setVisibility(View.VISIBLE);
			holder.dynamicImage.getLayoutParams().width  = imageWidth;
			holder.dynamicImage.getLayoutParams().height  = imageWidth;
			holder.dynamicImage.setTag(bean.PicList.get(0).SmallPicUrl);
			mImageFetcher.loadImage(bean.PicList.get(0).SmallPicUrl, holder.dynamicImage, 0); 
		} else {
			holder.dynamicImage.setVisibility(View.GONE);
		}
	}
	@Override
	protected View createItem() { 
		return View.inflate(context, R.layout.all_trends_item, null);
	}
	@Override
	protected NewTrendsViewHolder initHolder(View view) {
		NewTrendsViewHolder holder = new NewTrendsViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.head);
		holder.name = (TextView) view.findViewById(R.id.user_name);
		holder.msg = (TextView) view.findViewById(R.id.msg);//内容
		holder.mAdds = (TextView) view.findViewById(R.id.shop_location);
		holder.location_ly = (RelativeLayout) view.findViewById(R.id.relativeLayout1);// 地址区域
		holder.likeNum = (TextView) view.findViewById(R.id.like_num);// 喜欢数量
		holder.dynamicImage = (ImageView) view.findViewById(R.id.dynamic_image);// 动态中的图片
		holder.ysdTime = (TextView) view.findViewById(R.id.yds_time);
		holder.likeU = (RelativeLayout) view.findViewById(R.id.like_you_ly);// 喜欢我
		holder.msex = (ImageView) view.findViewById(R.id.user_sex);// 性别
		holder.popU = (RelativeLayout) view.findViewById(R.id.pop_you_ly);// 回复
		holder.popNum = (TextView) view.findViewById(R.id.pop_num);// 回复的数量
		return holder;
	}
	/**
	 * Opens the profile of uid, passing whether FriendUtil lists it as a friend; the icon URL is
	 * not used.
	 */
	protected void IsFriend(int uid, String Icon) {
		if (FriendUtil.isInFriendMap(uid)) {
			Intent intent = new Intent(context, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", true);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", false);
			context.startActivity(intent);
		}
	}
	/**
	 * Sets the cursor for the next page: the ID of the last row becomes MinID with DFlag 1, e.g.
	 * rows with IDs 50 down to 41 send MinID 41; an empty list sends no cursor (DFlag 3).
	 */
	public void downMoredata() {
		if (getCount() > 0) {
			maxOminDID = mBeanList.get(getCount() - 1).ID;
			DFlag = 1;
		} else {
			DFlag = 3;
		}
	}
	@Override
	public void doRequest() {
		WaitingView.show(context);
		String cacheConfigString = CacheUtil.getUrlCache(CacheConfigUtil.dynamicCache, CacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG);
		if (!StringUtil.isEmpty(cacheConfigString)) {
			appendData(UserDynamicBean.getListFromJSONArray(cacheConfigString));
		}
   		FetcherParams params = new FetcherParams((new UrlParse("http://api.service.example/API/").appendRegion("User").appendRegion("GetUserDynamicMsgList")));
		params.put("PageIndex", 0);
		params.put("PageSize", PageSize);
		// Request type 0 asks by zone unless loaddynamcitype is 5; other types send an Action and
		// the signed-in UID, with loaddynamcitype taking precedence over mRequstType.
		if (mRequstType == 0) {
			if (loaddynamcitype == 5) {
				params.put("Action", loaddynamcitype);
			} else {
				params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
			}
		} else {
			if (loaddynamcitype != 0) {
				params.put("Action", loaddynamcitype);
				params.put("UID", String.valueOf(UserSessionManager.getUserInfo().UID));
			} else {
				params.put("Action", mRequstType);
				params.put("UID", String.valueOf(UserSessionManager.getUserInfo().UID));
			}
		}
		// A fresh adapter starts with DFlag 1 and maxOminDID 0, so it sends MinID 0 until
		// cleanAndRefresh sets DFlag to 3.
		if (DFlag == 0) {
			params.put("MaxID", String.valueOf(maxOminDID));
		}
		if (DFlag == 1) {
			params.put("MinID", String.valueOf(maxOminDID));
		}
		LogUtil.v(TAG, " 打印获取推荐动态的URL地址dorequest==" + params.toString());
		INetFetcher fetchHandler = new INetFetcher() {
			@Override
			public void sendSuccessMessage(String data) {
				try {
					JSONObject object = new JSONObject(data);
					int code = object.getInt("Code");
					if (code == 0) {
						JSONArray array = object.getJSONArray("MsgList");
						CacheUtil.setUrlCache(array.toString(), CacheConfigUtil.dynamicCache);
						int count = array.length();
						ArrayList<UserDynamicBean> list = new ArrayList<UserDynamicBean>();
						for (int i = 0; i < count; i++) {
							UserDynamicBean bean = UserDynamicBean.get_2(array.getJSONObject(i));
							list.add(bean);
						}
						mGetHanlder.sendMessage(mGetHanlder.obtainMessage(FIRST_LOADING, list));
					} else {
						// A nonzero Code posts message 1, which only hides the waiting view; a
						// JSON error is printed and posts nothing.
						sendErrorMessage(null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void sendErrorMessage(Throwable able) {
				mGetHanlder.sendEmptyMessage(1);
			}
		};
		new NewNetFetcher().request(params.toString(), fetchHandler);
	}
	/**
	 * Holds the prefetched next page; loading() clears it on each reply and ADVANCE_LOADING
	 * appends it.
	 */
	private ArrayList<UserDynamicBean> savebeans;

	/**
	 * Prefetches the next page with the same parameters as doRequest into savebeans, without
	 * touching the rows. Once parsed it sets finishAdvanceLoading and, if a request for more is
	 * already waiting (hurryRefresh 1), posts ADVANCE_LOADING at once. An empty page posts message
	 * 8, which gives the footer status 5 and leaves finishAdvanceLoading false.
	 */
	public void loading(){
		finishAdvanceLoading = false ;
		advanceLoadFailed = false;
		FetcherParams params = new FetcherParams((new UrlParse("http://api.service.example/API/").appendRegion("User").appendRegion("GetUserDynamicMsgList")));
		params.put("PageIndex", 0);
		params.put("PageSize", PageSize);
		if (mRequstType == 0) {
			if (loaddynamcitype == 5) {
				params.put("Action", loaddynamcitype);
			} else {
				params.put("ZoneID", String.valueOf(SystemConst.CURRENT_ZONE_ID));
			}
		} else {
			if (loaddynamcitype != 0) {
				params.put("Action", loaddynamcitype);
				params.put("UID", String.valueOf(UserSessionManager.getUserInfo().UID));
			} else {
				params.put("Action", mRequstType);
				params.put("UID", String.valueOf(UserSessionManager.getUserInfo().UID));
			}
		}
		
		if (DFlag == 0) {
			params.put("MaxID", String.valueOf(maxOminDID));
		}
		if (DFlag == 1) {
			params.put("MinID", String.valueOf(maxOminDID));
		}
		LogUtil.v(TAG, " 打印获取推荐动态的URL地址dorequest==" + params.toString());
		INetFetcher fetchHandler = new INetFetcher() {
			@Override
			public void sendSuccessMessage(String data) {
				try {
					if (savebeans == null) {
						savebeans = new ArrayList<UserDynamicBean>();
					}
					savebeans.clear();
					JSONObject object = new JSONObject(data);
					int code = object.getInt("Code");
					if (code != 0) {
						sendErrorMessage(null);
					} else {
						JSONArray array = object.getJSONArray("MsgList");
						int count = array.length();
						if (count == 0) {
							Message msg = new Message();
							msg.what = 8;
							mGetHanlder.sendMessage(msg);
							return;
						}
						for (int i = 0; i < count; i++) {
							UserDynamicBean bean = UserDynamicBean.get_2(array.getJSONObject(i));
							savebeans.add(bean);
						}

						finishAdvanceLoading = true;
						if (hurryRefresh == 1) {
							LogUtil.i(TAG, "hurryRefresh..................." + hurryRefresh);
								mGetHanlder.sendMessage(mGetHanlder.obtainMessage(ADVANCE_LOADING, savebeans));
							hurryRefresh = 0;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					advanceLoadFailed = true;
				}
			}  
			@Override
			public void sendErrorMessage(Throwable able) {
				advanceLoadFailed = true;
				mGetHanlder.sendEmptyMessage(1);
			}
		};
		new NewNetFetcher().request(params.toString(), fetchHandler);
}

	@Override
	protected OnClickListener getOnClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) { 
				Message msg = new Message();
				msg.what = 18;
				mGetHanlder.sendMessage(msg);
			}
		};
	}

	
	@SuppressLint("HandlerLeak")//Handler可能会引起内存泄漏的问题
	Handler mGetHanlder = new Handler() {
		public void handleMessage(Message msg){
			switch (msg.what) {
			case FIRST_LOADING:
				Object temp = msg.obj;
				if (temp != null) {
					@SuppressWarnings("unchecked")
					List<UserDynamicBean> list = (ArrayList<UserDynamicBean>) temp;
					// The new page's IDs are collected for the like-state lookup before the rows
					// are replaced.
					dynamicid.clear();
					for (int i = 0; i < list.size(); i++) {
						dynamicid.add(String.valueOf(list.get(i).ID));
					}
					mBeanList.clear();
					GetLikeList(dynamicid);
					appendData(list);
					// Starts prefetching the page after this one straight away.
					advanceLoading();
				}
				notifyDataSetChanged();
				WaitingView.hide();
				break;
			case ADVANCE_LOADING:
				// If the prefetch is ready, its page is appended and the next prefetch starts. If
				// not, the footer gets status 1 and hurryRefresh makes the prefetch append itself
				// when done; a failed prefetch is started again here.
				if (finishAdvanceLoading) {
					LogUtil.i(TAG, " savebeans的条数  = " + savebeans.size());
					if (savebeans != null) {
						dynamicid.clear();
						for (int i = 0; i < savebeans.size(); i++) {
							dynamicid.add(String.valueOf(savebeans.get(i).ID));
						}
						GetLikeList(dynamicid);
					}
					
					appendData(savebeans);
					advanceLoading();
				} else {
					LogUtil.i(TAG, "未加载完，等待加载完后立即刷新");
					changeFooter(mFootView, 1);
					hurryRefresh = 1;
					if (advanceLoadFailed) {
						loading();
					}
				}
				LogUtil.i(TAG, "加载完缓存。。。。");
				break;
			case 8:
				changeFooter(mFootView, 5);
				WaitingView.hide();
				break;
			default:
				WaitingView.hide();
				break;
			}
		}
	};
	
	String str = "";
	int LIKE_PERSON = 3;
	NewNetFetcher mFetcher = new NewNetFetcher();
	List<String> dynamicid = new ArrayList<String>();
	/**
	 * Asks for the signed-in user's like state of the given post IDs, joined with commas (12, 15,
	 * 20 gives "12,15,20"), under type LIKE_PERSON 3. Each returned value goes to one row in
	 * order: from row 0 when PageIndex is 0, otherwise from row (PageIndex - 1) * 10, so with
	 * PageIndex 3 the first value lands on row 20. When signed out, it only refreshes the list.
	 */
	public void GetLikeList(List<String> mstr){
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < mstr.size(); i++) {
			buff.append(mstr.get(i));
			if (i != mstr.size()-1) {
				buff.append(",");
			}
		}
		str = buff.toString();
		if (UserSessionManager.isLogin()) {
			final GetLikeListFetch likelistFetch = new GetLikeListFetch();
			likelistFetch.setParams(LIKE_PERSON, str);
			likelistFetch.request(new  Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {// 成功
						int mFetcherSize = mBeanList.size(); 
						int mLikeListSize  = likelistFetch.getList().size();
						int fixitemconut = (PageIndex -1) * 10 ; 
						LogUtil.e(TAG, " 适配器中的数据大小" +mBeanList.size() + " 页数=" + PageIndex + " fix的大小="+ fixitemconut + " 获取的喜欢列表大小"+ mLikeListSize );
						for (int i = 0 ;i<mFetcherSize; i++) {
							if (i < mLikeListSize) {
								if (PageIndex == 0) {
									mBeanList.get(i).LikeStatus = (Integer) likelistFetch.getList().get(i);
								} else if (PageIndex > 0) {
									mBeanList.get(i+fixitemconut).LikeStatus = (Integer) likelistFetch.getList().get(i);
								}
							}
						}
						notifyDataSetChanged();
					}
					// The waiting view is hidden whatever the reply.
					WaitingView.hide();
				}
			});
		} else {
			notifyDataSetChanged();
		}
	
	}
	
	 

	 
	public void clear() {
		mBeanList.clear();
	}
	/**
	 * Sets the cursor from the current last row, starts the prefetch and counts the page; the
	 * cursor must be set first because loading() reads DFlag and maxOminDID.
	 */
	public void advanceLoading(){
		downMoredata() ; 
		    loading(); 
		PageIndex++;
	}
	public List<UserDynamicBean> getBeanList() {
		return mBeanList;
	}
	/**
	 * Resets paging to the first page with no cursor (DFlag 3) and empties the rows before calling
	 * request().
	 */
	public void cleanAndRefresh() {
		LogUtil.v(TAG, "UserDynamicList cleanAndRefresh ");
		PageIndex = 0;
		PageSize = 10;
		DFlag = 3;
		clear();
		request();
		notifyDataSetChanged();
	}
	/**
	 * Shows at most the first three pictures in a gallery, opened at position.
	 */
	protected void addDialog(ArrayList<PicBean> list, int position) {
		ArrayList<PicBean> newList = new ArrayList<PicBean>();
		int count = list.size();
		if (count > 3) {
			for (int i = 0; i < 3; i++) {
				PicBean mBean = list.get(i);
				newList.add(mBean);
			}
		} else {
			newList.addAll(list);
		}
		MMAlert.showGalleryAlert(context, newList, position, mFragmentManager);
	}
 
	 
	private int mRequstType;

	/**
	 * Maps a tab position to a request type: 1, 2 and 3 become 2, 3 and 4, and any other value is
	 * kept, so 0 keeps the zone feed.
	 */
	public void setRequesType(int position) {
		switch (position) {
		case 1:
			mRequstType = 2;
			break;
		case 2:
			mRequstType = 3;
			break;
		case 3:
			mRequstType = 4;
			break;
		default:
			mRequstType = position;
			break;
		}
	}

	 

}
