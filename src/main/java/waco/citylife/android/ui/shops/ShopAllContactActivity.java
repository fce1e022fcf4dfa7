/*
 * Shows the users checked in at a shop, whose id comes from the "ShopId" extra, either as a list
 * or as a grid of icons. A button switches between the two, and a spinner picks the filter and
 * sort order. Each rebuild in initconstact creates a new ShopAllContactAdapter. That adapter reads
 * the shared ischoice flag to choose item layout, binding and page size, and loads pages through
 * GetCheckUsersByShop using its sex, orderby, PageNum and PageIndex fields. Tapping an item opens
 * login if no user is logged in; otherwise it opens the user's own profile, a chat for a friend,
 * or a detail page for anyone else. The lifecycle callbacks pause, flush and close the current
 * adapter's image fetcher.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import java.text.DecimalFormat;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetCheckUsersByShop;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.newview.UnScrollGridView;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class ShopAllContactActivity  extends BaseActivity  {
	private ShopAllContactAdapter mAdapter;
	private Button choicbtn;
	private UnScrollGridView contactgridview;
	private ListView contactview;
	private View footView;
	/**
	 * Spinner labels; resetSelectValue maps positions 0 to 4 to all, male only, female only, by
	 * distance and by time.
	 */
	private String [] choicetype={"全部","只看男的","只看女的","按距离","按时间"};
	/**
	 * False means list mode and true means grid mode; the adapter reads it when inflating, binding
	 * and sizing pages, so it must be set before initconstact builds a new adapter.
	 */
	private boolean ischoice=false;
	private Spinner mSpinner;
	private ArrayAdapter<String> spinnerAdapter;
	private int spinnerpt=0;
	private int shopid ;
	/**
	 * True only until the first layout toggle; it stops initconstact from requesting in list mode
	 * at startup, leaving that first load to the spinner's selection callback.
	 */
	private boolean isfrist=false;
	private int imageWidth=0;
	int disWidth, disHeight;
	int wight=0,numColumns = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_all_contact);
		initTitle("");
		isfrist=true;
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
		DisplayMetrics metric = new DisplayMetrics();
		disHeight = getResources().getDisplayMetrics().heightPixels;
		getResources().getDimensionPixelSize(R.dimen.LargeTextSize);
		// Grid cell size; for example, a stored width of 720 gives (720-75)/4 = 161 px.
		imageWidth = (disWidth - 75)/4;
		shopid =getIntent().getIntExtra("ShopId", 1);
		// A placeholder adapter; initconstact replaces it before any data is loaded.
		mAdapter=new ShopAllContactAdapter(mContext);
		initspinner();	
	}
	
	private void initspinner() {
		Button backbtn = (Button) findViewById(R.id.shop_all_contact_back);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		choicbtn=(Button)findViewById(R.id.shop_all_contact_choice);
		choicbtn.setText("宫格");
		choicbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ischoice){
					ischoice=false;
					choicbtn.setText("宫格");
				}else{
					ischoice=true;
					choicbtn.setText("列表");
				}
				// From here on, building the list layout issues its own request, because the
				// spinner will not fire again.
				isfrist=false;
				LogUtil.v("是否选择更换布局", ""+ischoice);
				footView.setVisibility(View.GONE);
				initconstact();
				// At this point mAdapter is the new adapter that initconstact just built.
				mAdapter.notifyDataSetChanged();
			}
		});
		mSpinner=(Spinner)findViewById(R.id.spinner1);
		spinnerAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_gallery_item, choicetype);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(spinnerAdapter);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int type,
					long arg3) {
				// Also resets PageIndex to 1; spinnerpt is saved so that adapters built later by a
				// layout toggle keep the same filter.
				mAdapter.resetSelectValue(type);
				spinnerpt=type;
				mAdapter.clear();
				mAdapter.doRequest();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		initconstact();
	}


	/**
	 * Both branches build a fresh adapter, attach its image fetcher and re-apply the saved filter,
	 * so the data always reloads from page 1.
	 */
	private void initconstact() {
		LinearLayout gridrl=(LinearLayout)findViewById(R.id.shop_detail_gv_rl) ;
		contactview=(ListView)findViewById(R.id.shop_detail_all_contanct_lv);
		contactgridview=(UnScrollGridView)findViewById(R.id.shop_detail_all_gv);
		footView=findViewById(R.id.shop_detail_grid_foot_ly);
		((TextView)footView.findViewById(R.id.textView_b)).setText("点击查看更多");
		if(!ischoice){
			gridrl.setVisibility(View.GONE);
			contactview.setVisibility(View.VISIBLE);
			mAdapter=new ShopAllContactAdapter(mContext);
			mAdapter.setImageFetcher(getSupportFragmentManager());
			mAdapter.clear();
			mAdapter.resetSelectValue(spinnerpt);
			if(!isfrist){
				mAdapter.doRequest();
			}
			mAdapter.initListView(contactview);
			contactview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if(!UserSessionManager.isLogin()){
						startActivity(new Intent(mContext, LoginActivity.class));
					}else{
						startDetial((FriendBean)mAdapter.getItem(position),position);
					}
					
				}
			});
			contactview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Image loading pauses during a fling and resumes in any other scroll state.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						((ShopAllContactAdapter)mAdapter).mImageFetcher.setPauseWork(true);
					} else {
						((ShopAllContactAdapter)mAdapter).mImageFetcher.setPauseWork(false);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
		}else{
			// Called on the outgoing adapter, before it is replaced.
			mAdapter.setFootViewGone();
			contactview.setVisibility(View.GONE);
			gridrl.setVisibility(View.VISIBLE);
			// The grid adapter receives imageWidth as the cell size, which its initHolder and
			// doRequest use.
			mAdapter =new ShopAllContactAdapter(mContext, imageWidth);
			mAdapter.setImageFetcher(getSupportFragmentManager());
			contactgridview.setAdapter(mAdapter);
			mAdapter.clear();
			mAdapter.resetSelectValue(spinnerpt);
			mAdapter.doRequest();
			LogUtil.v("动态设置gridview的列数", " "+wight+" 列数"+numColumns+"  item大小"+imageWidth+" dis"+disWidth+disHeight);
			contactgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if(!UserSessionManager.isLogin()){
						startActivity(new Intent(mContext, LoginActivity.class));
					}else{
						startDetial((FriendBean)mAdapter.getItem(position),position);
					}
					
				}
			});
			contactgridview.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						((ShopAllContactAdapter)mAdapter).mImageFetcher.setPauseWork(false);
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
			});
			// Loads the next page; PageIndex was already advanced by the previous successful
			// response.
			footView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					footView.setVisibility(View.GONE);
					mAdapter.doRequest();
				}
			});
		}
	}
	
	
	//listitem 详情点击
	public void startDetial(FriendBean bean, int position) {
		// Tapping one's own entry opens the own-profile page instead of chat or detail.
		if (bean.UID == UserSessionManager.UserInfo.UID) {
			Intent intent = new Intent(mContext, DetailInfoActivity.class);
			intent.putExtra("isFirstView", false);
			mContext.startActivity(intent);
		} else {
			IsFriend(bean);
		}
	}

	protected void IsFriend(FriendBean bean) {
		// Queries the local friend table; the result is logged and then queried again for the
		// decision.
		LogUtil.v(TAG, UserTable.isFriends(mContext, String.valueOf(bean.UID))+"");
		// A friend opens chat with id, icon and nickname; anyone else opens the detail page with
		// isFriend false.
		if (UserTable.isFriends(mContext, String.valueOf(bean.UID))) {
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("ID", bean.UID);
			intent.putExtra("Icon", bean.IconPicUrl);
			intent.putExtra("NickName", bean.Nickname);
			startActivity(intent);
		} else {
			Intent detailIntent = new Intent(mContext, FriDetailInfoActivity.class);
			detailIntent.putExtra("UID", bean.UID);
			detailIntent.putExtra("isFriend", false);
			startActivity(detailIntent);
		}
	}
	
	//ta附近的人距离 转化
	protected String DistanceFormat(float distance) {
		DecimalFormat df = new DecimalFormat("0.0");
		String DistanceStr = "";
		if (distance <= 100) {
			DistanceStr = "<100m";
		} else if (distance <= 1000) {
			DistanceStr = (int) (distance / 10) * 10 + "m";
		} else if (distance <= 10000) {
			float mDistance = (float) (distance / 1000);
			DistanceStr = df.format(mDistance) + "km";
		} else if (distance < 10000000) {
			int tDistance = (int) distance;
			DistanceStr = tDistance / 1000 + "km";
		} else {
			DistanceStr = (int)(distance / 1000) + "km";
		}
		return DistanceStr;
	}

	/**
	 * Grid items fill only mhead and mlocation; list items fill every field.
	 */
	class FriendHolder {
		public ImageView mhead, mlocation,msexiv;
		public TextView mName, mMsg, mPopularity,msextv;
	}
	@Override
	public void onResume() {
		super.onResume();
		((ShopAllContactAdapter)mAdapter).mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((ShopAllContactAdapter)mAdapter).mImageFetcher.setExitTasksEarly(true);
		((ShopAllContactAdapter)mAdapter).mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((ShopAllContactAdapter)mAdapter).mImageFetcher.closeCache();
	}
	/**
	 * Relies on mBeanList, mImageFetcher, appendData and context from its base class; the flag
	 * ischoice decides which item layout it inflates and binds.
	 */
	public class ShopAllContactAdapter extends BaseListViewAdapter<FriendHolder, FriendBean>{
		private LayoutInflater mInflater;
		private int imagewh=0;
		public ShopAllContactAdapter(Context ctx) {
			super(ctx);
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public ShopAllContactAdapter(Context ctx,int wight) {
			super(ctx);
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.imagewh=wight;
		}
		@Override
		protected void setViewContent(FriendHolder holder, FriendBean bean,
				int position) {
			if(ischoice){
				// A Flags value of "Y" shows the location marker, and anything else hides it.
				if ("Y".equals(bean.Flags))
					holder.mlocation.setVisibility(View.VISIBLE);
				else
					holder.mlocation.setVisibility(View.GONE);
				if (!StringUtil.isEmpty(bean.IconPicUrl)) {
					mImageFetcher.loadImage(bean.IconPicUrl, holder.mhead, 5);
				} else {
					holder.mhead.setImageResource(R.drawable.head_launcher_little);
				}
			}else{
				holder.mName.setText(bean.Nickname);
				if (StringUtil.isEmpty(bean.Signature)) {
					holder.mMsg.setText("");
				} else {
					holder.mMsg.setText(ParseMsgUtil.MsgConvetToHtml(bean.Signature, context));
				}
				holder.mPopularity.setText(DistanceFormat(bean.Distance) + "|" + bean.AddDateDesc);

				if ("Y".equals(bean.Flags))
					holder.mlocation.setVisibility(View.VISIBLE);
				else
					holder.mlocation.setVisibility(View.GONE);
				if (!StringUtil.isEmpty(bean.IconPicUrl)) {
					mImageFetcher.loadImage(bean.IconPicUrl, holder.mhead, 5);
				} else {
					holder.mhead.setImageResource(R.drawable.head_launcher_little);
				}
				// Sex 1 shows the male badge, and any other value shows the female one.
				if (bean.Sex == 1)
					holder.msexiv.setImageResource(R.drawable.bg_male);
				else
					holder.msexiv.setImageResource(R.drawable.bg_famale);
				holder.msextv.setText(StringUtil.getFilterString(String.valueOf(bean.Age)));
				holder.msextv.setTextColor(getResources().getColor(R.color.white));
			}

			
		}

		@Override
		protected View createItem() {
			View view;
			if(!ischoice)
				view=mInflater.inflate(R.layout.shop_detail_ta_item, null,false);
			else
				view=mInflater.inflate(R.layout.shop_all_contanct_griditem, null, false);
			return view;
		}

		@Override
		protected FriendHolder initHolder(View view) {
			FriendHolder holder=new FriendHolder();
			if(ischoice){
				holder.mhead=(ImageView)view.findViewById(R.id.friend_icon);
				holder.mlocation = (ImageView) view.findViewById(R.id.friend_location);
				// Sizes each grid icon as a square of the width given to the constructor.
				holder.mhead.getLayoutParams().width=imagewh;
				holder.mhead.getLayoutParams().height=imagewh;
			}
			else{
				holder.mName = (TextView) view.findViewById(R.id.friend_name);
				holder.mMsg = (TextView) view.findViewById(R.id.friend_signature);
				holder.mPopularity = (TextView) view.findViewById(R.id.friend_popularity);
				holder.mhead = (ImageView) view.findViewById(R.id.friend_icon);
				holder.mlocation = (ImageView) view.findViewById(R.id.friend_location);
				holder.msexiv=(ImageView)view.findViewById(R.id.friend_sex_iv);
				holder.msextv=(TextView)view.findViewById(R.id.friend_sex_tv);
			}
			return holder;
		}
		/**
		 * Filter values and 1-based paging state, all sent with each request.
		 */
		int sex =0,orderby=0,PageIndex = 1,PageNum = 10;
		/**
		 * Example: type 2 sets sex=2 and orderby=0, while type 3 sets orderby=3 and sex=0; an
		 * unknown type keeps both but still restarts at page 1.
		 */
		private void resetSelectValue(int type){
			PageIndex = 1;
			switch (type) {
			case 0:sex =0;orderby=0;
				break;
			case 1:sex =1;orderby=0;
				break;
			case 2:sex =2;orderby=0;
				break;
			case 3:orderby=3;sex =0;
				break;
			case 4:orderby=4;sex =0;
				break;
			default:
				break;
			}
		}
		@Override
		protected void doRequest() {
			float result = 0;
			if(ischoice){
				 // Works out how many rows fit. For example, with a 1280 px height and 161 px
				 // cells, (1280-15-135)/161 ≈ 7.02 gives 7 rows, so PageNum is (7-1)*4 = 24.
				 result = ((disHeight - (1 + result) * 15 - 135)/ imagewh);
					int hightsize =(int)result;
					LogUtil.v(TAG, " %%%%%%%动态获取的行数 %% "+result+"  "+imagewh+" "+mAdapter.getCount());
					PageNum =  (hightsize-1)*4;
			}else{
				// List mode always asks for pages of 10.
				PageNum=10;
			}
			
			WaitingView.show(ShopAllContactActivity.this.mContext);
			final GetCheckUsersByShop checkUserFetcher = new GetCheckUsersByShop();
			checkUserFetcher.clean();
			checkUserFetcher.addParams(shopid,sex,orderby,"now",PageNum,PageIndex);
			checkUserFetcher.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					final int count=checkUserFetcher.getList().size();
					LogUtil.v("加载获取的ta信息列表", count+" "+mAdapter.getCount()+" count*pageindex"+PageIndex*count);
					// A what value of 0 is the success path; any other value only hides the
					// waiting view and leaves PageIndex unchanged.
					if (msg.what == 0) {
						appendData(checkUserFetcher.getList());
						mAdapter.notifyDataSetChanged();
						if(ischoice){
							// The footer appears only in grid mode, and only after a full page
							// when every earlier page was also full; for example, page 2 returning
							// 24 of 24 with 48 items held shows it.
							if (count == PageNum&&PageIndex*count==mAdapter.getCount()){
								footView.setVisibility(View.VISIBLE);
							} else{
								footView.setVisibility(View.GONE);
							}
						}
						PageIndex++;
						
					}
				}
			});
		}
		/**
		 * Requests with a page size and index of 0 and appends the result on success; it updates
		 * neither the footer nor PageIndex.
		 */
		private void griddoRequest() {
			WaitingView.show(ShopAllContactActivity.this.mContext);
			final GetCheckUsersByShop checkUserFetcher = new GetCheckUsersByShop();
			checkUserFetcher.clean();
			checkUserFetcher.addParams(shopid,sex,orderby,"now",0,0);
			checkUserFetcher.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					WaitingView.hide();
					if (msg.what == 0) {
						appendData(checkUserFetcher.getList());
					}
				}
			});
		}
		/**
		 * Empties the beans without notifying the view; callers notify afterwards or reload.
		 */
		public void clear() {
			mBeanList.clear();
		}


	}
}
