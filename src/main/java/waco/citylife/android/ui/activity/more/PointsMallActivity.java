/*
 * Shows a points shop screen with the user's points balance, a rotating ad banner and a paged grid
 * of products. onCreate sets up two image fetchers on one cache configuration, starts the first
 * product request through the adapter and the ad list request. The ad response is handed to
 * mHandler: one ad is loaded directly, while several start a Timer whose task cycles through them
 * and posts a cross-fade to the banner's thread. Stopping at the bottom of the grid twice in the
 * same place raises productindex, and the next page is appended to the adapter. The lifecycle
 * methods pause, flush and close both fetcher caches and cancel the timer.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.BitmapLoader;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.GitADListBean;
import waco.citylife.android.bean.PointsMallProductBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.util.StringUtil;

public class PointsMallActivity extends BaseActivity{

	private Context mContext;
	private ImageView ADimageview;
	private GridView  shopgridev;
	private TextView  mypopnum;
	private Button    mpoptip;
	private PointsMallAdapter mAdapter;
	private Button  morderlist;
	private ImageFetcher madImageFetcher;
	
	private List<String> 		adpiclist=new ArrayList<String>();
	/**
	 * Ads parsed from the last ad response; read by the handler, the timer thread and the banner
	 * click listener.
	 */
	private List<GitADListBean> adbeanlist=new ArrayList<GitADListBean>();
	/**
	 * Index of the next ad the timer task will show; the task advances it after each run and wraps
	 * it to 0.
	 */
	private int currentadpic=0;
	/**
	 * Index of the ad currently on the banner; written on the timer thread and read on the UI
	 * thread by piconclick, hence volatile.
	 */
	private volatile int shownadpic=0;
	private Timer timer;
	/**
	 * Matches the message code 1 that getadlist sends to mHandler.
	 */
	final int GET_ADPIC_LIST=1;
	final int GET_PRODUCT_LIST=2;
	private ImageFetcher mproductFetcher;
	private int mproductImageThumbSize;
	/**
	 * 1-based page number sent as PageIndex; raised by callBack and lowered again when a request
	 * fails.
	 */
	private int productindex=1;
	private int productpagesize=10;
	/**
	 * Holds only the most recent page, since each response clears it; the scroll listener uses its
	 * size to tell whether the last page was short.
	 */
	private List<PointsMallProductBean> productlist=new ArrayList<PointsMallProductBean>();
	private int madImageThumbSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.points_mall_main);
		mContext=this;
		madImageThumbSize=getResources().getDimensionPixelSize(R.dimen.timer_gallery_item_hight);
		// Both fetchers share these parameters, so ads and product images use the same named
		// cache, with a quarter of the memory budget.
		ImageCache.ImageCacheParams cacheParams=new ImageCache.ImageCacheParams(this, "big_image");
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		
		madImageFetcher=new ImageFetcher(this, madImageThumbSize);
		madImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		mproductImageThumbSize=getResources().getDimensionPixelOffset(R.dimen.image_detail_pager_margin);
		mproductFetcher=new ImageFetcher(mContext, mproductImageThumbSize);
		mproductFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		ADimageview=(ImageView)findViewById(R.id.points_mall_adview);
		mypopnum=(TextView)findViewById(R.id.points_mall_my_popnum);
		LogUtil.v(TAG, "我的积分情况"+UserSessionManager.UserInfo.PointsNum);
		mypopnum.setText(String.valueOf(UserSessionManager.UserInfo.PointsNum));
		morderlist=(Button)findViewById(R.id.myorder);
		this.initTitle("积分商城");
		morderlist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				//跳转页面
				Intent intent=new Intent(PointsMallActivity.this,PointsMyOrderListDetailActivity.class);
				startActivity(intent);
			}
		
		});
		mpoptip=(Button)findViewById(R.id.points_mall_detail_popbt);
		mpoptip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent=new Intent(mContext,WebViewActivity.class);
				intent.putExtra("Title", "赚取积分指南");
				intent.putExtra("mUrl",SystemConst.HELP_URL_points);
				startActivity(intent);
			}
			});
		shopgridev=(GridView)findViewById(R.id.points_mall_shop_gv);
		mAdapter=new PointsMallAdapter(mContext);
		// The request is asynchronous; its response appends rows and calls notifyDataSetChanged,
		// so setting the adapter afterwards is enough.
		mAdapter.doRequest();
		shopgridev.setAdapter(mAdapter);
		getadlist();
		
		Button backbtn = (Button)findViewById(R.id.points_mall_back);
		backbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				PointsMallActivity.this.finish();
			}
			
		});
		//gridview滚动监听
		GridScrollListener autolistener=new GridScrollListener(callBack);
		shopgridev.setOnScrollListener(autolistener);
		}

	//滚动监听
	public class GridScrollListener implements AbsListView.OnScrollListener{

		/**
		 * Remember where the last child was when the grid last came to rest at its bottom, so a
		 * second stop in the same place can be detected.
		 */
		private int getLastVisiblePosition=0,lastVisiblePositionY=0;
		private AutoLoadCallBack mCallback;
		
		public GridScrollListener(AutoLoadCallBack callback){
			mCallback=callback;
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount){}
		@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// Only acts when scrolling has stopped. The first stop at the bottom records
				// position and screen y and shows a hint. A second stop with both values unchanged
				// fires the callback. For example, stopping with item 19 last at y=800 stores
				// 19/800; dragging again and stopping at 19/800 loads the next page.
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				if(view.getLastVisiblePosition()==(view.getCount()-1)){
					View v=(View)view.getChildAt(view.getChildCount()-1);
					int[] location=new int[2];
					v.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
					int y=location[1];
					if(view.getLastVisiblePosition()!=getLastVisiblePosition && lastVisiblePositionY!=y){
						// A page with fewer than 10 items means the server has run out, so the
						// hint says everything is loaded; a second stop still fires the callback.
						if(productlist.size()<10){
							Toast.makeText(mContext , "已经加载完所有的商品了", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(view.getContext(), "已经拖动至底部，再次拖动即可翻页", 500).show();
						}
					getLastVisiblePosition=view.getLastVisiblePosition();
					lastVisiblePositionY=y;
					return;			
				}else if(view.getLastVisiblePosition()==getLastVisiblePosition && lastVisiblePositionY==y){
					mCallback.execute();//实行回调
				}
					}
				// Any other idle state, including a mixed case where only one of position or y
				// changed, and the case after a load was triggered, clears the stored values so
				// the two-step sequence starts over.
				getLastVisiblePosition=0;
				lastVisiblePositionY=0;
					}
				}
	}
	
	public interface AutoLoadCallBack{
		public void execute();
	}
	/**
	 * Moves to the next page and requests it; the adapter appends the result rather than replacing
	 * rows.
	 */
	private AutoLoadCallBack callBack=new AutoLoadCallBack(){
		public void execute(){
			productindex++;
			mAdapter.doRequest();
		}
	};
	
	/**
	 * Requests the first page of up to 10 ads and parses AdList into adbeanlist on success. Parse
	 * errors are swallowed, so no message is sent and the banner stays empty; network errors are
	 * ignored as well.
	 */
	private void getadlist(){
		NewNetFetcher adFetcher=new NewNetFetcher();
		FetcherParams mParams =new FetcherParams(new UrlParse("http://api.example/API/").appendRegion("User").appendRegion("MallGetAdList"));
		mParams.put("PageIndex", 1);
		mParams.put("PageSize", 10);
		NewNetFetcher.INetFetcher fetcherhandler=new NewNetFetcher.INetFetcher(){
			@Override
			public void sendSuccessMessage(String data){
				try{
					JSONObject json = new JSONObject(data);
					JSONArray jsonarr=json.getJSONArray("AdList");
					int count=jsonarr.length();
					adbeanlist.clear();
					for(int i=0;i<count;i++){
						GitADListBean adbean=new GitADListBean();
						JSONObject obj=jsonarr.getJSONObject(i);
						adbean.ID=obj.getInt("ID");
						adbean.Title=obj.getString("Title");
						adbean.PicUrl=obj.getString("PicUrl");
						adbean.Url=obj.getString("Url");
						adbean.Note=obj.getString("Note");
						LogUtil.v(TAG, "获取广告的bean信息:"+adbean.PicUrl);
						adbeanlist.add(adbean);
					}
					// The view work is passed to mHandler so that it runs on the thread that
					// created the handler.
					mHandler.sendEmptyMessage(1);
				}catch (Exception e){
				}
		}
			@Override
			public void sendErrorMessage(Throwable able){
				
			}
			
		};
		adFetcher.request(mParams.toString(), fetcherhandler);
		LogUtil.v(TAG, "获取广告bean地址:"+mParams.toString());
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		// Resumes image loading that onPause told the fetchers to abandon.
		mproductFetcher.setExitTasksEarly(false);
		madImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Makes pending image tasks exit early and writes the caches out while the screen is
		// hidden.
		mproductFetcher.setExitTasksEarly(true);
		mproductFetcher.flushCache();
		madImageFetcher.setExitTasksEarly(true);
		madImageFetcher.flushCache();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The timer exists only when more than one ad arrived, so it may still be null here.
		if(timer!=null){
			timer.cancel();
		}
		mproductFetcher.closeCache();
		madImageFetcher.closeCache();
	}
	/**
	 * Looks in the memory cache first and falls back to the disk cache; returns null when the URL
	 * is in neither.
	 */
	private Bitmap getSmallPicFromCache(String url){
		Bitmap bitmap=madImageFetcher.getImageCache().getBitmapFromMemCache(url);
		if(bitmap==null){
		bitmap=madImageFetcher.getImageCache().getBitmapFromDiskCache(url);
		}
		return bitmap;
	}
	
	/**
	 * With exactly one ad, the image is loaded once and made clickable. With several, the timer
	 * rotates them. With none, nothing happens.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			LogUtil.v(TAG,"handler获得消息"+msg+" 数据列表大小"+adbeanlist.size());
			for(int i=0;i<adbeanlist.size();i++){
				LogUtil.v(TAG,"handl中广告列表数据"+adbeanlist.get(i).PicUrl);
			}
			if(msg.what==GET_ADPIC_LIST){
			if(adbeanlist.size()==1){
					if(!StringUtil.isEmpty(adbeanlist.get(0).PicUrl)){
						madImageFetcher.loadImage(adbeanlist.get(0).PicUrl, ADimageview, 0);
						ADimageview.setOnClickListener(new piconclick());
					}
				}else if(adbeanlist.size()>1){
					timer=new Timer();
					// The first rotation runs after 2 seconds and the next ones every 5 seconds.
					timer.schedule(task, 2000,5000);
				}
			}
		}


	};
	
	/**
	 * Runs on the Timer thread, so it only posts view updates through ADimageview. With 3 ads,
	 * successive runs show 0, 1, 2, 0 and so on.
	 */
	TimerTask task=new TimerTask(){
		  @Override
		  public void  run(){
			  int currentindex;
			  int size=adbeanlist.size();
			  // Falls back to index 0 if the saved index no longer fits the list.
			  if(currentadpic<size && currentadpic >=0 ){
				  currentindex=currentadpic;
			  }else{
				  currentindex=0;
			  }
			  shownadpic=currentindex;
			  LogUtil.v(TAG,"当前广告的图片序列号"+currentindex+" cur="+currentadpic);
			 String picurl=adbeanlist.get(currentindex).PicUrl;
			 LogUtil.v(TAG,"积分商城广告地址"+picurl);
			 try{
				 Bitmap bitm;
				 if(!StringUtil.isEmpty(picurl)){
				 // Tries the cache first and only downloads on a miss; a downloaded bitmap is then
				 // added to the cache so the next cycle finds it.
				 bitm=getSmallPicFromCache(picurl);
				 if(bitm==null){
					 bitm=BitmapLoader.downloadImage(picurl);//下载图片
				 }
				 if(bitm!=null){//更新动态效果
					 madImageFetcher.getImageCache().addBitmapToCache(picurl, bitm);
					 ADimageview.post(new MyImageLoader(mContext.getResources(),bitm));
				 }
				 else{//处理不能加载图片或者无图片的时候，点击没有反应的问题
					 // Even without an image, the banner stays clickable for the ad in shownadpic.
					 ADimageview.setOnClickListener(new piconclick());
				 }
				 
			 }
		}catch (Exception e){
			}
		// Advances after every run, whether it succeeded or failed, so one broken image does not
		// stall the rotation.
		currentadpic++;
		if(currentadpic>=size)
			currentadpic=0;
		LogUtil.v(TAG,"执行显示广告图片以后的图片序列"+currentadpic);
		 }
		};
		
		//设置使用本对象，然后在点击要传输的数据
		private class piconclick implements View.OnClickListener{
			@Override
			public void onClick(View v){
			String adurl=adbeanlist.get(shownadpic).Url;
			if(!StringUtil.isEmpty(adurl)){
				Intent intent=new Intent(mContext,WebViewActivity.class);
				intent.putExtra("mUrl", adurl);
				intent.putExtra("Title", "访问网站");
				mContext.startActivity(intent);
				}
			}
		}
		
		/**
		 * Posted to the banner's thread. It fades from the current drawable to the new bitmap over
		 * 1000 ms and re-attaches the click listener.
		 */
		private class MyImageLoader implements Runnable{
			
			private Resources mResources;
			Bitmap bitmap;
			public MyImageLoader(Resources res,Bitmap map){
				bitmap=map;
				mResources=res;
			}
			
			@Override
			public void run(){
				ADimageview.setOnClickListener(new piconclick());
				if(bitmap !=null){
					if(ADimageview.getDrawable()==null){
						LogUtil.v(TAG," ADimageview.getDrawable() is  null");
					}
				try{
				// Any exception while building or starting the transition is caught and printed,
				// leaving the previous image in place.
				TransitionDrawable td=new TransitionDrawable(new Drawable[]{
						ADimageview.getDrawable(),
						new BitmapDrawable(mResources,bitmap)
				});
				ADimageview.setImageDrawable(td);
				ADimageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				td.startTransition(1000);
				}catch(Exception e){
					e.printStackTrace();
				}
				}else{
					LogUtil.e(TAG,"bitmap 为空");
				}
			}
		}
	
	//商城的适配器
	private class PointsMallAdapter extends BaseListViewAdapter<PointsMallHolder,PointsMallProductBean>
	{
		private LayoutInflater  mLayoutInflater;
		public PointsMallAdapter(Context context)
		{
			super(context);
			mLayoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Adds to the adapter's existing rows, so pages accumulate in request order.
		 */
		public void appenddata(List<PointsMallProductBean> list){//每页设置一个size为10
			mBeanList.addAll(list);
		}
		
		@Override
		protected void setViewContent(PointsMallHolder holder,final PointsMallProductBean bean,
				int position)
		{
			holder.needpopnum.setText(String.valueOf(bean.NeedPoints));
			holder.productdetail.setText(bean.Name);
			if(!StringUtil.isEmpty(bean.PicUrl)){
			mproductFetcher.loadImage(bean.PicUrl, holder.productiv,0);
			}
			// Passes the whole bean as an extra to the product detail screen.
			holder.productiv.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					Intent intent =new Intent(mContext,PointsMallProductDetailActivity.class);
					 intent.putExtra("productdetail", bean);
					 startActivity(intent);
				}
			});
		}

		@Override
		protected View createItem() {
			View v = mLayoutInflater.inflate(R.layout.points_mall_product_item, null);
			return v;
		}

		@Override
		protected PointsMallHolder initHolder(View v) {
			PointsMallHolder holder = new PointsMallHolder();
			holder.needpopnum = (TextView)v.findViewById(R.id.pm_product_neednum);
			holder.productdetail = (TextView)v.findViewById(R.id.pm_product_name);
			holder.productiv=(ImageView)v.findViewById(R.id.pm_product_iv);
			
			return holder;
		}

		/**
		* url:/API/User/MallGetPrizeList
		* 参数:PageIndex,PageSize
		*/
		@Override
		protected void doRequest() {
			//获取商品列表
			NewNetFetcher productfetch =new NewNetFetcher();
			// Asks for page productindex with productpagesize items.
			FetcherParams mFetcherParams =new FetcherParams(new UrlParse("http://api.example/API/").appendRegion("User").appendRegion("MallGetPrizeList"));
			mFetcherParams.put("PageIndex", productindex);
			mFetcherParams.put("PageSize", productpagesize);//每页10个商品
			NewNetFetcher.INetFetcher netFetcher=new NewNetFetcher.INetFetcher(){

				@Override
				public void sendSuccessMessage(String data) {
					try{
						// The page buffer is cleared before parsing, so a failed parse partway
						// through leaves only the items read so far, and those are never appended
						// because appenddata comes after the loop.
						productlist.clear();
						JSONObject json = new JSONObject(data);
						JSONArray jsonarr=json.getJSONArray("PrizeList");
								//获取有多少个商品
						int count=jsonarr.length();
						// An empty page shows an "all loaded" toast, and nothing is appended.
						if(count==0){
							Toast.makeText(mContext, "已经加载完了~~~！", 500).show();
						}
						for(int i=0;i<count;i++){
							PointsMallProductBean productbean=new PointsMallProductBean();
							JSONObject obj=jsonarr.getJSONObject(i);
							productbean.ID=obj.getInt("ID");
							productbean.Name=obj.getString("Name");
							productbean.PicUrl=obj.getString("PicUrl");
							productbean.NeedPoints=obj.getInt("NeedPoints");
							productbean.Type=obj.getInt("Type");
							productbean.Identifier=obj.getString("Identifier");
							productbean.BeginTime=obj.getLong("BeginTime");
							productbean.EndTime=obj.getLong("EndTime");
							productbean.Note=obj.getString("Note");
							productbean.Amount=obj.getInt("Amount");
							productbean.Balance=obj.getInt("Balance");
							
							productlist.add(productbean);
							
						}
						mAdapter.appenddata(productlist);
						mAdapter.notifyDataSetChanged();
						
					}catch(Exception e){
						
					}
				}
			
				@Override
				public void sendErrorMessage(Throwable able){
					// Steps the page number back so that the next bottom pull asks for the same
					// page again; page 1 is never lowered.
					if(productindex>1) productindex--;
				}
			};
			productfetch.request(mFetcherParams.toString(), netFetcher);
			}
	}

	/**
	 * Caches the three views each grid cell binds, filled once per cell by initHolder.
	 */
	class PointsMallHolder{
		public TextView needpopnum;
		public TextView productdetail;
		public ImageView productiv;
		public RelativeLayout productrl;
	
	}


}
