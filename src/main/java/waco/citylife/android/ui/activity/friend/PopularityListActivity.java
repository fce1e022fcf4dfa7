/*
 * Shows a ranking of users as a three-slot header for the top three plus a paged list for the
 * rest, with a wealth variant when the poplisttype extra is 2. onCreate reads the intent extras
 * and builds a PopularityAdapter whose doRequest hook asks the handler for more rows. It then
 * wires the list and tabs in initData, and ButtonSelectRule picks the starting tab, which starts a
 * fetch. getTopPopularity or getTopPopularityAll splits the fetched list into topPopularityList
 * and PopularityList, fills the header through initHeader and posts FIRST_INIT_DATA. The handler
 * then calls addDataToList, which appends PopularityList to the adapter a page at a time using
 * pageStart, while the adapter's image fetcher follows the activity lifecycle.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetUserPopularityFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.ui.adapter.PopularityAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.SharePrefs;

/***
 * 富豪榜 魅力榜
 */

public class PopularityListActivity  extends BaseActivity {

	
	/**
	 * Read from the PopularityType extra, 1 when absent, and passed unchanged as the first
	 * parameter of both fetches.
	 */
	int type;

	/**
	 * A value of 2 selects the wealth variant: the wealth title, the wealth help page, a hidden
	 * radio group, WealthNum scores in the header, and this value sent to GetUserPopularityFetch.
	 */
	int poplisttype=0;
	
	
	ListView listview;
	PopularityAdapter mAdapter;
	/**
	 * poplist0 to poplist2 are the top three handed over in the intent; initHeader shows them
	 * instead of fetched entries while isfirst is set.
	 */
	private FriendBean poplist0;

	private FriendBean poplist1;

	
	private FriendBean poplist2;

	private boolean isfirst=false;
	
	//视图资源
	ImageView noOne;
	ImageView noTwo;
	ImageView noThree;
	
	TextView name1;
	TextView name2;
	TextView name3;
	
	
	TextView popularity1;
	TextView popularity2;
	TextView popularity3;
	
	RadioButton dayPop;
	RadioButton weekPop;
	
