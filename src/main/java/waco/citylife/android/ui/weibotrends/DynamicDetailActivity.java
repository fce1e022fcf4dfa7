/*
 * Shows one post, built from the launching intent's "DynamicData" extra, with its author header,
 * first picture, liker avatars and a paged review list, and lets the user review, like, delete or
 * report it. onCreate reads the intent extras and sets up two image fetchers, then initView wires
 * the list, the header (setData), the footer and the emoji panel (addFragment). Server fetches
 * report back through Handlers created on the main thread, and many of their outcomes are routed
 * into mHandler, which picks a setResult code from requestcode so the launching screen can update
 * its own list. mAction 1 marks a post from Sina Weibo: reviews go through the Weibo CommentsAPI,
 * like and location controls are hidden, and the Weibo id is mapped to a local UID. Callbacks
 * share fields such as bean, headView, likeiv and flag, so onCreate must have run initView before
 * any of them fire.
 */
package waco.citylife.android.ui.weibotrends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.DynamicReviewBean;
import waco.citylife.android.bean.GetLoveListFromDynamicBean;
import waco.citylife.android.bean.GetLoveListFromDynamicdetailBean;
import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetLikeListFetch;
import waco.citylife.android.fetch.GetLoveDynamicForID;
import waco.citylife.android.fetch.GetLoveListFromDynamicFetch;
import waco.citylife.android.fetch.GetWeiboIDTrunUIDFetch;
import waco.citylife.android.fetch.ReportPicFetch;
import waco.citylife.android.fetch.WeiboAccountBindFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.ui.activity.friend.TrendFragment;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.ui.shops.ShopDetailDynamicFrament;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class DynamicDetailActivity extends BaseActivity {

	/**
	 * The post being shown; set once in onCreate, and its ID keys every review, like, delete and
	 * report request.
	 */
	UserDynamicBean bean;

	/**
	 * Result code given to setResult after this post is deleted, for requestcodes 0, 1 and 2.
	 */
	private static final int DELETA_DYNAMIC=28672;
	/**
	 * Like result codes: mHandler sends lIKESTAUS when requestcode is 0, LIKESTATUS_SHOP for 1 and
	 * LIKESTATUS_USERALL for 2.
	 */
	private static final int LIKESTATUS_TADYNAMIC=24576;
	private static final int LIKESTATUS_MYDYNAMIC=20480;
	private static final int LIKESTATUS_USERALL=16384;
	private static final int LIKESTATUS_SHOP=12288;
	private static final int lIKESTAUS=8192;
	/**
	 * 1 means the post came from Sina Weibo; any other value is treated as a local post, which
	 * changes visibility, the send path and profile taps.
	 */
	int mAction;
	/**
	 * Defaults to 2 when the extra is absent; the value 3 turns avatar and icon taps into no-ops.
	 */
	int mJumpFlag;
	int JumpShopId=0;
	/**
	 * Filled from the OAuth result bundle in AuthDialogListener.onComplete.
	 */
	String expires_in;
	String token;
	String weibo_uid;
	Long mWeiboUid;
	ImageFetcher mImageFetcher,mBigImageFetcher;
	UserDynamicReviewAdapter mAdapter;
	ListView list;

	private Intent intent;
	/**
	 * Static, so the token from the last successful Weibo login is shared by every instance of
	 * this activity.
	 */
	public static Oauth2AccessToken accessToken;
	private Weibo mWeibo;
	View headView;
	EditText msg_content;
	ProgressBar progBar;
	ImageView pic;
	Button managerButton;
	/**
	 * mHandler message codes: REFRESH_LIST hides the picture progress bar and clears the avatar
	 * background, REFRESH_WEIBO_REVIEW_LIST follows a successful Weibo comment.
	 */
	private static final int REFRESH_LIST=0X00010001;
	private static final int REFRESH_WEIBO_REVIEW_LIST=0X00010002;
	/**
	 * Makes mHandler re-run setData on the current bean.
	 */
	protected static final int FLUSH_DYNAMIC_LIST = 0;
	/**
	 * Set when the user picks the reply item on a review; sendComments then sends mReviewID as the
	 * parent and prefixes the hint. The send button resets it after each send.
	 */
	boolean isReview2Someone=false;
	/**
	 * Action codes passed to DeleteUserDynamicFetch and ReportPicFetch; DeleteDynamic and
	 * ReportDynamic also use them to choose their dialog texts.
	 */
	final int ACTION_DELETE_DYNAMIC=0X0001;
	final int ACTION_DELETE_REVIEW=0X0002;
	final int ACTION_REPORT_DYNAMIC=0X0004;
	final int ACTION_REPORT_REVIEW=0X0005;
	/**
	 * Parent id for a reply; initView seeds it with bean.ID for local posts and ManagerReview
	 * overwrites it with the chosen review's ID.
	 */
	int mReviewID=0;
	private int requestcode=0;


	/**
	 * Each label's index is the whichButton value that ManagerReview switches on.
	 */
	final String[] reviewMenuItems={"\u56de\u590d\u6b64\u6761\u8bc4\u8bba","\u67e5\u770b\u8d44\u6599","\u4e3e\u62a5"};
	final String[] emptyItems={};
	WeiboParameters mWeiboParams = new WeiboParameters();



	/**
	 * The order of steps matters: bean must be built before initView reads bean.ID and bean.UID,
	 * and mLogUid must be loaded before initView compares it with the author.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_trends_detail_page);
		initTitle("\u52a8\u6001\u8be6\u60c5");
		intent = new Intent();
		mAction = getIntent().getIntExtra("DynamicAction", 0);
		mJumpFlag = getIntent().getIntExtra("JumpFlag", 2);
		JumpShopId=getIntent().getIntExtra("JumpShopFlag", 0);
		String dynamicData=getIntent().getStringExtra("DynamicData");
		requestcode = getIntent().getIntExtra("flag", 0);
		// Overrides the field's false initializer; when no extra is given the like state is
		// fetched from the server.
		isNeedGetLikeStatus = getIntent().getBooleanExtra("IsNeedGetLikeStatus", true);
		LogUtil.v(TAG, "DynamicDetailActivity onCreate:"+mAction+dynamicData);

		bean = UserDynamicBean.get_3(dynamicData);
		// Screen width saved elsewhere in preferences, 300 if absent; it drives picture and avatar
		// sizes in setData and initfriendimage.
		diswidth = SharePrefs.get(mContext,
				"key_display_width", 300);
		final int mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumb_300);
		// The two fetchers get differently named caches, so thumbnails and big pictures are stored
		// apart even though both decode to the thumb size.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		ImageCache.ImageCacheParams bigCacheParams = new ImageCache.ImageCacheParams(this, "big_image");

		cacheParams.setMemCacheSizePercent(this, 0.25f);
		bigCacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mBigImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		mBigImageFetcher.addImageCache(getSupportFragmentManager(),bigCacheParams);
		mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
		mLogUid = SharePrefs.get(mContext, "key_user_uid", 0);
		initView();
	}
	/**
	 * Main-thread dispatcher for results from fetch callbacks; each what code is tested with its
	 * own if, so one message runs at most the branch for its code.
	 */
	Handler mHandler=new Handler()
	{
		public void handleMessage(final android.os.Message msg) {
			if (msg.what==FLUSH_DYNAMIC_LIST) {
				setData(bean);
			}
			if (msg.what==DynamicDetailActivity.DELETA_DYNAMIC) {
				// requestcode tells which screen started this activity; each branch returns the
				// deleted id with the code that screen expects and finishes. For example,
				// requestcode 3 returns 112 rather than DELETA_DYNAMIC.
				if (requestcode==1) {
					Intent deleteintent=new Intent(mContext, ShopDetailDynamicFrament.class);
					deleteintent.putExtra("dynamicid", bean.ID);
					setResult(DynamicDetailActivity.DELETA_DYNAMIC,deleteintent);
					LogUtil.v(TAG, "mhandle-发送删除动态消息到商户动态列表"+bean.ID+" result28672");
					finish();
				}
				if (requestcode==2) {
					Intent deleteintent=new Intent(mContext, UserDynamicListActivity.class);
					deleteintent.putExtra("dynamicid", bean.ID);
					setResult(DynamicDetailActivity.DELETA_DYNAMIC,deleteintent);
					LogUtil.v(TAG, "mhandle-发送删除动态消息到全部动态列表"+bean.ID);
					finish();
				}
				if (requestcode==3) {
					Intent deleteintent=new Intent(mContext, DetailInfoActivity.class);
					deleteintent.putExtra("dynamicid", bean.ID);
					setResult(112,deleteintent);
					LogUtil.v(TAG, "mhandle-发送删除动态消息到个人详情动态列表 112 "+bean.ID);
					finish();
				}
				// The trend list only receives an isDelete flag, not the post id.
				if (requestcode==0) {
					Intent trendIntent = new Intent(mContext,TrendFragment.class);
					trendIntent.putExtra("isDelete",true);
					setResult(DynamicDetailActivity.DELETA_DYNAMIC,trendIntent);
					finish();
					LogUtil.v(TAG, "mhandle-发送删除动态消息到动态列表 ");
				}
			}
			if (msg.what==REFRESH_LIST) {
				LogUtil.v(TAG, "set progressbar gone");
				progBar.setVisibility(View.GONE);
				pic.setBackgroundDrawable(null);
			}
			if (msg.what==REFRESH_WEIBO_REVIEW_LIST) {
				msg_content.setText("");
				mAdapter.clearAndFlush();
				mAdapter.request();
				Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
			}
			// Records that a review was added so the trend list can refresh, without closing this
			// screen.
			if(msg.what==Comments){
				Intent intent = new Intent(mContext, TrendFragment.class);
				setResult(Comments, intent);
			}
			// By now initlike has already flipped likeiv, so islike carries the new state;
			// getlovelist then redraws the liker avatars. requestcode 3 sets no result here.
			if (msg.what==lIKESTAUS) {
				LogUtil.v(TAG, "发送喜欢handle消息"+bean.ID+"   "+likeiv.isSelected()+" 类型"+requestcode);

				if (requestcode==0) {
					Intent intent=new Intent(mContext,TrendFragment.class);
					intent.putExtra("dynamicid", bean.ID);
					intent.putExtra("islike", likeiv.isSelected());
					setResult(lIKESTAUS, intent);
				} else if(requestcode==1){
					Intent toshopintent=new Intent(mContext,ShopDetailDynamicFrament.class);
					toshopintent.putExtra("dynamicid", bean.ID);
					toshopintent.putExtra("islike", likeiv.isSelected());
					setResult(LIKESTATUS_SHOP,toshopintent);
				} else if(requestcode==2){
					Intent toalldynamicintent=new Intent(mContext,UserDynamicListActivity.class);
					toalldynamicintent.putExtra("dynamicid", bean.ID);
					toalldynamicintent.putExtra("islike", likeiv.isSelected());
					setResult(LIKESTATUS_USERALL, toalldynamicintent);
				}
				getlovelist();
			
			}
		};
	};
	/**
	 * Read by setData: when false, the heart is set from bean.LikeStatus instead of asking the
	 * server.
	 */
	private boolean isNeedGetLikeStatus = false;





	/**
	 * Asks GetLikeListFetch for this post's like state (type argument 3) and uses the first list
	 * entry: 1 selects the heart, other values clear it. An empty list or a failed request leaves
	 * the heart as it is. Runs from setData and on every onResume.
	 */
	private void getLikeStatus(){
		final GetLikeListFetch likelistFetch = new GetLikeListFetch();
		likelistFetch.setParams(3,String.valueOf(bean.ID));
		likelistFetch.request(new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(msg.what==0){
					int size = likelistFetch.getList().size();
					if(size>0){
						bean.LikeStatus = (Integer) likelistFetch.getList().get(0);
						if(bean.LikeStatus==1){
							likeiv.setSelected(true);
						}else{
							likeiv.setSelected(false);
						}
					}
				}
			};
		});
	}

	/**
	 * headView must exist before setData fills it, and the header is added before setAdapter, as
	 * ListView requires on older Android releases.
	 */
	private void initView()
	{
		msg_content = (EditText) findViewById(R.id.msg_content);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		managerButton = (Button) findViewById(R.id.delete_button);
		// Weibo posts get no manage button; for local posts the label and ManagerDynamic both
		// compare the author with mLogUid.
		if (mAction == 1)
		{
			managerButton.setVisibility(View.INVISIBLE);
		} else
		{
			mReviewID=bean.ID;
			managerButton.setVisibility(View.VISIBLE);
			if (bean.UID != mLogUid)
			{
				managerButton.setText("\u4e3e\u62a5");
			} else
			{
				managerButton.setText("\u5220\u9664");
			}
			managerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ManagerDynamic();
				}
			});
		}

		headView = initHeadView();
		mAdapter = new UserDynamicReviewAdapter(mContext, String.valueOf(bean.ID), 
				mImageFetcher, mAction,bean.sinaDynamicID);
		list = (ListView) findViewById(R.id.table);
		list.addHeaderView(headView);
		setData(bean);
		View mfoot = initFootView();
		list.setAdapter(mAdapter);
		list.setDivider(getResources().getDrawable(R.drawable.list_hr));
		mAdapter.initListView(list);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// position includes header rows, so the header count is subtracted; a negative pos
				// is the header and pos equal to getCount is a row past the adapter's items, both
				// ignored. Weibo reviews open no menu.
				int count=list.getHeaderViewsCount();
				int pos=position-count;
				if (pos>=0) {
					if (pos==mAdapter.getCount()) {

					}else {
						if (mAction==1) {

						}else {
							ManagerReview(mAdapter.getItem(pos));	
						}
					}
				}
			}
		});
		mAdapter.doRequest();
		// For a Weibo post with no bound Weibo account, the adapter's own footer is hidden and
		// replaced by the bind prompt.
		if (mAction==1&&!UserSessionManager.hasBindSinaWeibo()) {
			mAdapter.setFootViewGone();
			list.addFooterView(mfoot);	
		}

		// Resolves the Weibo author to a local UID in the background; until it returns,
		// weibo2YdsAccountUid stays 0 and avatar taps open WeiboUserDetailInfoActivity.
		if (mAction==1){
			LogUtil.v(TAG, "@@@@@@@开始获取微博UID"+bean.longID);
			weiboId2UID(String.valueOf(bean.longID));}
		addFragment();
	}

	/**
	 * Wires the comment bar: keyBord and inFace swap visibility so that only one of the soft
	 * keyboard and the emoji panel (actionbar_ly, holding FacePagerFragment) is shown. Send
	 * chooses the local or Weibo path from mAction, then resets reply mode and hides both inputs.
	 */
	private void addFragment() {
		final ImageView inFace = (ImageView) findViewById(R.id.inout_face);
		final ImageView keyBord = (ImageView) findViewById(R.id.key_bord);
		Button send = (Button) findViewById(R.id.send);
		final LinearLayout mActionBar = (LinearLayout)findViewById(R.id.actionbar_ly);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAction != 1) {
					sendComments();
				} else {
					sendComment2Weibo();
				}
				// The send call has already read the hint and flag synchronously, so clearing them
				// here makes the next send a top-level review whether or not this one succeeds.
				msg_content.setHint("");
				isReview2Someone=false;
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				msg_content.clearFocus();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				keyBord.setVisibility(View.INVISIBLE);
				inFace.setVisibility(View.VISIBLE);
				mActionBar.setVisibility(View.GONE);
			}
		});
		keyBord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyBord.setVisibility(View.INVISIBLE);
				inFace.setVisibility(View.VISIBLE);
				mActionBar.setVisibility(View.GONE);
				msg_content.setFocusable(true);
				msg_content.setFocusableInTouchMode(true);
				msg_content.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				msg_content.findFocus();
				imm.showSoftInput(msg_content, 0);
			}
		});
		inFace.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap on the face icon only hides the panel and does not bring the
				// keyboard back.
				if(mActionBar.getVisibility()==View.VISIBLE)
				{
					mActionBar.setVisibility(View.GONE);

				}
				else
				{
					keyBord.setVisibility(View.VISIBLE);
					inFace.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
					mActionBar.setVisibility(View.VISIBLE);

				}
			}
		});
		msg_content.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LogUtil.e(TAG, "edit is OnFocusChangeListener: "+hasFocus);
				// Gaining focus hides the emoji panel so it never sits under the soft keyboard.
				if (hasFocus) {
					mActionBar.setVisibility(View.GONE);
				}
			}
		});
		msg_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				keyBord.setVisibility(View.INVISIBLE);
				inFace.setVisibility(View.VISIBLE);
				mActionBar.setVisibility(View.GONE);

			}
		});
		Fragment newFragment = FacePagerFragment.newInstance();
		FragmentManager mFragmentManager = getSupportFragmentManager(); 
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.actionbar_ly, newFragment);
		// Allows the commit even if the activity state has already been saved.
		ft.commitAllowingStateLoss(); 
	}


	/**
	 * The author deletes their own post; anyone else reports it.
	 */
	private void ManagerDynamic()
	{
		if (bean.UID == mLogUid)
		{

			DeleteDynamic(bean.ID, ACTION_DELETE_DYNAMIC);
		} else
		{
			ReportDynamic(bean.ID, ACTION_REPORT_DYNAMIC);
		}
	}

	/**
	 * Shows a confirm dialog; on confirm it sends DeleteUserDynamicFetch with the id and action
	 * and dismisses at once, and the result arrives later. Success (what 0) goes through
	 * delrefresh; any other code shows the fetch's error text.
	 */
	private void DeleteDynamic(final int ID,final int action)
	{
		String titleText,msgText;
		if (action==ACTION_DELETE_DYNAMIC) {
			titleText="\u5220\u9664\u52a8\u6001";
			msgText="\u662f\u5426\u5220\u9664\u8be5\u52a8\u6001\uff1f";
		} else {
			titleText="\u5220\u9664\u52a8\u6001\u8bc4\u8bba";
			msgText="\u662f\u5426\u5220\u9664\u8be5\u8bc4\u8bba\uff1f";
		}
		new AlertDialog.Builder(mContext)
		.setTitle(titleText)
		.setMessage(msgText)
		.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				final DeleteUserDynamicFetch deleteFetcher = new DeleteUserDynamicFetch();
				deleteFetcher.setParams(ID, action);
				deleteFetcher.request(new Handler(){
					public void handleMessage(android.os.Message msg){
						if(msg.what==0)
						{
							Toast.makeText(mContext, "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show();
							delrefresh();
						}
						else
						{
							Toast.makeText(mContext, deleteFetcher.getErrorDes()+"", Toast.LENGTH_SHORT).show();
						}
					};
				});
				dialog.dismiss();
			}
		}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		}).show();
	}
	/**
	 * Deletion completes through mHandler, where the requestcode branches choose the result code
	 * and finish the activity.
	 */
	private void delrefresh(){
		LogUtil.v(TAG, "删除动态发送刷新messgae, requestcode: "+requestcode);
		Message deletemsg=new Message();
		deletemsg.what=DynamicDetailActivity.DELETA_DYNAMIC;
		mHandler.sendMessage(deletemsg);

	}

	/**
	 * Same confirm pattern as DeleteDynamic, but sends ReportPicFetch with ACTION_REPORT_DYNAMIC
	 * or ACTION_REPORT_REVIEW; only a toast follows, the screen stays open.
	 */
	private void ReportDynamic(final int id ,final int action)
	{
		String titleText,msgText;
		if (action==ACTION_REPORT_DYNAMIC) {
			titleText="\u4e3e\u62a5\u52a8\u6001";
			msgText="\u662f\u5426\u4e3e\u62a5\u8be5\u52a8\u6001\uff1f";
		} else {
			titleText="\u4e3e\u62a5\u52a8\u6001\u8bc4\u8bba";
			msgText="\u662f\u5426\u4e3e\u62a5\u8be5\u8bc4\u8bba\uff1f";
		}
		new AlertDialog.Builder(mContext)
		.setTitle(titleText)
		.setMessage(msgText)
		.setPositiveButton(
				"\u786e\u5b9a",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						final ReportPicFetch reportFetcher = new ReportPicFetch();
						reportFetcher.setParams(id, action);
						reportFetcher.request(new Handler()
						{
							public void  handleMessage(android.os.Message msg){
								if(msg.what==0)
								{
									Toast.makeText(mContext, "\u4e3e\u62a5\u6210\u529f", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, reportFetcher.getErrorDes()+"", Toast.LENGTH_SHORT).show();
								}
							};
						});
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		}).show();
	}
	private void ManagerReview(final DynamicReviewBean mBean)
	{
		MMAlert.showAlert(mContext, null, reviewMenuItems , null, new MMAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				// menu order: reply, view profile, report
				switch (whichButton)
				{
				// Reply: sets a hint with the review author's nickname and records the review id;
				// sendComments later puts that hint in front of the typed text.
				case 0: msg_content.setHint("\u56de\u590d "+mBean.Nickname);
				msg_content.setFocusable(true);
				mReviewID=mBean.ID;
				isReview2Someone=true;
				break;
				case 1:
					// On a Weibo post, a known local mapping opens the review author's profile by
					// UID; otherwise the Weibo user screen receives the whole post bean as a
					// string.
					if (mAction==1) {
						if (weibo2YdsAccountUid!=0) {
							IsFriend(mBean.UID);
						} else {
							Intent intent = new Intent(mContext,WeiboUserDetailInfoActivity.class);
							intent.putExtra("info", bean.toString());
							startActivity(intent);
						}
					} else {
						IsFriend(mBean.UID);		
					}
					break;
				case 2:
					ReportDynamic(mBean.ID,ACTION_REPORT_REVIEW);
					break;
				default:
					break;
				}
			}
		}, 0, -1000);
	}

	private View initHeadView()
	{
		// Inflated without a parent; ListView supplies the layout params when it is added as a
		// header.
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.user_detail_head_view, null);
		return v;
	}
	/**
	 * Footer shown only for Weibo posts without a bound account; confirming its dialog starts
	 * BindWeibo.
	 */
	private View initFootView()
	{
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.footview_bind_weibo, null);
		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(mContext)
				.setTitle("\u7ed1\u5b9a\u5fae\u535a")
				.setMessage("\u60a8\u8fd8\u672a\u7ed1\u5b9a\u5fae\u535a\uff0c\u662f\u5426\u7ed1\u5b9a\uff1f")
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				}
						)
						.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								BindWeibo();

							}
						}).show();

			}
		});
		return v;
	}
	/**
	 * Starts the Weibo SDK OAuth dialog with forcelogin set; AuthDialogListener receives the
	 * outcome.
	 */
	public void BindWeibo()
	{
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY","http://api.weibo.com/oauth2/default.html");
		mWeiboParams.add("forcelogin", String.valueOf(true));

		mWeibo.startDialog(mContext, mWeiboParams, new AuthDialogListener());

	}
	/**
	 * Filled after a valid OAuth login and stored as a string in UserSessionManager once the
	 * server accepts the binding.
	 */
	SinaWeiboBean SinaBean=new SinaWeiboBean();
	/**
	 * Reused for every getlovelist call; imagelist holds the liker avatar URLs in server order and
	 * is cleared on each redraw.
	 */
	private GetLoveListFromDynamicFetch mloveimagefetch = new GetLoveListFromDynamicFetch();
	private GetLoveListFromDynamicBean lovebean = null;
	private List<String> imagelist = new ArrayList<String>();
	View likeimageView;
	ImageView likeiv;
	private int imagewidth=0;
	/**
	 * Requests this post's likers; on success initfriendimage redraws the avatar strip, on failure
	 * a retry toast is shown. Called from setData and after each like change.
	 */
	private void getlovelist() {
		mloveimagefetch.setParams(bean.ID,7,0);
		mloveimagefetch.request(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					lovebean = new GetLoveListFromDynamicBean();
					lovebean = mloveimagefetch.get();
					initfriendimage();
				} else {
					Toast.makeText(mContext,
							mloveimagefetch.getErrorDes() + "，请重试。",
							Toast.LENGTH_SHORT).show();
				}
			};
		});

	}
	ImageView moreuserpic;
	/**
	 * Fills the header from mBean; both callers pass the field bean, so mBean and bean are the
	 * same object here. It also starts the liker request, even for Weibo posts whose strip is
	 * hidden.
	 */
	private void setData(final UserDynamicBean mBean)
	{
		LogUtil.v("setdata", "bean.id"+bean.ID+" action"+bean.Action);
		getlovelist();
		moreuserpic = (ImageView) headView.findViewById(R.id.like_image_more);
		moreuserpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,DynamicGetLovePeopleActivity.class);
				intent.putExtra("dynamicid", bean.ID);
				startActivity(intent);
			}
		});
		pic = (ImageView) headView.findViewById(R.id.pic);
		TextView mName = (TextView) headView.findViewById(R.id.name);
		TextView mText = (TextView) headView.findViewById(R.id.text_context);
		final ImageView mImage = (ImageView) headView.findViewById(R.id.weibo_trends_image);
		TextView mTime = (TextView) headView.findViewById(R.id.dynamic_time);
		progBar= (ProgressBar)headView.findViewById(R.id.progressBar1);
		RelativeLayout locationly=(RelativeLayout) headView.findViewById(R.id.shop_location_rl);
		TextView mlocation=(TextView) headView.findViewById(R.id.shop_location);
		RelativeLayout loveimagerl=(RelativeLayout) headView.findViewById(R.id.like_image_rv);
		likeiv=(ImageView) headView.findViewById(R.id.like_iv);
		if (mAction==1) {
			likeiv.setVisibility(View.INVISIBLE);
			locationly.setVisibility(View.GONE);
			loveimagerl.setVisibility(View.GONE);
		} else {
			if (mBean.ShopID!=0) {
				locationly.setVisibility(View.VISIBLE);
				mlocation.setText(""+mBean.ShopName);
				locationly.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,ShopDetailActivity.class);
						intent.putExtra("SHOP_ID", mBean.ShopID);
						startActivity(intent);
					}
				});
			} else {
				locationly.setVisibility(View.GONE);
			}
			loveimagerl.setVisibility(View.VISIBLE);
			likeiv.setVisibility(View.VISIBLE);
			// With server lookup off, only LikeStatus 1 or 0 changes the heart; any other value
			// leaves it as it is.
			if(isNeedGetLikeStatus){
				getLikeStatus();
			}else{
				if(bean.LikeStatus==1){
					likeiv.setSelected(true);
				}else if(bean.LikeStatus==0){
					likeiv.setSelected(false);
				}
			}
			likeiv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// flag is the state to request: 1 likes an unselected heart, 0 unlikes a
					// selected one.
					if (likeiv.isSelected()) {
						flag=0;
					} else {
						flag=1;
					}
					likedynamic();
				}
			});
		}

		mName.setText(ParseMsgUtil.convetToHtml(mBean.Nickname, mContext));
		if (StringUtil.isEmpty(mBean.Msg)) {
			mText.setText(" ");	
		} else {
			mText.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, mContext));
		}
		// Local posts format CreateDate; Weibo posts format SinaCreateTime instead.
		if (mBean.ShopID!=0 && mAction!=1) {
			String tStr = TimeUtil.getTimeStrSimple(mBean.CreateDate);
			mTime.setText(tStr);
		} else {
			if (mAction==1) {
				mTime.setText(TimeUtil.getWeiboTimeFormStrOnlyHours(mBean.SinaCreateTime));
			} else {
				mTime.setText(TimeUtil.getTimeStrSimple(mBean.CreateDate.longValue()));
			}
			
		}

		// A null or empty icon URL falls back to the default head image.
		if(mBean.IconPicUrl != null && !mBean.IconPicUrl.equals("")){
			mImageFetcher.loadImage(mBean.IconPicUrl, pic,7);
		}else{
			pic.setImageResource(R.drawable.head_launcher_little);
		}

		// Only the first picture is shown; an empty BigPicUrl hides the image and its progress
		// bar.
		if (mBean.PicList.size()>0)
		{
			final PicBean tBean = mBean.PicList.get(0);

			if (StringUtil.isEmpty(tBean.BigPicUrl))
			{
				progBar.setVisibility(View.GONE);
				mImage.setVisibility(View.GONE);
			} else
			{
				mImage.setVisibility(View.VISIBLE);
				// If the thumbnail is already cached, it serves as the placeholder and sizes the
				// view with its aspect ratio. Example: diswidth 720 and a 200x150 thumbnail give
				// width 620 and height 620*150/200 = 465.
				Bitmap bm = getSmallPicFromCache(tBean.SmallPicUrl);
				if (bm!=null) {
					mImage.setScaleType(ScaleType.FIT_XY);
					LogUtil.v("DynamicDetailActivty","set smallBitmap,hight: "+bm.getHeight()+"  width:"+bm.getWidth());
					mImage.getLayoutParams().width=diswidth-100;
					mImage.getLayoutParams().height=(diswidth-100)*bm.getHeight()/bm.getWidth();
					mBigImageFetcher.setLoadingImage(bm);
				} else {
					mImage.setScaleType(ScaleType.FIT_CENTER);
				}
				
				// The big image load receives mHandler; reload then shows the progress bar and
				// attaches the zoom click later.
				mBigImageFetcher.loadImage(tBean.BigPicUrl,mImage ,0,mHandler);
				LogUtil.i(TAG, "handler 是否为空。。。1"+mHandler);
				reload(mBigImageFetcher,tBean.BigPicUrl,mImage);
			}
		}
		else
		{
			progBar.setVisibility(View.GONE);
			mImage.setVisibility(View.GONE);
		}
		RelativeLayout iconLy = (RelativeLayout)headView.findViewById(R.id.icon_ly);
		iconLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A jump flag of 3 makes avatar taps do nothing.
				if (mJumpFlag!=3) {	
					if (mAction==1) {
						LogUtil.v(TAG, "点击图像处理来自新浪微博的UID"+weibo2YdsAccountUid);
						if (weibo2YdsAccountUid!=0) {
							IsFriend(weibo2YdsAccountUid);
						} else {
							Intent intent = new Intent(mContext,WeiboUserDetailInfoActivity.class);
							intent.putExtra("info", bean.toString());
							startActivity(intent);
						}
					} else {
						IsFriend(mBean.UID);		
					}
				}
			}
		});
		pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mJumpFlag!=3) {	
					if (mAction==1) {
						if (weibo2YdsAccountUid!=0) {
							IsFriend(weibo2YdsAccountUid);
						} else {
							Intent intent = new Intent(mContext,WeiboUserDetailInfoActivity.class);
							intent.putExtra("info", bean.toString());
							startActivity(intent);
						}
					} else {
						IsFriend(mBean.UID);		
					}
				}
			}
		});

	}


	private ImageView []userimage;
	/**
	 * Builds parallel URL and UID lists from lovebean, hides all seven slots, then shows slot j
	 * for each non-empty URL j. Each slot's click opens the profile at the same index in uidlist.
	 */
	private void initfriendimage() {
		imagelist.clear();
		final List<Integer>uidlist=new ArrayList<Integer>();
		if (lovebean.get().size()>0) {
			for (int i = 0; i < lovebean.get().size(); i++) {
				imagelist.add(((GetLoveListFromDynamicdetailBean) lovebean.get().get(i)).IconPicUrl);
				uidlist.add(((GetLoveListFromDynamicdetailBean) lovebean.get().get(i)).UID);
			}
		}
		TextView likenum = (TextView) headView.findViewById(R.id.like_num);
		userpic1 = (ImageView) headView.findViewById(R.id.like_image1);
		userpic2 = (ImageView) headView.findViewById(R.id.like_image2);
		userpic3 = (ImageView) headView.findViewById(R.id.like_image3);
		userpic4 = (ImageView) headView.findViewById(R.id.like_image4);
		userpic5 = (ImageView) headView.findViewById(R.id.like_image5);
		userpic6 = (ImageView) headView.findViewById(R.id.like_image6);
		userpic7 = (ImageView) headView.findViewById(R.id.like_image7);
		userimage=new ImageView[]{userpic1,userpic2,userpic3,userpic4,userpic5,userpic6,userpic7};
		likenum.setText("喜欢:  "+String.valueOf(lovebean.LoverNum));
		int index = 0;
		for (int i = 0; i < userimage.length; i++) {
			userimage[i].setVisibility(View.GONE);
		}
		// Avatar j always goes into slot j, so a blank URL leaves a gap rather than moving later
		// avatars left.
		for (int j = 0; j < imagelist.size(); j++) {
			if (imagelist.get(j)==null||imagelist.get(j).equals("")) {
				userimage[j].setVisibility(View.GONE);
			} else {
				userimage[j].setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(imagelist.get(j), userimage[j],7);
				index++;
			}
		}
		// Eight square slots fit the width minus 150 px, capped at the thumbnail dimen; for
		// diswidth 720 that is 570/8 = 71 px unless the dimen is smaller.
		imagewidth=(diswidth-150)/8;
		int maxwidth=mContext.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		
		if (imagewidth>maxwidth) {
			imagewidth=maxwidth;
		}
		// One LayoutParams instance is shared by all seven avatars and the "more" button.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(imagewidth,imagewidth);
		param.rightMargin=10;
		userpic1.setLayoutParams(param);
		userpic2.setLayoutParams(param);
		userpic3.setLayoutParams(param);
		userpic4.setLayoutParams(param);
		userpic5.setLayoutParams(param);
		userpic6.setLayoutParams(param);
		userpic7.setLayoutParams(param);
		moreuserpic.setLayoutParams(param);
		userpic1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(0));
			}
		});
		userpic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(1));
			}
		});
		userpic3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(2));
			}
		});
		userpic4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(3));
			}
		});
		userpic5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(4));
			}
		});
		userpic6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(5));
			}
		});
		userpic7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(uidlist.get(6));
			}
		});
	}
	ImageView userpic1,userpic2,userpic3,userpic4,userpic5,userpic6,userpic7;
	/**
	 * Defaults until reload reads the real big-bitmap size from the cache.
	 */
	int mBigBitmapWid=480,mBigBitmapHig=800;
	int  diswidth=0;
	/**
	 * Checks the thumbnail fetcher's memory cache, then its disk cache; null when neither has the
	 * URL.
	 */
	private Bitmap getSmallPicFromCache(String url) {
		Bitmap bitmap = mImageFetcher.getImageCache().getBitmapFromMemCache(url); 
		if (bitmap==null) {
			bitmap = mImageFetcher.getImageCache().getBitmapFromDiskCache(url);
		}
		return bitmap;
	}
	/**
	 * Shows the progress bar and, on a worker thread, records the big bitmap's size if cached,
	 * then makes a tap on the picture open ZoomGalleryActivity with its URL.
	 */
	private void reload(final ImageFetcher mBigImageFetcher,final String url,final ImageView mImage)
	{
		progBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// give the big image time to load before reading its size from the cache
					Thread.sleep(2000);

					Bitmap bigBitmap = getBitmapFromCache(url,mBigImageFetcher);
					if (bigBitmap!=null) {
						mBigBitmapWid=bigBitmap.getWidth();
						mBigBitmapHig=bigBitmap.getHeight();
					}
					mImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext,ZoomGalleryActivity.class);
							intent.putExtra("Url", url);
							startActivity(intent);
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();


	}

	/**
	 * Same memory-then-disk lookup on the given fetcher; any exception yields null.
	 */
	private Bitmap getBitmapFromCache(String url,ImageFetcher mBigImageFetcher)
	{
		Bitmap bitmap = null;
		try {
			bitmap = mBigImageFetcher.getImageCache().getBitmapFromMemCache(url);
			if (bitmap==null) {
				bitmap = mBigImageFetcher.getImageCache().getBitmapFromDiskCache(url);
			}
		} catch (Exception e) {}
		return bitmap;
	}
	/**
	 * Rejects blank input after trimming. A reply sends the hint, ':' and the text, with mReviewID
	 * as parent; a top-level review sends the text with a null parent. On success it clears the
	 * input, posts Comments so a result is set, and reloads the reviews from the first page. what
	 * -1 adds a retry suffix to the error toast.
	 */
	private void sendComments()
	{
		final SendUserDynamicReviewFetch mSendFetch = new SendUserDynamicReviewFetch();
		String mMsg;
		String msgText = msg_content.getText().toString().trim();
		if (StringUtil.isEmpty(msgText))
		{
			Toast.makeText(mContext, "\u56de\u590d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
		} else
		{
			if (isReview2Someone) {

				StringBuffer mBuffer=new StringBuffer();
				mBuffer.append(msg_content.getHint());
				mBuffer.append(":");
				mBuffer.append(msg_content.getText().toString().trim());
				mMsg=mBuffer.toString();
				mSendFetch.setParams(String.valueOf(mReviewID),String.valueOf(bean.ID),mMsg);
			}else {
				mMsg=msg_content.getText().toString().trim();
				mSendFetch.setParams(null,String.valueOf(bean.ID),mMsg);
			}
			WaitingView.show(mContext);
			mSendFetch.request(new Handler()
			{
				public void handleMessage(android.os.Message msg){
					WaitingView.hide();
					if(msg.what==0)
					{
						msg_content.setText("");
						Message Commentss=new Message();
						Commentss.what=Comments;
						mHandler.sendMessage(Commentss);
						mAdapter.clearAndFlush();
						mAdapter.request();
						Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
					}
					else if(msg.what==-1)
					{
						Toast.makeText(mContext,mSendFetch.getErrorDes()+"," +
								"\u8bf7\u91cd\u8bd5\u3002", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(mContext, mSendFetch.getErrorDes()+"", Toast.LENGTH_SHORT).show();
					}
				};
			});
		}
	}
	/**
	 * Needs a bound Weibo account; the token is rebuilt from the session's stored Weibo bean and
	 * the comment goes to bean.sinaDynamicID. Success hands the UI refresh to mHandler; errors are
	 * only logged. Without a binding it shows a toast and starts BindWeibo.
	 */
	private void sendComment2Weibo()
	{
		if (UserSessionManager.hasBindSinaWeibo())
		{

			String msgText = msg_content.getText().toString().trim();
			if (StringUtil.isEmpty(msgText))
			{
				Toast.makeText(mContext, "\u56de\u590d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			} else
			{
				Oauth2AccessToken accessToken=new Oauth2AccessToken(UserSessionManager.WeiboBean.AccessToken,String.valueOf(UserSessionManager.WeiboBean.ExpiresIn));
				CommentsAPI commentsApi=new CommentsAPI(accessToken);
				commentsApi.create(msg_content.getText().toString().trim(), bean.sinaDynamicID, false, new RequestListener() {

					@Override
					public void onIOException(IOException arg0) {
						LogUtil.v("DynamicDetailActivity", "onIOException: "+arg0.getMessage());
					}

					@Override
					public void onError(WeiboException arg0) {
						LogUtil.v("DynamicDetailActivity", "onError: "+arg0.getMessage());
					}

					@Override
					public void onComplete(String arg0) {
						LogUtil.v(TAG, ""+arg0.toString());
						Message msg2Handler=new Message();
						msg2Handler.what=REFRESH_WEIBO_REVIEW_LIST;
						mHandler.sendMessage(msg2Handler);
					}
				});
			}
		}else
		{
			Toast.makeText(mContext, "\u8be5\u4fe1\u606f\u6765\u6e90\u4e8e\u65b0\u6d6a\u5fae\u535a\uff0c\u9700\u8981\u767b\u5f55\u5fae\u535a\u624d\u80fd\u56de\u590d\u3002", Toast.LENGTH_SHORT).show();
			BindWeibo();

		}
	}
	/**
	 * On a valid session it records the login in SinaBean and registers it with the server via
	 * WeiboAccountBindFetch; only success marks the session as bound, which sendComment2Weibo and
	 * initView check. An invalid session does nothing.
	 */
	class AuthDialogListener implements WeiboAuthListener
	{
		@SuppressWarnings("static-access")
		@Override
		public void onComplete(Bundle values)
		{
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			weibo_uid=values.getString("uid");
			mWeiboUid=Long.parseLong(weibo_uid);
			LogUtil.v("weibo RequestListener ID ", ""+mWeiboUid);
			accessToken = new Oauth2AccessToken(token, expires_in);
			if (accessToken.isSessionValid())
			{

				SinaBean.AccountType=1;
				SinaBean.AccessToken=token;
				SinaBean.ExpiresIn=expires_in;
				SinaBean.weiboUID=weibo_uid;
				WaitingView.show(mContext);
				final WeiboAccountBindFetch weiboFetch = new WeiboAccountBindFetch();
				weiboFetch.setParams(weibo_uid,token,expires_in,1,1);
				weiboFetch.request(new Handler(){
					public void handleMessage(android.os.Message msg){
						WaitingView.hide();
						if(msg.what==0)
						{
							UserSessionManager.setWeiboBindStatus(true,SinaBean.toString());
						}
						else
						{
							Toast.makeText(mContext, weiboFetch.getErrorDes()+"", Toast.LENGTH_SHORT).show();
						}
					};
				});
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(),Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Opens the profile either way; the isFriend extra is true only when FriendUtil's friend map
	 * contains the uid.
	 */
	protected void IsFriend(final int uid)
	{
		if (FriendUtil.isInFriendMap(uid)) {
			LogUtil.v("", "isInFriendMap "+FriendUtil.isInFriendMap(uid));
			Intent intent=new Intent(mContext,FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", true);
			startActivity(intent);
		} else {
			Intent intent=new Intent(mContext,FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", false);
			startActivity(intent);
		}
	}


	/**
	 * 0 until weiboId2UID resolves; nonzero means the Weibo author has a local account, and
	 * profile taps open it.
	 */
	int weibo2YdsAccountUid=0;
	GetWeiboIDTrunUIDFetch weiboToUidFetch ;
	/**
	 * Used both as an mHandler what code and as the result code given to setResult.
	 */
	private int Comments=5678;

	/**
	 * Takes the first entry of the fetch's list as the local UID; an empty list or failed request
	 * leaves weibo2YdsAccountUid at 0.
	 */
	protected void weiboId2UID(String weiboUID){
		weiboToUidFetch = new GetWeiboIDTrunUIDFetch();
		weiboToUidFetch.setParams(weiboUID,1);
		weiboToUidFetch.request(new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what==0) {
					int count=weiboToUidFetch.getBeanList().size();
					if (count>0) {
						weibo2YdsAccountUid=(Integer) weiboToUidFetch.getBeanList().get(0);
						LogUtil.v(TAG, "获取到的微博UID"+weibo2YdsAccountUid);
					}
				}
			};
		});
	}

	public ImageFetcher getImageFetcher()
	{
		return mImageFetcher;
	}
	GetLoveDynamicForID likefetch = new GetLoveDynamicForID();
	/**
	 * Sends flag for this post; on success initlike flips the heart, flag is inverted to match,
	 * the adapter is redrawn and lIKESTAUS sets the result and refreshes likers. Failure changes
	 * nothing.
	 */
	private void likedynamic(){
		likefetch.setParams(flag,String.valueOf(bean.ID));
		likefetch.request(new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					initlike(likeiv.isSelected());
					if (flag==1) {
						flag=0;
					} else {
						flag=1;
					}
					mAdapter.notifyDataSetChanged();
					Message likemessage=new Message();
					likemessage.what=lIKESTAUS;
					mHandler.sendMessage(likemessage);
				}
			};
		});

	}
	private int mLogUid = 0;
	private int flag=0;
	/**
	 * Inverts the state it is given, so calling it with the current selection toggles the heart.
	 */
	private void initlike(boolean islike) {
		if (islike) {
			likeiv.setSelected(false);
		} else {
			likeiv.setSelected(true);
		}
	}
	/**
	 * Fetches the like state again on every resume and lets both fetchers run their tasks again.
	 */
	public void onResume()
	{
		super.onResume();
		getLikeStatus();
		mImageFetcher.setExitTasksEarly(false);
		mBigImageFetcher.setExitTasksEarly(false);
		LogUtil.v(TAG, "DynamicDetailActivity onResume");
	};
	/**
	 * Makes pending image tasks stop early and flushes both caches while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mBigImageFetcher.setExitTasksEarly(true);
		mBigImageFetcher.flushCache();
		mImageFetcher.flushCache();
	}
	/**
	 * Closes both image caches when the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		mBigImageFetcher.closeCache();
	}
}
