/*
 * Shows who sent one kind of gift to a user. onCreate reads the "UID" extra and a serialized
 * GiftBeanByclass from the "bean" extra, then fills the header (gold, points, popularity, count
 * and gift image) from that bean. doRequest then loads the sender list through GetUserGiftsFetch
 * into giftlist, which the inner grid adapter renders. Tapping a cell opens the sender's profile.
 * When the page belongs to the logged-in user, it instead offers a choice between returning a gift
 * and viewing the sender's page.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBeanByclass;
import waco.citylife.android.bean.PrivacyBean;
import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetGiftsListbyclassFetch;
import waco.citylife.android.fetch.GetUserGiftsFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.OverView;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class ShowGiftByTypeActivity extends BaseActivity implements
		View.OnClickListener, OverView.RefreshListener ,AdapterView.OnItemClickListener{

	private Context mContext;
	private Button mback;
	private TextView  mgold;
	private TextView mpoints;
	private TextView mcounts;
	private TextView mpopular;
	private GridView mgridView;
	private int  uid=0;
	private ImageFetcher mImageFetcher;
	PrivacyBean  mPrivacyBean;
	private int mImageThumbSize;
	private int disWidth;
	private ImageView  mimageView_git;
	private GiftBeanByclass  bean;
	GetGiftsListbyclassFetch   mGiftsfetch=new GetGiftsListbyclassFetch();
	int imagewidth=100;
	String    IMAGE_CACHE_DIRs="imagesss";
	boolean isShowWealth = false;
	boolean isShowDynamic = false;
	boolean isHidePhoto = false; 
	Bitmap bitmap;
	private mygridadapter   mAdapter;
	List<UserGiftsBean>  list;
	
	List<UserGiftsBean>   giftlist=new ArrayList<UserGiftsBean>();
	
	private GetUserGiftsFetch  fetch=new GetUserGiftsFetch();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail_main_new);
		mContext = this;
		uid=getIntent().getIntExtra("UID", 0);
		// Stays visible until doRequest's handler hides it, on success or failure.
		WaitingView.show(mContext);
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,"thumbs");
		// Falls back to 100 when no display width is stored, which gives 20-pixel grid cells.
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
		cacheParams.setMemCacheSizePercent(mContext,0.25f);
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		 // A 1x1 ARGB_8888 bitmap serves as the loading image, and as the gift image when GiftsUrl
		 // is empty.
		 bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
		mgold=(TextView) findViewById(R.id.tv_money);
		// Must run before initTitle and initview, because both read bean. A missing "bean" extra
		// leaves it null.
		getDetailInfo();
		initTitle(bean.Gname);
		initview();
		
	}


	private void  initview(){
		mback=(Button) findViewById(R.id.personal_back_btn);
		mback.setOnClickListener(this);
		mpoints=(TextView) findViewById(R.id.tv_points);
		mcounts=(TextView) findViewById(R.id.tv_counts);
		mpopular=(TextView) findViewById(R.id.tv_popular);
		mgridView=(GridView) findViewById(R.id.gridView_git);
		mgold.setText("金币:  "+bean.WealthNum);
		mpoints.setText("积分:  "+bean.PointsNum);
		mcounts.setText(bean.GiftsCount+"件");
		mimageView_git=(ImageView) findViewById(R.id.imageView_git);
		mpopular.setText("人气:  "+bean.PopularityNum);
		if(StringUtil.isEmpty(bean.GiftsUrl)){
			mimageView_git.setImageBitmap(bitmap);
		}else{
			mImageFetcher.loadImage(bean.GiftsUrl,mimageView_git, 0);
		}
		mAdapter=new mygridadapter();
		
		// A width of 720 gives 144-pixel cells and 18-pixel vertical spacing between rows.
		imagewidth=disWidth/5;
		int    mVerSpcace=imagewidth/8;
		
		mgridView.setAdapter(mAdapter);
		mgridView.setOnItemClickListener(this);
		mgridView.setVerticalSpacing(mVerSpcace);
		// The request runs after the adapter is attached, so notifyDataSetChanged in the handler
		// redraws the grid.
		doRequest();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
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
		
	private    void getDetailInfo(){
		uid = getIntent().getIntExtra("UID", 0);
		bean=(GiftBeanByclass) getIntent().getSerializableExtra("bean");
	}
	
	
	public void  doRequest(){
		
		// Clearing first makes each call replace the grid contents rather than add to them.
		giftlist.clear();
		fetch.setParamters(uid, bean.GiftsID, 1, 5000);
		fetch.request(new Handler(){
			public void handleMessage(Message msg) {
				// On success, list keeps the fetch's list and giftlist receives its items. On
				// failure the grid stays empty.
				if(msg.what==0){
					list=fetch.getList();
					giftlist.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				WaitingView.hide();
			};
			
		});
	}
	
	@Override
	public void onRefresh(OverView view) {
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_back_btn:
			finish();
			break;

		default:
			break;
		}
	}
	
	

    String[]  str={"回赠礼物","查看主页"};
    
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			 int position, long id) {
		// Indexes list rather than giftlist. The two hold the same items because giftlist was
		// cleared before it was filled from list, and a cell can only be tapped after a successful
		// fetch.
		final UserGiftsBean giftsBean = list.get(position);
		// The choice dialog appears only when the page's uid equals the logged-in user's UID.
		if(uid==UserSessionManager.getUserInfo().UID){

			int   x = 0;
			int   y= - 1000;
			MMAlert.showAlert(ShowGiftByTypeActivity.this, "选择操作", str,
					null ,new MMAlert.OnAlertSelectId(){
				
				@Override
				public void onClick(int whichButton) {
					 switch (whichButton) {
					// Index 0 matches the first entry of str and opens GiftsListActivity to send a
					// gift back to the sender.
					case 0:
						Intent   intent=new Intent(mContext,GiftsListActivity.class);
						intent.putExtra("UID",giftsBean.FromUID);
						intent.putExtra("toUserName",giftsBean.FromNickName);
						startActivity(intent);
						break;
					// Index 1 opens the sender's profile, with isFriend taken from the local user
					// table.
					case 1:
						Intent   intent1=new Intent(mContext,FriDetailInfoActivity.class);
						intent1.putExtra("UID", giftsBean.FromUID);
						if (UserTable.isFriends(mContext, String.valueOf(giftsBean.FromUID))) {
							intent1.putExtra("isFriend", true);
						} else {
							intent1.putExtra("isFriend", false);}
						startActivity(intent1);
			
						break;

					default:
						break;
					}
					
				}
			  },x,y);

		}else{
			
			// On other users' pages the tap goes straight to the sender's profile.
			Intent   intent1=new Intent(mContext,FriDetailInfoActivity.class);
			if (UserTable.isFriends(mContext, String.valueOf(giftsBean.FromUID))) {
				intent1.putExtra("isFriend", true);
			} else {
				intent1.putExtra("isFriend", false);
			}
			intent1.putExtra("UID",giftsBean.FromUID);
			startActivity(intent1);
		}
	}
	
	
	
	/**
	 * Reads giftlist and imagewidth from the enclosing activity, so it must be used after initview
	 * sets the width.
	 */
	class mygridadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return  giftlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the bean; onItemClick reads the bean from list
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = getLayoutInflater();
			// Recycled views are reused, but their child views are looked up on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
				
			}
			

			final UserGiftsBean  giftsBean=giftlist.get(position);
			final ImageView  imageView=(ImageView) convertView.findViewById(R.id.imageView1);
			TextView textView_b=(TextView) convertView.findViewById(R.id.textView_b);
			TextView textView2=(TextView) convertView.findViewById(R.id.textView2);
			// Cells are square, sized from the display width computed in initview.
			imageView.getLayoutParams().width=imagewidth;
			imageView.getLayoutParams().height=imagewidth;
			if(!StringUtil.isEmpty(giftsBean.UserPicUrl)){ 
				mImageFetcher.loadImage(giftsBean.UserPicUrl,imageView, 7);
			}else{ 
				imageView.setImageResource(R.drawable.head_launcher_little);
			}
			textView_b.setText(giftsBean.FromNickName);
			// Shows the creation time relative to now rather than as a timestamp.
			textView2.setText(TimeUtil.getTimediffence(giftsBean.CreateTimeStamp));
			return convertView;
		}
		
	}
	

}