	//热点城市的区域编号
	final int [] mHotCity = {110100,310100,510100,440100,350200,500100,120100,330100,320500,320200,320100,440300,440400,441900,420100,210200,210100};
	
	
	/**
	 * Message codes for handle: FIRST_INIT_DATA shows the first page after a fetch, ADD_MORE_DATA
	 * raises pageIndex and shows the next page.
	 */
	final int FIRST_INIT_DATA=0;
	final int ADD_MORE_DATA=1;
	View header;
	/**
	 * Index in PopularityList of the next row to append; 0 means no page has been shown yet, and
	 * each tab change resets it.
	 */
	int pageStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularity_list);
		type = getIntent().getIntExtra("PopularityType", 1);
		poplist0=(FriendBean) getIntent().getSerializableExtra("poplist0");
		isfirst=getIntent().getBooleanExtra("isfirst", false);
		poplist1=(FriendBean) getIntent().getSerializableExtra("poplist1");
		poplist2=(FriendBean) getIntent().getSerializableExtra("poplist2");
		poplisttype = getIntent().getIntExtra("poplisttype", 0);
		LogUtil.v(TAG, " 是否获取财富榜"+ poplisttype);
		// Only the wealth list gets a title; every other poplisttype gets an empty one.
		if (poplisttype == 2){
			initTitle("财富榜");
		}else{
			initTitle("");
		}
		  
		// doRequest is the adapter's load-more hook; it posts ADD_MORE_DATA only while pageIndex
		// is below 3, so it stops posting after three load-more messages have been handled since
		// the last tab change.
		mAdapter = new PopularityAdapter(mContext,PopularityList,poplisttype){
			@Override
			protected void doRequest() {
				//具体的数据处理逻辑
				if (pageIndex < 3){
					Message msg = new Message();
					msg.what = 1;
					handle.sendMessage(msg);
				}
			}
		};
		
		dayPop =(RadioButton)findViewById(R.id.radio2);
		weekPop=(RadioButton)findViewById(R.id.radio0);
		
		mAdapter.setImageFetcher(getSupportFragmentManager());
		
		// initData must run before ButtonSelectRule, because it registers the radio group listener
		// that setChecked there relies on, and it needs mAdapter built already for initListView.
		initData();
		ButtonSelectRule();		
	}
	
	/***
	 * 根据用户所在城市的预处理逻辑
	 */
	public void ButtonSelectRule()
	{
		// Only zones listed in mHotCity get the daily tab; outside the wealth list it is then
		// selected and loaded at once with DateFlag 2.
		if ( isInHotCity() ){
			dayPop.setVisibility(RadioButton.VISIBLE);
			
			dayPop.setBackgroundResource(R.drawable.x_popu_radio_left);
			weekPop.setBackgroundResource(R.drawable.x_popu_radio_middle);
			
			if(poplisttype != 2){
				dayPop.setChecked(true);
			}
			// Later getTopPopularity calls read this DateFlag; getTopPopularityAll does not use
			// it.
			DateFlag = 2;
			//请求处理逻辑
			//发送消息...
			//异步请求列表...
			mAdapter.clear();
			// for other lists setChecked above has already asked for the day list through the radio listener
			if(poplisttype == 2){
				getTopPopularityAll(type);
			}
		}else{
			dayPop.setVisibility(RadioButton.GONE);
			if(poplisttype == 2){
				getTopPopularityAll(type);
			}else{
				// Checking the week tab goes through the radio group listener, which loads the
				// list with DateFlag 1.
				weekPop.setChecked(true);
			}
			// With the day tab gone the week tab is the leftmost button, so it takes the left-edge
			// background.
			weekPop.setBackgroundResource(R.drawable.x_popu_radio_left);
		}
	}
	

	/**
	 * Linear scan for SystemConst.CURRENT_ZONE_ID in mHotCity; true on the first match, false for
	 * any zone not listed.
	 */
	private boolean isInHotCity() {
		boolean bIs = false;
		int lenth = mHotCity.length;
		for(int i=0;i<lenth;i++){
			if ( SystemConst.CURRENT_ZONE_ID == mHotCity[i]){
				bIs = true;
				break;
			}
		}
		return bIs;
	}

	
	/*
	 * UI绘制的必要参数的初始化
	 */
	private  void initData(){
		listview = (ListView)this.findViewById(R.id.list);
		header = createHeader();
		listview.addHeaderView(header);
		// The header is added before initListView so the list is prepared with the header already
		// in place.
		mAdapter.initListView(listview);
		listview.setOnItemClickListener(  new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {

				// ListView positions count the header row, so the header count is subtracted to
				// get an adapter index; with one header, tapping it gives -1 here.
				int count = listview.getHeaderViewsCount();

				position = position - count;

				// Positions outside 0 to getCount() - 1, such as the header or a row past the
				// data, open nothing.
				if ((position == mAdapter.getCount() || position < 0)) {
					return;
				}
				
				gotoFriendDetail(((FriendBean) mAdapter.getItem(position)).UID);
			}
		});
		
		
		Button backBtn = (Button) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button refreshBtn = (Button) this.findViewById(R.id.refresh_btn);
		refreshBtn.setText("小提示");
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "常见问题与帮助");
				// The help page follows the list variant: the wealth help URL for poplisttype 2,
				// the popularity one otherwise.
				if (poplisttype == 2){
					intent.putExtra("mUrl", SystemConst.HELP_URL_ASSENTLIST);
				}else{
					intent.putExtra("mUrl", SystemConst.HELP_URL_POPLIST);
				}
				startActivity(intent);
			}
		});
		
		RadioGroup mRGroup =(RadioGroup)findViewById(R.id.trend_radioGroup);
		// The wealth list has no tabs, so it is only loaded by the direct getTopPopularityAll call
		// in ButtonSelectRule.
		if (poplisttype == 2 ){
			mRGroup.setVisibility(RadioGroup.GONE);
		}else{
			mRGroup.setVisibility(RadioGroup.VISIBLE);
		}
		mRGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab resets pageIndex and pageStart so paging restarts at the first seven
				// rows, and clears the adapter before fetching. radio0 fetches by date with
				// DateFlag 1, radio1 fetches the full list, radio2 fetches by date with DateFlag
				// 2.
				if(checkedId == R.id.radio0){
					
					pageIndex = 0;
					pageStart = 0;
					DateFlag = 1;
					mAdapter.clear();
					getTopPopularity(type);
					
					LogUtil.v(TAG,"R.id.radio0  click.");
				}
				if(checkedId == R.id.radio1){
					
					pageIndex = 0;
					pageStart = 0;
					// DateFlag 0 is stored for later, but getTopPopularityAll sends poplisttype
					// rather than DateFlag.
					DateFlag = 0;
					
					mAdapter.clear();
					getTopPopularityAll(type);
					
					LogUtil.v(TAG,"R.id.radio1  click.");
					
				}
				if(checkedId == R.id.radio2){
					pageIndex = 0;
					pageStart = 0;
					DateFlag = 2;
					// the top three passed in are shown again only if they were passed
					isfirst=getIntent().getBooleanExtra("isfirst", false);
					mAdapter.clear();
					getTopPopularity(type);
					
					LogUtil.v(TAG,"R.id.radio2  click.");
					
				}
			}
		});
		
	}
	
	/**
	 * Guests are sent to LoginActivity; a logged-in user tapping their own UID gets
	 * DetailInfoActivity, anyone else goes through IsFriend.
	 */
	public void gotoFriendDetail(int UID){
		
		if (UserSessionManager.isLogin()) {

			if (UID == UserSessionManager.UserInfo.UID) {
				Intent view = new Intent(mContext, DetailInfoActivity.class);
				startActivity(view);
			} else {

				IsFriend(UID);
			}

		} else {

			Intent view = new Intent(mContext, LoginActivity.class);
			startActivity(view);
		}
	}
	
	/**
	 * Both branches open FriDetailInfoActivity for uid; only the isFriend extra differs, true when
	 * FriendUtil.isInFriendMap finds the UID.
	 */
	protected void IsFriend(int uid) {

		if (FriendUtil.isInFriendMap(uid)) {
			Intent view = new Intent(mContext, FriDetailInfoActivity.class);
			view.putExtra("UID", uid);
			view.putExtra("isFriend", true);
			startActivity(view);

		} else {

			Intent view = new Intent(mContext, FriDetailInfoActivity.class);
			view.putExtra("UID", uid);
			view.putExtra("isFriend", false);

			startActivity(view);
		}
	}
	
	/***
	 * 创建表头
	 */
	private View createHeader(){

		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		View view = mInflater.inflate(R.layout.popularity_champion, null );
		
		LogUtil.v("", "create  Header");
		
		noOne =(ImageView)view.findViewById(R.id.no1_image);
		noTwo =(ImageView)view.findViewById(R.id.no2_image);
		noThree =(ImageView)view.findViewById(R.id.no3_image);
		
		name1=(TextView)view.findViewById(R.id.no1_name);
		name2=(TextView)view.findViewById(R.id.no2_name);
		name3=(TextView)view.findViewById(R.id.no3_name);
		
		
		popularity1=(TextView)view.findViewById(R.id.no1_popularity);
		popularity2=(TextView)view.findViewById(R.id.no2_popularity);
		popularity3=(TextView)view.findViewById(R.id.no3_popularity);
		
		
		// Stored display width, 120 when the key is missing; each of the three columns gets a
		// third of it. Example: width 1080 and top_pop_padding 30 give avatar height 360 - 30 =
		// 330, crown height and frame width 360, and a name box 330 minus top_pop_name_padding
		// wide; the default 120 gives columns of 40.
		int width = SharePrefs.get(mContext,
				"key_display_width", 120);
		
		int nImagePadding =(int)(getResources().getDimensionPixelSize(R.dimen.top_pop_padding) );  
		int heigth = width /3 - nImagePadding;
		noOne.getLayoutParams().height=heigth;
		noTwo.getLayoutParams().height=heigth;
		noThree.getLayoutParams().height=heigth;
		
		RelativeLayout  nameRl1 =(RelativeLayout)view.findViewById(R.id.no1_name_rly);
		RelativeLayout  nameRl2 =(RelativeLayout)view.findViewById(R.id.no2_name_rly);
		RelativeLayout  nameRl3 =(RelativeLayout)view.findViewById(R.id.no3_name_rly);
		int drawPadding = (int) (getResources().getDimensionPixelSize(R.dimen.top_pop_name_padding) ); 
		
		int drawWidth = heigth - drawPadding;
		
		nameRl1.getLayoutParams().width = drawWidth;
		nameRl2.getLayoutParams().width = drawWidth;
		nameRl3.getLayoutParams().width = drawWidth;
		
		ImageView king1 =(ImageView)view.findViewById(R.id.no1_king);
		ImageView king2 =(ImageView)view.findViewById(R.id.no2_king);
		ImageView king3 =(ImageView)view.findViewById(R.id.no3_king);
		
		king1.getLayoutParams().height=width / 3;
		king2.getLayoutParams().height=width / 3;
		king3.getLayoutParams().height=width / 3;
		
		FrameLayout fLy1=(FrameLayout)view.findViewById(R.id.image_fly);
		FrameLayout fLy2=(FrameLayout)view.findViewById(R.id.image_fly2);
		FrameLayout fLy3=(FrameLayout)view.findViewById(R.id.image_fly3);
		
		fLy1.getLayoutParams().width = width / 3;
		fLy2.getLayoutParams().width = width / 3;
		fLy3.getLayoutParams().width = width / 3;
		
		return view;
	}
	
	//初始化表头
	public void initHeader(){
		
		
		// Called after every successful fetch. Fewer than three entries fill only as many slots as
		// exist; zero entries reset all three slots to the placeholder image, ??? and a 0 score.
		int size = topPopularityList.size();
		
		if( size < 3 ){
			
 			switch (size)
 			{
			
 			case 0:

 				noOne.setImageResource(R.drawable.head_launcher_little);
 				noTwo.setImageResource(R.drawable.head_launcher_little);
 				noThree.setImageResource(R.drawable.head_launcher_little);
 			
 				name1.setText("???");
 				name2.setText("???");
 				name3.setText("???");
 			
 			
 				popularity1.setText(addForeColorSpan("NO.1 0"));
 				popularity2.setText(addForeColorSpan("NO.2 0"));
 				popularity3.setText(addForeColorSpan("NO.3 0"));
 				break;
			
 			// Only slot one is updated here; slots two and three keep whatever the previous load
 			// left in them.
 			case 1:
 				((PopularityAdapter)mAdapter).mImageFetcher.loadImage(topPopularityList.get(0).IconPicUrl, noOne,3);
 			
 				name1.setText(ParseMsgUtil.convetToHtml(String.valueOf(topPopularityList.get(0).Nickname),mContext ));
 				// The score is WealthNum on the wealth list and PopularityNum on every other list.
 				if (poplisttype == 2){
 					popularity1.setText( addForeColorSpan("NO.1 "  +  String.valueOf(topPopularityList.get(0).WealthNum)) );
 				}else{
 					popularity1.setText( addForeColorSpan("NO.1 "  + String .valueOf(topPopularityList.get(0).PopularityNum)));
 				}
 			
 				noOne.setOnClickListener(getOnClickListener(topPopularityList.get(0).UID));
 				break;
 			// Slots one and two are updated; slot three keeps its previous content.
 			case 2:
				((PopularityAdapter)mAdapter).mImageFetcher.loadImage(topPopularityList.get(0).IconPicUrl, noOne,3);
 				((PopularityAdapter)mAdapter).mImageFetcher.loadImage(topPopularityList.get(1).IconPicUrl, noTwo,3);
 			
 			
 				name1.setText(ParseMsgUtil.convetToHtml(String.valueOf(topPopularityList.get(0).Nickname),mContext ));
 				name2.setText(ParseMsgUtil.convetToHtml(String.valueOf(topPopularityList.get(1).Nickname),mContext ));
 			
 				if (poplisttype == 2){
 					popularity1.setText(addForeColorSpan("NO.1 "  +  String.valueOf(topPopularityList.get(0).WealthNum)));
 					popularity2.setText(addForeColorSpan("NO.2 "  + String.valueOf(topPopularityList.get(1).WealthNum)));
 					
 				}else{
 					popularity1.setText(addForeColorSpan("NO.1 "  +  String.valueOf(topPopularityList.get(0).PopularityNum)));
 					popularity2.setText(addForeColorSpan("NO.2 "  + String.valueOf(topPopularityList.get(1).PopularityNum)));
 				}
 			
 				noOne.setOnClickListener(getOnClickListener(topPopularityList.get(0).UID));
 				noTwo.setOnClickListener(getOnClickListener(topPopularityList.get(1).UID));
 				
 				break;
 							
 			default:
 				
 				noOne.setImageResource(R.drawable.head_launcher_little);
 				noTwo.setImageResource(R.drawable.head_launcher_little);
 				noThree.setImageResource(R.drawable.head_launcher_little);
 			
 				name1.setText("???");
 				name2.setText("???");
 				name3.setText("???");
 			
 				popularity1.setText(addForeColorSpan("NO.1 0"));
 				popularity2.setText(addForeColorSpan("NO.2 0"));
 				popularity3.setText(addForeColorSpan("NO.3 0"));
 				
 				
 				break;
 			}
		}else{
			
		
		
			// isfirst makes the header show the three beans passed in the intent, always with
			// PopularityNum, instead of the fetched ones. It is cleared after one use so later
			// loads use topPopularityList. Choosing radio2 sets it again if they were passed.
			if(isfirst){
						((PopularityAdapter)mAdapter).mImageFetcher.loadImage(poplist0.IconPicUrl, noOne,3);
			((PopularityAdapter)mAdapter).mImageFetcher.loadImage(poplist1.IconPicUrl, noTwo,3);
			((PopularityAdapter)mAdapter).mImageFetcher.loadImage(poplist2.IconPicUrl, noThree,3);
			
			
			// poplist0 to poplist2 are read without checks, so isfirst must only come with all
			// three beans present in the intent.
			name1.setText(ParseMsgUtil.convetToHtml(String.valueOf(poplist0.Nickname),mContext ));
			name2.setText(ParseMsgUtil.convetToHtml(String.valueOf(poplist1.Nickname),mContext ));
			name3.setText(ParseMsgUtil.convetToHtml(String.valueOf(poplist2.Nickname),mContext ));
			
			
			popularity1.setText(addForeColorSpan("NO.1 " +String.valueOf(poplist0.PopularityNum)));
			popularity2.setText(addForeColorSpan("NO.2 " +String.valueOf(poplist1.PopularityNum)));
			popularity3.setText(addForeColorSpan("NO.3 " +String.valueOf(poplist2.PopularityNum)));
			 
			noOne.setOnClickListener(getOnClickListener(poplist0.UID));
			noTwo.setOnClickListener(getOnClickListener(poplist1.UID));
			noThree.setOnClickListener(getOnClickListener(poplist2.UID));
			isfirst=false;
			}else{
				((PopularityAdapter)mAdapter).mImageFetcher.loadImage(topPopularityList.get(0).IconPicUrl, noOne,3);
				((PopularityAdapter)mAdapter).mImageFetcher.loadImage(topPopularityList.get(1).IconPicUrl, noTwo,3);
				((PopularityAdapter)mAdapter).mImageFetcher.loadImage(topPopularityList.get(2).IconPicUrl, noThree,3);
				
				
				name1.setText(ParseMsgUtil.convetToHtml(String.valueOf(topPopularityList.get(0).Nickname),mContext ));
				name2.setText(ParseMsgUtil.convetToHtml(String.valueOf(topPopularityList.get(1).Nickname),mContext ));
				name3.setText(ParseMsgUtil.convetToHtml(String.valueOf(topPopularityList.get(2).Nickname),mContext ));
				
				// With three or more entries the header always uses indices 0 to 2; the split in
				// the fetch callbacks keeps exactly three here whenever more than three arrive.
				if (poplisttype == 2){
					popularity1.setText(addForeColorSpan("NO.1 "  +  String.valueOf(topPopularityList.get(0).WealthNum)));
					popularity2.setText(addForeColorSpan("NO.2 "  + String.valueOf(topPopularityList.get(1).WealthNum)));
					popularity3.setText(addForeColorSpan("NO.3 "  + String.valueOf(topPopularityList.get(2).WealthNum)));
				}else{
					popularity1.setText(addForeColorSpan("NO.1 "  +  String.valueOf(topPopularityList.get(0).PopularityNum)));
					popularity2.setText(addForeColorSpan("NO.2 "  + String.valueOf(topPopularityList.get(1).PopularityNum)));
					popularity3.setText(addForeColorSpan("NO.3 "  + String.valueOf(topPopularityList.get(2).PopularityNum)));
				}
	 
			
				noOne.setOnClickListener(getOnClickListener(topPopularityList.get(0).UID));
				noTwo.setOnClickListener(getOnClickListener(topPopularityList.get(1).UID));
				noThree.setOnClickListener(getOnClickListener(topPopularityList.get(2).UID));
				
			} 
		
			
		}
	}
	
	 
	/**
	 * Colours characters 0 to 3 white, which is the NO.n rank prefix every caller passes, leaving
	 * the score in the view's own colour; a string shorter than four characters would make setSpan
	 * throw.
	 */
	private SpannableString addForeColorSpan(String str ){
		
		 SpannableString spanString = new SpannableString(  str );  
		 ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);  
		 spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		 
		 return spanString;
	}
	
	
	/**
	 * Filled by the fetch callbacks: topPopularityList takes the first three results, or all of
	 * them when there are three or fewer, and PopularityList the rest, which addDataToList pages
	 * into the adapter.
	 */
	List<FriendBean> topPopularityList=new ArrayList<FriendBean>();
	List<FriendBean> PopularityList=new ArrayList<FriendBean>();
	
	/**
	 * DateFlag starts at 2 and is changed by the tabs; pageIndex counts load-more messages since
	 * the last tab change.
	 */
	int DateFlag =2;
	int pageIndex = 0;
	
	/***
	 * 获取Top  列表的数据 TOP 3
	 */
	public void getTopPopularity(int type){
		 
		// The waiting view is hidden in the callback whatever msg.what is; because both lists are
		// cleared now, a result other than 0 leaves them empty and the header unchanged.
		WaitingView.show(mContext);
		topPopularityList.clear();
		PopularityList.clear();
		// A new fetch object is made for every call, so each request starts from its own result
		// list.
		final GetUserPopularitybyDateFetch popularityDateFetch = new GetUserPopularitybyDateFetch();
		popularityDateFetch.GetFetchList().clear();		
		// The DateFlag of the tab that triggered this call is sent as the third parameter.
		popularityDateFetch.setParams(type, 30,DateFlag);
		
		popularityDateFetch.request(new Handler(){
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {
										
					int size = popularityDateFetch.GetFetchList().size();
					// Example: 30 results give 3 header entries and 27 list rows; 3 or fewer
					// results all go to the header and PopularityList stays empty.
					if (size > 3 ){
						FriendBean bean=null;
						for (int idx  = 0 ; idx < size ; idx ++ ){

							bean = (FriendBean) popularityDateFetch.GetFetchList().get(idx);
							if(idx < 3 ){
								topPopularityList.add(bean);
							}else{
								PopularityList.add(bean);
							}
						}												
						
					}else{
						// 全部加入列表
						topPopularityList.addAll(popularityDateFetch.GetFetchList());
					} 
					
					// The header is filled before the list message is posted; handle runs
					// addDataToList only after this callback returns, so the logged count is from
					// before the append.
					initHeader();
					

					Message toHandleMsg = new Message();
					toHandleMsg.what = 0;
					handle.sendMessage(toHandleMsg);
		
					 
					LogUtil.v("","PopularityList size " + mAdapter.getCount());
					
				}
			}
		});
	}
	
	
	/***
	 * 获取全部榜单的数据处理
	 * @param type
	 */
	public void getTopPopularityAll(int type){
		
		LogUtil.v(TAG, "执行获取财富榜数据" + poplisttype);
		
		WaitingView.show(mContext);
		topPopularityList.clear();
		PopularityList.clear();
		
		final GetUserPopularityFetch popularityFetch = new GetUserPopularityFetch();
		popularityFetch.GetFetchList().clear();

		// poplisttype, not DateFlag, is the third parameter, so the wealth list and the all-time
		// tab share this fetch.
		popularityFetch.setParams(type, 30,poplisttype);		
		popularityFetch.request(new Handler() {
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {
	
					int size = popularityFetch.GetFetchList().size();

					// Same split as in getTopPopularity: three header entries when more than three
					// arrive, everything in the header otherwise.
					if (size > 3) {

						FriendBean bean=null;
						
						for (int idx = 0; idx < size; idx++) {

							bean = (FriendBean) popularityFetch.GetFetchList().get(idx);
							if (idx < 3) {
								topPopularityList.add(bean);
							} else {
								PopularityList.add(bean);
							}
						}

					} else {
					// 全部加入列表
						topPopularityList.addAll(popularityFetch.GetFetchList());
					}
					initHeader();
					Message toHandleMsg = new Message();
					toHandleMsg.what = 0;
					handle.sendMessage(toHandleMsg);
					LogUtil.v("", "PopularityList size " + mAdapter.getCount() );
				} 
			}
		});
	}
	
	
	
	/**
	 * transList is cleared and refilled on each call. The first call, with pageStart 0, appends
	 * the first 7 rows when there are more than 7, otherwise the whole list with request status 5;
	 * later calls append up to 10 rows from pageStart.
	 */
	protected void addDataToList() {
		
		transList.clear();
		int size = PopularityList.size();

		//第二页以后的数据
		if (pageStart != 0) {
			int tSize = size;
			// Example with 27 rows: first call rows 0 to 6; then 7 + 11 = 18 is not above 27, so
			// rows 7 to 16; then 17 + 11 = 28 > 27, so rows 17 to 26, pageStart reaches 27 and
			// status 5 is set.
			if (pageStart + 11 > size) {
				tSize = size;
			} else {
				tSize = pageStart + 10;
			}
			while (pageStart < tSize) {
				FriendBean bean = PopularityList.get(pageStart);
				transList.add(bean);
				pageStart++;
			}
			mAdapter.appendData(transList);
			//end
			if(pageStart == size){
				// Status 5 is set once every row has been appended; the first-page branch sets the
				// same value when seven or fewer rows exist, including none.
				mAdapter.setRequestStatus(5);
			}
		} else {
			if (size > (7)) {//初始显示7个
				pageStart = 0;
				while (pageStart < 7) {
					FriendBean bean = PopularityList.get(pageStart);
					transList.add(bean);
					pageStart++;
				}
				mAdapter.appendData(transList);
			} else {
				mAdapter.appendData(PopularityList);
				mAdapter.setRequestStatus(5);
			}
		}
	 
	}
	
	/**
	 * Each listener keeps its own uid, so a header avatar opens the user it was drawn for until
	 * initHeader sets a new listener.
	 */
	public View.OnClickListener getOnClickListener(final int uid){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoFriendDetail( uid );
			}
		};
	}
	
	
	/**
	 * Built on the activity's thread, so the fetch callbacks and doRequest queue paging work here;
	 * ADD_MORE_DATA raises the pageIndex that doRequest checks against 3.
	 */
	Handler handle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == FIRST_INIT_DATA) { 
				addDataToList(); 
			}
			if (msg.what == ADD_MORE_DATA) {
				pageIndex ++;
				addDataToList(); 
			}
		};
	};
	 /**
	  * Scratch list reused by addDataToList for each page.
	  */
	 List<FriendBean> transList = new ArrayList<FriendBean>();

	 @Override
	public void onResume() {
		// Image loading resumes when the activity is visible; onPause makes pending image tasks
		// exit early and flushes the cache, and onDestroy closes it.
		super.onResume();
		
		((PopularityAdapter)mAdapter).mImageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		
		((PopularityAdapter)mAdapter).mImageFetcher.setExitTasksEarly(true);
		((PopularityAdapter)mAdapter).mImageFetcher.flushCache();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((PopularityAdapter)mAdapter).mImageFetcher.closeCache();
	}
}
