/*
 * Shows a shop's dynamics (user posts) as a list. The list is built from the shop's top-popularity
 * post, posts from the shop's dynamic list and, when fewer than three own posts exist, recent Sina
 * Weibo posts for the shop's POI. onCreate starts a chain of asynchronous fetches: the top post,
 * its love count, the shop list, then the Sina POI ID and its timeline, each started from the
 * previous request's Handler callback. Results collect in mDynamicList, malldynamiclist and
 * mweibodynamic, and mHandler copies them into ShopDynamicAdapter, then asks for like status for
 * logged-in users. Likes can be toggled on a row or synced back from the detail screen through
 * onActivityResult.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.GetLoveListFromDynamicBean;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetLikeListFetch;
import waco.citylife.android.fetch.GetLoveDynamicForID;
import waco.citylife.android.fetch.GetLoveListFromDynamicFetch;
import waco.citylife.android.fetch.GetShopFirstDynamicMsgFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.ui.weibotrends.DynamicDetailActivity;
import waco.citylife.android.ui.weibotrends.GetShopSinaPOIIDFetch;
import waco.citylife.android.ui.weibotrends.GetUserDynamicMsgListFetch;
import waco.citylife.android.ui.weibotrends.UserDynamicListActivity;
import waco.citylife.android.ui.weibotrends.WeiboUserDetailInfoActivity;
import waco.citylife.android.ui.weibotrends.mPlaceAPI;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class ShopDetailDynamicFrament extends ListFragment{
	protected static final String TAG = "ShopDetailDynamicFrament";

	 /**
	  * The hosting activity, captured in onCreate and used for every toast, intent and the waiting
	  * view.
	  */
	 private Context mContext;
     private ShopBean  mShopBean;
     private ShopDynamicAdapter mAdapter ; 
     private ImageFetcher mImageFetcher;
     private static final String IMAGE_CACHE_DIR = "thumbs";
     private static final String CHECKINSUS = "shop_user_check_in_sus";
	 /**
	  * mDynamicList holds the shop's own posts with the top-popularity post at index 0;
	  * malldynamiclist is a copy of it with Sina posts appended; mweibodynamic holds only the Sina
	  * posts parsed from the POI timeline.
	  */
	 private List<UserDynamicBean> mDynamicList = new ArrayList<UserDynamicBean>();
	 private List<UserDynamicBean> mweibodynamic  = new ArrayList<UserDynamicBean>();
	 private List<UserDynamicBean> malldynamiclist = new ArrayList<UserDynamicBean>();
	 private int mImageThumbSize;  //图片展示的设置dp
	 private String mPoiID;  //新浪商户ID
	 /**
	  * ID of mDynamicList's first entry, used to drop that same post from the fetched shop list.
	  */
	 private int TopPopularityDynamicID;
	 /**
	  * Handler codes: FULSH_LISTVIEW shows mDynamicList alone and queries like status, while
	  * FLUSH_DYNAMIC_LIST shows malldynamiclist with the Sina posts appended.
	  */
	 private static final int FULSH_LISTVIEW = 10; 
	 final int FLUSH_DYNAMIC_LIST = 2;
	 final int FLUSH_YDS_DYNAMIC_LIST = 3;
	 /**
	  * Action values for sinaShopPoiID; only DYNAMIC_ACTION_FROM_CITYLIFE makes it fetch the
	  * timeline and refresh the list.
	  */
	 final int DYNAMIC_ACTION_FROM_SINA = 0;
	 final int DYNAMIC_ACTION_FROM_CITYLIFE = 1;
	 /**
	  * Screen width in pixels; onCreate derives spacing from it, and getView sizes avatars and
	  * pictures from width, spacing and unitDip2Pix.
	  */
	 private int diswidth;//屏幕的宽度
	 private int spacing = 10;//图片的间距
	 private int unitDip2Pix = 0; //图片设置单位像素
	 private View footView;
	 private boolean isgetdata = false;
	 private static int first = 0;
	 private int likesflag = 0;
	 private GetLoveDynamicForID likefetch = new GetLoveDynamicForID();
	 private GetLoveListFromDynamicBean lovebean = new GetLoveListFromDynamicBean();
	 private List<GetLoveListFromDynamicBean> loveslist = new ArrayList<GetLoveListFromDynamicBean>();
	 private View emptyview;
	 /**
	  * Static, so shared by every instance; sent as the "flag" extra to DynamicDetailActivity.
	  */
	 private static int flag = 1;
	 /**
	  * LikeStatus of the row opened in DynamicDetailActivity, saved before launch so
	  * onActivityResult can tell whether the like state changed.
	  */
	 private int oldlikestatus = 0;
	 
 /**
  * Builds the fragment with the shop's serialized data under "ShopData", which onCreate and
  * ReSetAdapterData parse with ShopBean.get, plus the boolean "first".
  */
 static ShopDetailDynamicFrament newinstance(FragmentManager mFManager,String data,boolean first) {
	      LogUtil.v(TAG, "newinstance ");
           ShopDetailDynamicFrament newFragment = new ShopDetailDynamicFrament();
           Bundle bundle = new Bundle();
           bundle.putString("ShopData",data);
           bundle.putBoolean("first",first);
           newFragment.setArguments(bundle);
           return newFragment;
    }
 boolean hasResetData = false;
 public ShopDetailDynamicFrament(){
 }
 /** * 给Activity调用的更新页面接口 * */
  public void ReSetAdapterData(){
	  // Refetches from scratch. When no shop has been parsed yet, it first parses the arguments
	  // and creates the adapter if onActivityCreated has not, so the fetch callbacks have an
	  // adapter to fill. In that branch the waiting view is hidden right after the fetch starts;
	  // in the other, the fetch chain hides it.
	  WaitingView.show(mContext);
	  if(mShopBean !=null){
		  hasResetData = true;
		  getShopTopPopularityPerson();
	  }else{
		  String data = getArguments().getString("ShopData");
		  mShopBean =  ShopBean.get(data);
		  hasResetData = true;
		  if(mAdapter == null){
			  mAdapter =  new ShopDynamicAdapter(mContext);
			  setListAdapter(mAdapter);
		  }
		  getShopTopPopularityPerson();
		  WaitingView.hide();
	  }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      LogUtil.v(TAG,"oncreated"+mDynamicList.size());
	 	  // The arguments must carry ShopData, since every fetch below reads mShopBean.ShopID.
	 	  mContext = getActivity();
	      String  data =  getArguments().getString("ShopData");
	      mShopBean =  ShopBean.get(data);
	      Display display = getActivity().getWindowManager().getDefaultDisplay();  
	      diswidth = display.getWidth();
		  // Integer division: on a 720-pixel-wide screen spacing is 720/49 = 14 pixels.
		  spacing = diswidth/49;//图片的间距
		  unitDip2Pix = getResources().getDimensionPixelSize(R.dimen.detail_image_unit_spacing);
	      mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		  ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
		  // The memory cache may take a quarter of the app's memory; this one fetcher loads
		  // avatars and post thumbnails in getView and is paused, flushed and closed by the
		  // lifecycle methods below.
		  cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
		  mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
	      mImageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	      // The fetch chain starts here, before onActivityCreated creates mAdapter; its callbacks
	      // use the adapter, so they rely on the view being set up when the responses arrive.
	      getArguments().getBoolean("first");
		  //第一次加载从服务器请求数据列表
		  getShopTopPopularityPerson();
  }


  View v;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        LogUtil.v(TAG,"oncreatedview");
	        v = inflater.inflate(R.layout.shop_detail_dynamic_fragment, container, false);
	  		// Set as the ListView's empty view in initdynamicview, so it shows while the adapter
	  		// has no rows.
	  		emptyview = (RelativeLayout) v.findViewById(R.id.list_empty);
	        return v;
  }
  

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    LogUtil.v(TAG,"onactivitycreated");
		initdynamicview();
  }
  
  private View initfootview(){
		// The footer opens the full dynamic list for this shop, with the Sina POI ID if it is
		// already known, under request code 80; guests get the login screen instead.
		footView = LayoutInflater.from(mContext).inflate(R.layout.empty_foot_textview, null);
		TextView textview = (TextView) footView.findViewById(R.id.foot_text);
		textview.setText(">>>查看更多>>>");
		footView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!UserSessionManager.isLogin()){
							startActivity(new Intent(mContext,LoginActivity.class));
						}else{
							Intent intent = new Intent(mContext,UserDynamicListActivity.class);
							intent.putExtra("ShopName", mShopBean.ShopName);
							intent.putExtra("ShopID", mShopBean.ShopID);
							intent.putExtra("PoiID", mPoiID);
							startActivityForResult(intent,80);
						}
					}
				});
		return footView;
  }
  

	private void initdynamicview() {
		LogUtil.v(TAG,"initdynamicview"+mDynamicList.size());
		footView = initfootview();
		// The footer is added before setListAdapter; on older Android versions ListView accepts
		// footers only before an adapter is set.
		getListView().setEmptyView(emptyview);
		getListView().addFooterView(footView);
	    mAdapter = new ShopDynamicAdapter(mContext);
	    setListAdapter(mAdapter);
		// The adapter also listens for scroll state, so rows are rebound when scrolling stops.
		getListView().setOnScrollListener(mAdapter);
	    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3) {
					if(UserSessionManager.isLogin()){
						// A tapped row opens its detail under request code 16; its current
						// LikeStatus is saved so the result changes the love count only if the
						// state actually changed.
						oldlikestatus = mAdapter.getItem(pos).LikeStatus;
						Intent intent =  new Intent(mContext,DynamicDetailActivity.class);
						intent.putExtra("DynamicAction", mAdapter.getItem(pos).Action);
						intent.putExtra("DynamicData", mAdapter.getItem(pos).toString());
						intent.putExtra("JumpShopFlag", 1);	
						intent.putExtra("flag", flag);
						startActivityForResult(intent,16);
					}else{
						startActivity(new Intent(mContext,LoginActivity.class));
					}
				}
			});
		}
	
    public void getShopTopPopularityPerson(){
   	 WaitingView.show(mContext);
	 // All three lists are cleared so a refetch does not append to old data; the adapter keeps its
	 // rows until a flush message replaces them.
	 mDynamicList.clear();
	 malldynamiclist.clear();
	 mweibodynamic.clear();
   	 final GetShopFirstDynamicMsgFetch firstDynamicMsgFetcher = new GetShopFirstDynamicMsgFetch();
   	 firstDynamicMsgFetcher.getDynamicList().clear();
   	 firstDynamicMsgFetcher.addParams(mShopBean.ShopID);
   	 // On success the top post, if any, goes to index 0 of mDynamicList, its love count is
   	 // requested separately, and the shop list fetch follows. On failure the chain stops here with
   	 // a toast.
   	 firstDynamicMsgFetcher.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					//获取人气王第一条动态的消息，放到动态列表首位
					mDynamicList.addAll(firstDynamicMsgFetcher.getDynamicList());
					LogUtil.v(TAG,"获取商户人气动态王数量: "+firstDynamicMsgFetcher.getDynamicList()+" ^^动态list的大小 "+mDynamicList.size());
					if(firstDynamicMsgFetcher.getDynamicList() != null && firstDynamicMsgFetcher.getDynamicList().size()>0){
					 //获取人气王动态的喜欢信息
						 getlovethisdynamicuser(firstDynamicMsgFetcher.getDynamicList().get(0).ID);
					}
					//开始执行列表加载
					getDynamicList();
				}else{
					WaitingView.hide();
					Toast.makeText(mContext, firstDynamicMsgFetcher.getErrorDes()+"，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
   	 });
    }
    
    /**
     * Requests the love list of one post, keeps the result in loveslist and writes its LoverNum
     * onto mDynamicList's first entry, where the top post sits.
     */
    private void getlovethisdynamicuser(int dynamicid) {
    	final GetLoveListFromDynamicFetch loveimagefetch = new GetLoveListFromDynamicFetch();
	    loveimagefetch.setParams(dynamicid,1,0);
	    loveimagefetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0){
					lovebean = loveimagefetch.get();
					loveslist.add(lovebean);
					// This response arrives independently of the rest of the chain; it changes the
					// shared bean object, so the adapter shows the count whether it already holds
					// that bean or receives it later.
					mDynamicList.get(0).LoverNum = lovebean.LoverNum;
					LogUtil.v(TAG,"获取人气王动态的喜欢数量 原始数据 "+mDynamicList.get(0).LoverNum+" 获取后的数据"+lovebean.LoverNum);
					mAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(mContext, loveimagefetch.getErrorDes()+"，请重试。", Toast.LENGTH_SHORT).show();
				}
			}
    	  });
	}
    
    
    /**
     * 从服务器获取商户的动态列表
     */
    protected void getDynamicList() {
    	 final GetUserDynamicMsgListFetch mDynamicFetch = new GetUserDynamicMsgListFetch();
         mDynamicFetch.GetFetchList().clear();
		 mDynamicFetch.setParams(mShopBean.ShopID, 2, 0, 2, 0,3);
		 mDynamicFetch.request(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==0){
						int size = mDynamicFetch.GetFetchList().size();
						 //分析按照当前list内数据项为列表首条，去掉fetch回来的相同的动态ID
						if(mDynamicList.size()>0){
							TopPopularityDynamicID = mDynamicList.get(0).ID;//本店人气王ID
							LogUtil.v(TAG,"本店人气王ID"+ TopPopularityDynamicID+" ^^^"+mDynamicList.size());
							for(int i=0;i<size;i++){
								if(mDynamicFetch.GetFetchList().get(i).ID!=TopPopularityDynamicID){
									 mDynamicList.add(mDynamicFetch.GetFetchList().get(i));
									 if(i == 0)break;
								 }
							}
						}else{
							 // Without a top post, only the first fetched item is kept.
							 if(size > 0)
							 mDynamicList.add(mDynamicFetch.GetFetchList().get(0));
						}
						LogUtil.v(TAG," 执行获取动态后的列表大小"+mDynamicList.size());
						
						//获取新浪商超动态
						initYDSDynamicView();
					}else{
						WaitingView.hide();
						Toast.makeText(mContext, mDynamicFetch.getErrorDes()+"，请重试。", Toast.LENGTH_SHORT).show();
					}
				}
		   });
	}
    
    
	/**
	 * 合并动态列表，动态不足3条时获取新浪商户动态
	 */
	private void initYDSDynamicView() {
		LogUtil.v(TAG," 加入sinaPOIID: "+mDynamicList.size());
		// malldynamiclist starts as a copy of the own posts, so Sina posts can be appended later
		// without touching mDynamicList.
		if(mDynamicList.size() >0 ){
			malldynamiclist.addAll(mDynamicList);
			// With three or more own posts no Sina request is made and the list is shown at once;
			// for example top ID 5 with fetched [5, 8, 9] yields three posts.
			if(mDynamicList.size()<3){
				//如果动态数小于3条，试着为其添加新浪微博商户的数据
				sinaShopPoiID(DYNAMIC_ACTION_FROM_CITYLIFE);
			}else{
				//消息刷新动态UI，剔除等待加载状态
			    Message msg2Handler = new Message();
				msg2Handler.what = FULSH_LISTVIEW;
				mHandler.sendMessage(msg2Handler);
			}
		}else{
			//如果动态数为0，为其添加新浪微博商户的数据
			sinaShopPoiID(DYNAMIC_ACTION_FROM_CITYLIFE);
		}
		// Hidden right after the next request starts, not when it finishes; GetLikeList hides it
		// again once like status arrives.
		WaitingView.hide();
	}
	
	/**
	 * Looks up the shop's Sina POI ID. With DYNAMIC_ACTION_FROM_CITYLIFE both success and failure
	 * end in a FULSH_LISTVIEW refresh, and success also starts the timeline request; any other
	 * action only stores the ID.
	 */
	private void sinaShopPoiID(final int action){
        LogUtil.v(TAG,"获取商家对应的sinaid,Action: "+action);
    	final GetShopSinaPOIIDFetch mPoiIDFetch = new GetShopSinaPOIIDFetch();
    	mPoiIDFetch.setParams(mShopBean.ShopID);
    	mPoiIDFetch.request(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==0){
						mPoiID = mPoiIDFetch.poiID;
						if(action == DYNAMIC_ACTION_FROM_CITYLIFE){
			                //请求动态信息
							getWeiboDynamic();
							// The refresh is posted right after the Weibo request starts, so own
							// dynamics show first; FLUSH_DYNAMIC_LIST later replaces the adapter
							// contents with own plus Sina items. If the POI lookup fails, only
							// this refresh is sent.
							Message msg2Handler = new Message();
							msg2Handler.what = FULSH_LISTVIEW;
							mHandler.sendMessage(msg2Handler);
						}
					}else if(action == DYNAMIC_ACTION_FROM_CITYLIFE){
						mHandler.sendEmptyMessage(FULSH_LISTVIEW);
					}
				}
    	});
    }
	/**
	 * Requests the POI timeline and turns each status into a UserDynamicBean marked as Sina
	 * content. ID -1 hides the like control and keeps the post out of like-status queries, and
	 * Action 1 switches getView and IsFriend to Sina time formatting and the Weibo user screen.
	 */
	private void getWeiboDynamic(){
		  LogUtil.v("ShopDatailActivity","getWeiboDynamic");
		  mPlaceAPI placeApi =  new mPlaceAPI(null);
		  placeApi.poiTimeline(mPoiID, 0L, 0L, 2, 1, true, new RequestListener(){
				@Override
				public void onComplete(String stream) {
				try {
		 			 mweibodynamic.clear();
					 // A body of exactly "[]", or one without statuses, leaves mweibodynamic
					 // empty, but FLUSH_DYNAMIC_LIST is still sent, so the adapter is refilled
					 // from malldynamiclist.
					 if(!stream.equals("[]")){
					 JSONObject temp = new JSONObject(stream);
					 if(!temp.isNull("statuses")){
					 JSONArray array = temp.getJSONArray("statuses");
					 int count = array.length();
					 for (int i = 0; i < count; i++) {
						 JSONObject object = array.getJSONObject(i);
						 UserDynamicBean bean = new UserDynamicBean();
						 bean.CreateDate = 000l;
						 bean.ID = -1;
						 bean.UID = 0;
					 	 bean.sinaDynamicID  = object.getLong("id");//微博ID
						 bean.ShopZoneID = SystemConst.CURRENT_ZONE_ID;
						 bean.Msg = object.getString("text");
						 bean.ReviewNUm = object.getInt("comments_count");
						 bean.SinaCreateTime =  object.getString("created_at");
						 bean.RepostNum = object.getInt("reposts_count");
						 bean.Action = 1;
						 
						 PicBean picBean = new PicBean();
						 if(!object.isNull("thumbnail_pic"))picBean.SmallPicUrl = object.getString("thumbnail_pic");
						 if(!object.isNull("original_pic"))picBean.BigPicUrl = object.getString("original_pic");
						 // Every status gets one PicBean even when neither picture field is
						 // present; getView decides visibility from the first PicBean's small URL.
						 if(picBean != null) bean.PicList.add(picBean);
						 
						 
						 JSONObject tObject = object.getJSONObject("user");
						 if(tObject!=null){
							 bean.longID =  tObject.getLong("id");
							 bean.Nickname = tObject.getString("screen_name");
							 bean.IconPicUrl = tObject.getString("profile_image_url");
							 bean.ZoneName = tObject.getString("location");
							 String  mgender = tObject.getString("gender");
							 bean.BigPicUrl = tObject.getString("avatar_large");
							 // Any gender other than "m" is stored as 2, which getView shows with
							 // the female icon.
							 if(mgender.equals("m")){
								 bean.Sex = 1;
							 }else{
								 bean.Sex = 2;
							 }
							 mweibodynamic.add(bean);
						 }

					 }
					 }
				  }
				   LogUtil.v("poi_timeline", stream.toString());
				   // A JSONException, such as a missing required key, skips this message, so no
				   // Sina posts are added; onError and onIOException only log.
				   mHandler.sendEmptyMessage(FLUSH_DYNAMIC_LIST);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}//end @onComplete
				@Override
				public void onError(WeiboException arg0) {
					LogUtil.v("ShopDetailDynamicFrament", arg0.getMessage());
				}
				@Override
				public void onIOException(IOException arg0) {
					LogUtil.v("ShopDetailDynamicFrament", arg0.getMessage());
				}
			});
	}
	
	/**
	 * Handles the two refresh messages; each replaces the adapter's rows wholesale with clear and
	 * appendData instead of merging.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == FLUSH_DYNAMIC_LIST) {
				//刷新动态
				malldynamiclist.addAll(mweibodynamic);
				mAdapter.clear();
				mAdapter.appendData(malldynamiclist);
				mAdapter.notifyDataSetChanged();
			}
			if (msg.what == FULSH_LISTVIEW) {
				//刷新动态
				mAdapter.clear();
				mAdapter.appendData(mDynamicList);
				dynamicid.clear();
				 //获取列表中所有需要展示的信息
				for(int i=0;i<mDynamicList.size();i++){
					// Only own posts (ID not -1) go into the like-status query. This message shows
					// mDynamicList alone, so Sina rows are not shown until FLUSH_DYNAMIC_LIST
					// arrives.
					if(mDynamicList.get(i).ID!=-1){
						dynamicid.add(String.valueOf(mDynamicList.get(i).ID));
						LogUtil.v(TAG, "商户动态的——动态的喜欢数量"+mDynamicList.get(i).LoverNum);
					}
				}
				GetLikeList(dynamicid);//是否有喜欢此动态
				LogUtil.v(TAG,"adapter List size"+mAdapter.getCount()+"   "+mDynamicList.size());
				mAdapter.notifyDataSetChanged();
				}
			}
		};
		//一次性获取所有信息列表的状态
		String str = "";
		/**
		 * Type code sent with the like-status query; str keeps the last comma-joined ID list.
		 */
		int LIKE_PERSON = 3;
		List<String> dynamicid = new ArrayList<String>();
		/**
		 * Joins the IDs with commas, for example ["12", "15"] becomes "12,15", and an empty list
		 * gives an empty string. For a logged-in user the returned statuses are applied by
		 * position: adapter row i gets entry i while i is below both the row count and the result
		 * size, and later rows keep their status.
		 */
		public void GetLikeList(List<String> mstr){
			StringBuffer buff = new StringBuffer();
			for(int i=0;i<mstr.size();i++){
				buff.append(mstr.get(i));
				if(i!=mstr.size()-1){
					buff.append(",");
				}
			}
			str = buff.toString();
			if(UserSessionManager.isLogin()){
				  final GetLikeListFetch likeFetch = new  GetLikeListFetch();
		          likeFetch.setParams(LIKE_PERSON, str);
		          likeFetch.request(new Handler(){
						@Override
						public void handleMessage(Message msg) {
							if(msg.what==0){
								int mFetcherSize = mAdapter.getCount();
								int mLikeListSize = likeFetch.getList().size();
								for(int i=0;i<mFetcherSize;i++){
								    if(i<mLikeListSize){
								    	mAdapter.getItem(i).LikeStatus = likeFetch.getList().get(i);
								    }
								}
								mAdapter.notifyDataSetChanged();
							}
							// The waiting view is hidden whether or not the query succeeded;
							// guests skip the query and only rebind.
							WaitingView.hide();
						}
		          });
			}else{
				mAdapter.notifyDataSetChanged();
			}
		}

	/**
	 * Keeps its own row list, filled only by clear and appendData from the fragment, and binds
	 * each UserDynamicBean to a row; as the scroll listener it rebinds rows when scrolling stops.
	 */
	public class ShopDynamicAdapter extends BaseAdapter  implements AbsListView.OnScrollListener{
		private List<UserDynamicBean> mlists = new ArrayList<UserDynamicBean>();
		private Context mcontext;
		public ShopDynamicAdapter(Context context){
			mcontext = context;
			LogUtil.v(TAG, "mlists size: "+mlists.size()+"   mDynamicList size"+mDynamicList.size()+"    malldynamiclist size"+malldynamiclist.size());
		}
		@Override
		public int getCount() {
			return mlists.size();
		}
		@Override
		public UserDynamicBean getItem(int position) {
			return mlists.get(position);
		}
		public void appendData(List<UserDynamicBean> list) {
			mlists.addAll(list);
		}
		public void clear(){
			mlists.clear();
		}
		@Override
		public long getItemId(int position) {
			// Returns the position for valid positions and 0 otherwise, so with 3 rows position 2
			// gives 2 and position 5 gives 0; position 0 also gives 0.
			return position == 0 ? 0 : position < getCount() ? position : 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final dynamicholder holder;
		    // Recycled rows reuse the holder stored in the tag, so each field and visibility below
		    // is set on every call to clear values left from the previous bean.
		    if(convertView == null){
		    	convertView = LayoutInflater.from(mcontext).inflate(R.layout.shop_dynamic_item, null);
				holder = new dynamicholder();	
				holder.mhead = (ImageView) convertView.findViewById(R.id.pic);
				holder.mname = (TextView) convertView.findViewById(R.id.text_name);
		        holder.mmsg = (TextView) convertView.findViewById(R.id.text_msg);
		        holder.mCommentCount = (TextView) convertView.findViewById(R.id.pop_num);
		        holder.mlike = (TextView) convertView.findViewById(R.id.like_num);
		        holder.likeU = (RelativeLayout) convertView.findViewById(R.id.like_you_ly);
		        holder.mtime = (TextView) convertView.findViewById(R.id.shop_dynamic_time);
		        holder.mfrom = (TextView) convertView.findViewById(R.id.from_tv);
		        holder.msex = (ImageView) convertView.findViewById(R.id.user_sex);
				convertView.setTag(holder);
			 }else{
				holder = (dynamicholder) convertView.getTag();
			 }
			 final UserDynamicBean bean = mlists.get(position);			
		     holder.mname.setText(bean.Nickname); 
			 holder.mmsg.setText(ParseMsgUtil.convetToHtml(bean.Msg, mcontext));
			 if(bean.LikeStatus == 1){
					holder.likeU.setSelected(true);	
			 }else{
					holder.likeU.setSelected(false);	
			 }
			 // Sina posts (ID -1) cannot be liked, so their like control is hidden; the listener
			 // is rebuilt on each bind because a recycled row gets a new position.
			 if(bean.ID==-1){
				 holder.likeU.setVisibility(View.GONE);	
			 }else{
				 holder.likeU.setVisibility(View.VISIBLE);	
				 holder.likeU.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(UserSessionManager.isLogin()){
							likedynamic(position);	
						}else{
							mContext.startActivity(new Intent(mContext,LoginActivity.class));
						}
					}
				 });
			 }
			 holder.mlike.setText(String.valueOf(bean.LoverNum));
			 holder.mCommentCount.setText(String.valueOf(bean.ReviewNUm));

	         // Action 1 marks a Sina post: its time comes from the Sina timestamp string and the
	         // source label is shown.
	         if(bean.Action==1){
	  			 String ComeFrom="";
						ComeFrom = TimeUtil.getWeiboTimeFormStrOnlyHours(bean.SinaCreateTime);
						holder.mtime.setText(ComeFrom);
						holder.mfrom.setVisibility(View.VISIBLE);
						holder.mfrom.setText("来自:新浪微博");
				}else{
				   holder.mtime.setText(""+TimeUtil.getTimeStrSimple(bean.CreateDate.longValue()));
				   holder.mfrom.setVisibility(View.GONE);
				}


			 if(bean.Sex == 1){
				 holder.msex.setImageResource(R.drawable.bg_male_s);
			 }else{
				 holder.msex.setImageResource(R.drawable.bg_famale_s);
			 }
			 
			 //动态适配宽度
			 int itemwidth = diswidth-(spacing*7);
			 // The screen width less seven spacings is split into six. With 720 pixels and spacing
			 // 14, itemwidth is 622 and imagewidth 103; avatars are 5 units smaller and pictures
			 // 10 units larger.
			 int imagewidth = itemwidth/6;//显示图片的尺寸		
			 //设置用户头像尺寸
				holder.mhead.getLayoutParams().height=imagewidth-unitDip2Pix*5;
				holder.mhead.getLayoutParams().width=imagewidth-unitDip2Pix*5;
		
			 // Rows without an avatar URL get the default head drawable, replacing any image left
			 // on a recycled row.
			 if(!StringUtil.isEmpty(bean.IconPicUrl))
		    	 mImageFetcher.loadImage(bean.IconPicUrl, holder.mhead,7);//用户小头像
		     else
		    	 holder.mhead.setImageResource(R.drawable.head_launcher_little);
		     
			 // Opens the poster's profile through IsFriend.
			 holder.mhead.setOnClickListener(new View.OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					IsFriend(bean);
 				}
 			  });
			 //设置动态的图片
			 ImageView dImage = (ImageView) convertView.findViewById(R.id.image1);
			  // Only the first picture is shown; a missing or empty list, or an empty small URL,
			  // hides the image view.
			  if(bean.PicList!=null && !bean.PicList.isEmpty()){
				  PicBean picBean = bean.PicList.get(0);
        		  if(!StringUtil.isEmpty(picBean.SmallPicUrl)){
        			  dImage.setVisibility(View.VISIBLE);
        			  dImage.setTag(picBean.SmallPicUrl);
        			  mImageFetcher.loadImage(picBean.SmallPicUrl, dImage,0);
        			  dImage.getLayoutParams().height=imagewidth+unitDip2Pix*10;
        			  dImage.getLayoutParams().width=imagewidth+unitDip2Pix*10;
        		  }else{
        			  dImage.setVisibility(View.GONE);
        		  }
        	  }else{
        		  dImage.setVisibility(View.GONE);
        	  }
		      return convertView;
		}
		
	    /**
	     * Own posts open the friend detail screen with the UID and whether UserTable lists it as a
	     * friend; Sina posts (Action 1) pass the bean's string form to the Weibo user screen.
	     */
	    protected void IsFriend(UserDynamicBean bean) {
	    	 if(bean.Action !=1){
	 			Intent intent =  new Intent(mContext,FriDetailInfoActivity.class);
	 			intent.putExtra("UID", bean.UID);
	 			if(UserTable.isFriends(mContext,String.valueOf(bean.UID))){
	 				intent.putExtra("isFriend", true);
	 			}else{
	 				intent.putExtra("isFriend", false);
	 			}
	 			startActivity(intent);
	 		  }else{
	 			Intent intent = new Intent(mContext,WeiboUserDetailInfoActivity.class);
				intent.putExtra("info",bean.toString());
				startActivity(intent);
	 		 }
		}
		private boolean isscroll;
	      @Override
	      public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	      }
	      @Override
	      public void onScrollStateChanged(AbsListView view, int scrollState) {
	         // Any state other than idle counts as scrolling; returning to idle rebinds all
	         // visible rows.
	         isscroll = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	         if (!isscroll) {
	             notifyDataSetChanged();
	          }
	      }
	}

	/**
	 * Caches a row's child views so getView looks them up only when it inflates a new row.
	 */
	public class dynamicholder{
		ImageView mhead;
		ImageView msex;
		TextView mname;
		TextView mmsg;
		TextView mfrom;
		TextView mCommentCount;
		TextView mlike;
		TextView mtime;
		RelativeLayout likeU;
	}
	
	/**
	 * Sends the opposite of the row's like state (1 likes, 0 unlikes) and changes the bean only
	 * after the server accepts. Example: a liked post with LoverNum 4 becomes unliked with 3; a
	 * count already at 0 stays 0 when unliking.
	 */
	private void likedynamic(final int position){
		final UserDynamicBean bean = mAdapter.getItem(position);
		if(mAdapter.getItem(position).LikeStatus == 1)
		 likesflag = 0;
		 else
		 likesflag = 1;
		 // likefetch is a single field reused for every row's request.
		 likefetch.setParams(likesflag, String.valueOf(bean.ID));
		 likefetch.request(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(msg.what==0){
						if(bean.LikeStatus == 1){
							bean.LikeStatus = 0;
							if(bean.LoverNum>0){
								bean.LoverNum--;
							}else{
								bean.LoverNum=0;
							}
						}else{
							bean.LikeStatus = 1;
							bean.LoverNum++;
						}
						mAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(mContext, likefetch.getErrorDes()+"，请重试。", Toast.LENGTH_SHORT).show();
					}
				}
	      });
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        LogUtil.v(TAG," 商户动态获取的result"+resultCode+" requestcode "+requestCode);
       // Any exception here, such as a result that arrives without data, is caught and dropped.
       try{
		// Result 12288 from the detail screen carries the post ID and final like state. Each row
		// with that ID takes the state, and its count moves only if the state differs from
		// oldlikestatus. Example: count 4, old 0 and islike true gives 5; count 0 gives 1 if
		// liked, else 0.
		if(requestCode == 16){
			if(resultCode == 12288){
				int beanid = data.getIntExtra("dynamicid", 0);
				boolean islove = data.getBooleanExtra("islike", false);
				for(int i=0;i<mAdapter.getCount();i++){
					if(mAdapter.getItem(i).ID == beanid){
						mAdapter.getItem(i).LikeStatus = islove?1:0;
						if(mAdapter.getItem(i).LikeStatus != oldlikestatus){
							if(mAdapter.getItem(i).LoverNum>0){
								mAdapter.getItem(i).LoverNum += islove?1:-1;
							}else{
								mAdapter.getItem(i).LoverNum = islove?1:0;
							}
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}else if(resultCode == 0){
				mAdapter.notifyDataSetChanged();
			}
		}else if(requestCode == 80){
		   if(resultCode == 1281){
			   mAdapter.notifyDataSetChanged();
		   }
	    }
       }catch(Exception e){
    	   
       }
   }
	
	/**
	 * Starts a fresh fetch and rebuilds the list; the footer is removed first because
	 * initdynamicview adds it again along with a new adapter.
	 */
	private void reload() {
		mDynamicList.clear();
		malldynamiclist.clear();
		mAdapter.clear();
		getListView().removeFooterView(footView);
		getShopTopPopularityPerson();
		initdynamicview();
		mAdapter.notifyDataSetChanged();
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Clears the lists and adapter rows so a reattached fragment starts empty, and resets the
		// static counter first, which every instance shares.
		LogUtil.v(TAG, " 解除和actvity的绑定");
		super.onDetach();
		mDynamicList.clear();
		malldynamiclist.clear();
		mAdapter.clear();
		first = 0;
	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(TAG, "商户-动态 onResume"+ first);
		// Image loading runs normally while visible; onPause makes pending loads exit early and
		// flushes the cache, and onDestroy closes it.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	  	mImageFetcher.setExitTasksEarly(true);
	  	mImageFetcher.flushCache();
	 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();

	}
	

}
