/*
 * Shows the profile of a user passed in as a string extra, parsed once by UserDynamicBean.get_3,
 * and hosts WeiboUserDetailIndexFragment in the page's fragment container. The header views, the
 * three extra tabs and the avatar all depend on whether the session has a bound Sina Weibo
 * account. If it has none, a dialog offers to bind: BindWeibo opens the Weibo OAuth dialog,
 * AuthDialogListener receives the token, and WeiboAccountBindFetch registers it with the server.
 * If it has one, the tabs show a toast, and the header items offer to invite the shown user with a
 * status post that @-mentions them. The ImageFetcher follows the activity lifecycle: it is created
 * in onCreate, paused and flushed in onPause, resumed in onResume and closed in onDestroy.
 */
package waco.citylife.android.ui.weibotrends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.WeiboAccountBindFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.newview.OverView;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.StringUtil;

public class WeiboUserDetailInfoActivity extends BaseActivity implements View.OnClickListener, OverView.RefreshListener {
	/**
	 * Holds this activity so that anonymous dialog, handler and Weibo listeners can build dialogs
	 * and toasts.
	 */
	private Context mContext;
	//控件
	private OverView mRefreshableView;
	
	/**
	 * Set once in onCreate, then read by initDetailInfo, addDialog and SendAWeibo; it must be
	 * non-null before initDetailInfo runs.
	 */
	private UserDynamicBean mDetailInfo;
	private ImageFetcher mImageFetcher;
	private int mImageThumbSize;
	private TextView mgold;
	private Button medit;
	private ImageView mbackround,mlikeiv,mgiftiv,maddfriendiv,mhead,msexiv;
	private TextView mcity,msextv,mliketv,mgifttv,maddfriendtv,mpopularity;
	private LinearLayout mlikell,mgiftll,maddfriendll;
	private RadioGroup mRadioGroup;
	
	/**
	 * Reassigned for each tab switch, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction ft;
	/**
	 * Created once from mDetailInfo and reused whenever the first tab is checked again.
	 */
	private WeiboUserDetailIndexFragment indexfragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_user_detail_info);
		initTitle("好友资料");
		mContext = this;
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		// 内存缓存占可用内存的25%
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.head_launcher);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		
		// The whole profile comes from the "info" string extra; nothing is fetched for it here.
		String mData=getIntent().getStringExtra("info");
		mDetailInfo = UserDynamicBean.get_3(mData);
		// Screen size is captured here, before any avatar tap, because addDialog divides by it;
		// while it is still 0 those divisions would give Infinity or NaN.
		Display display=getWindowManager().getDefaultDisplay();
		diswidth=display.getWidth();
		dishight=display.getHeight();
		
		Button mback =(Button) findViewById(R.id.wb_personal_back_btn);
		mback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run after mDetailInfo is parsed, since it reads Nickname first.
		initDetailInfo();
	}

	private void initDetailInfo() {
		// Replaces the generic title set in onCreate with the user's nickname.
		initTitle(mDetailInfo.Nickname);
		
		mRefreshableView = (OverView) findViewById(R.id.wb_refresh_root);
		mRefreshableView.setRefreshListener(this);
		mgold = (TextView) findViewById(R.id.wb_personal_gold);
		medit = (Button) findViewById(R.id.wb_personal_edit_btn);
		mcity = (TextView) findViewById(R.id.wb_personal_location);
		msexiv = (ImageView) findViewById(R.id.wb_personal_sex_age_iv);
		msextv = (TextView) findViewById(R.id.wb_personal_sex_age_tv);
		mlikell = (LinearLayout) findViewById(R.id.wb_personal_fov_ll);
		mlikeiv = (ImageView) findViewById(R.id.wb_personal_fov_iv);
		mliketv = (TextView) findViewById(R.id.wb_personal_fov_tv);
		mgiftll = (LinearLayout) findViewById(R.id.wb_personal_gift_ll);
		mgiftiv = (ImageView) findViewById(R.id.wb_personal_gift_iv);
		mgifttv = (TextView) findViewById(R.id.wb_personal_gift_tv);
		maddfriendll = (LinearLayout) findViewById(R.id.wb_personal_addorchat_friend_ll);
		maddfriendiv  = (ImageView) findViewById(R.id.wb_personal_addorchat_friend_iv);
		maddfriendtv = (TextView) findViewById(R.id.wb_personal_addorchat_friend_tv);
		mpopularity = (TextView) findViewById(R.id.wb_personal_popularity);
		mbackround = (ImageView) findViewById(R.id.wb_personal_backround_iv);
		mhead = (ImageView) findViewById(R.id.wb_personal_headphoto_iv);
		mRadioGroup=(RadioGroup) findViewById(R.id.wb_personal_radiogroup);
		
		// commitAllowingStateLoss does not throw if the activity state has already been saved; the
		// fragment change may then be lost on restore.
		ft=getSupportFragmentManager().beginTransaction();
		indexfragment=WeiboUserDetailIndexFragment.newinstance(mDetailInfo);
		ft.replace(R.id.wb_personal_fragment, indexfragment);
		ft.commitAllowingStateLoss();
		
		// Only Sex == 1 picks the male art; every other value, including 0, gets the female
		// background and icon.
		if (mDetailInfo.Sex == 1) {// 男
			mbackround.setBackgroundResource(R.drawable.male_picbg);
			msexiv.setImageResource(R.drawable.bg_male);
		} else {// 女
			mbackround.setBackgroundResource(R.drawable.famale_picbg);
			msexiv.setImageResource(R.drawable.bg_famale);
		}
		// With no avatar URL, a local placeholder is used and no fetch is made.
		if (!StringUtil.isEmpty(mDetailInfo.IconPicUrl)) {
			mImageFetcher.loadImage(mDetailInfo.IconPicUrl, mhead, 5);
		} else {
			mhead.setImageResource(R.drawable.head_launcher_little);
		}
		// When ZoneName is empty, the location view keeps its layout text.
		if (!StringUtil.isEmpty(mDetailInfo.ZoneName)) {// 归属地
			mcity.setText(mDetailInfo.ZoneName);
		}
		//监听
		mgold.setOnClickListener(this);
		// These five views share onClick(View) below, which does not tell them apart.
		medit.setOnClickListener(this);
		mlikell.setOnClickListener(this);
		mgiftll.setOnClickListener(this);
		maddfriendll.setOnClickListener(this);
		//查看大头像
		mhead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDialog();
			}
		});
		//切换tab
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the first tab changes the fragment; the other three leave the current
				// fragment in place and show either the bind dialog or a toast.
				if(checkedId== R.id.wb_personal_radiobtn1){
					ft=getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.wb_personal_fragment, indexfragment);
					ft.commitAllowingStateLoss();
				}else if(checkedId== R.id.wb_personal_radiobtn2){
					if (!UserSessionManager.hasBindSinaWeibo()) {
						showBindWeiboAlertDialog();
					}
					else{
						Toast.makeText(mContext, "对方设置为好友可见", Toast.LENGTH_SHORT).show();
					}
				}else if(checkedId== R.id.wb_personal_radiobtn3){
					if (!UserSessionManager.hasBindSinaWeibo()) {
						showBindWeiboAlertDialog();
					}else{
						Toast.makeText(mContext, "对方设置为好友可见", Toast.LENGTH_SHORT).show();
					}
				}else if(checkedId== R.id.wb_personal_radiobtn4){
					if(!UserSessionManager.hasBindSinaWeibo()){
						showBindWeiboAlertDialog();
					}else{
						Toast.makeText(mContext, "对方设置为好友可见", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	
	}
	/**
	 * Reached from the invite dialog when no Weibo account is bound; confirming starts the same
	 * OAuth flow as BindWeibo.
	 */
	protected void notifyBindWeibo(){
		new AlertDialog.Builder(mContext)
		.setTitle("绑定微博")
		.setMessage("您还未绑定微博，是否绑定？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				BindWeibo();
			}
		}).show();
	}
	// 绑定微博相关的变量
	private Weibo mWeibo;
	/**
	 * Created once and shared by every BindWeibo call on this activity.
	 */
	WeiboParameters mWeiboParams = new WeiboParameters();
	
	/**
	 * Turns the avatar's on-screen top-left corner into fractions of the screen size for the
	 * zoom-in origin. For example, an avatar at (108, 480) on a 1080×1920 display gives 0.1 and
	 * 0.25. Both the thumbnail URL and the large URL are passed to showImageAlert.
	 */
	protected void addDialog() {
		int[] loc=new int[2];
		mhead.getLocationOnScreen(loc);
		int width=loc[0];
		int height=loc[1];
		float privoX=(float)width/(float)diswidth;
		float privoY=(float)height/(float)dishight;
		LogUtil.v(TAG, "相对位置"+loc+" 宽="+width+" 高"+height);
		MMAlert.showImageAlert(mContext, mDetailInfo.IconPicUrl,
				mDetailInfo.BigPicUrl, mImageFetcher, getSupportFragmentManager(),
				privoX,privoY);
	}
	
	/**
	 * Opens the authorization dialog. The result arrives asynchronously in AuthDialogListener, so
	 * nothing after this call can rely on a token being present.
	 */
	public void BindWeibo(){
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html");
		// 增加一个参数，强制通过此参数显示登录界面，而不是检查SSO Token
		mWeiboParams.add("forcelogin", String.valueOf(true));
		mWeibo.startDialog(mContext, mWeiboParams,
				new AuthDialogListener());
	}
	String token;
	String expires_in;
	/**
	 * 授权监听类 *
	 */
	class AuthDialogListener implements WeiboAuthListener {
		/**
		 * Reads the token, the expiry and the uid from the returned bundle. Long.parseLong throws
		 * NumberFormatException if uid is absent or not numeric, so no bind request is sent in
		 * that case.
		 */
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			weibo_uid = values.getString("uid");

			mWeiboUid = Long.parseLong(weibo_uid);
			LogUtil.v("weibo RequestListener ID ", ""+mWeiboUid);
			accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid session fills SinaBean and sends the bind request. The waiting view is
			// hidden on every reply, whether the bind succeeded or not.
			if (accessToken.isSessionValid()) {				
				SinaBean.AccountType=1;		
				SinaBean.AccessToken=token;
				SinaBean.ExpiresIn=expires_in;
				SinaBean.weiboUID=weibo_uid;
				WaitingView.show(mContext);
				WeiboAccountBindFetch weiboFetch = new WeiboAccountBindFetch();
				weiboFetch.setParams(weibo_uid, token, expires_in, 1,1);
				weiboFetch.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						WaitingView.hide();
						// what == 0 counts as success: the bind flag and the serialized SinaBean
						// are stored in the session, and DetailInfoActivity.isGetDetail is reset.
						if(msg.what==0){
							UserSessionManager.setWeiboBindStatus(true, SinaBean.toString());
							DetailInfoActivity.isGetDetail=false;
						}else{
							// Any other reply shows the fetch's own error description.
							Toast.makeText(mContext, ""+weiboFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
		/**
		 * Auth failures, cancellations and exceptions only show a long toast and leave the bind
		 * state unchanged.
		 */
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Static, so it is shared by all instances; both auth completion and SendAWeibo overwrite it.
	 */
	public static Oauth2AccessToken accessToken;
	Long mWeiboUid;
	String weibo_uid;
	
	StatusesAPI statusApi;
	
	/**
	 * The button labelled 确定 (set as the negative button) posts the invite if an account is bound,
	 * and otherwise asks to bind first; 取消 only dismisses.
	 */
	private void askSomeone2YDS(){
		new AlertDialog.Builder(mContext)
		.setTitle("邀请好友")
		.setMessage("该用户不是夜都市用户是否邀请？")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (UserSessionManager.hasBindSinaWeibo()) {
					SendAWeibo();
				}else{
					notifyBindWeibo();
				}
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Rebuilds the token from the session's stored WeiboBean rather than from accessToken. The
	 * text is content1 + "@" + nickname + content2, so nickname "abc" yields content1@abccontent2.
	 */
	protected void SendAWeibo() {
		if (UserSessionManager.hasBindSinaWeibo()) {
			StringBuilder sb = new StringBuilder();
			accessToken = new Oauth2AccessToken(UserSessionManager.WeiboBean.AccessToken,
					UserSessionManager.WeiboBean.ExpiresIn);
			statusApi = new StatusesAPI(accessToken);
			String content1 = getResources().getString(R.string.text_ask_weibo1);
			String content2 = getResources().getString(R.string.text_ask_weibo2);
			sb.append(content1).append("@").append(mDetailInfo.Nickname).append(content2);
			
			LocationTempBean location = IntroductionFragActivity.mLocation;
			String lat;
			String lon;
			// With no cached location, fixed coordinate strings are sent instead.
			if (location == null) {
				lat = "24.4";
				lon = "118.1";
			} else {
				lat = String.valueOf(location.lat);
				lon = String.valueOf(location.lng);
			}
			// All three outcomes call finish(), so the profile closes whether or not the post
			// succeeded; the Weibo error path also forwards the exception to mHandler.
			statusApi.update(sb.toString(), lat, lon, new RequestListener() {
				public void onComplete(String stream) {
					LogUtil.v("SendydsMsg2Weibo",stream.toString());
					finish();
				}

				public void onError(WeiboException arg0) {
					LogUtil.v("SendydsMsg2Weibo: WeiboException",arg0.getMessage().toString());
					Message msghandle=new Message();
					msghandle.obj=arg0;
					mHandler.sendMessage(msghandle);
					finish();
				}

				public void onIOException(IOException arg0) {
					LogUtil.v("SendydsMsg2Weibo: WeiboException",arg0.getMessage().toString());
					finish();
				}
			});
		}
		
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Object error=msg.obj;
		}
	};
		
	/**
	 * Both are 0 until onCreate reads the display.
	 */
	int diswidth=0;
	int dishight=0;
	@Override
	public void onResume() {
		super.onResume();
		// Clears the exit-early flag so that image loads resume after onPause set it.
		mImageFetcher.setExitTasksEarly(false);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending image work and writes the cache out while the activity is in the
		// background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cache last, after onPause has already flushed it.
		mImageFetcher.closeCache();
	}
	/**
	 * Filled in AuthDialogListener.onComplete; its toString() is what setWeiboBindStatus stores.
	 */
	SinaWeiboBean SinaBean=new SinaWeiboBean();
	private void showBindWeiboAlertDialog() {
		new AlertDialog.Builder(mContext)
		.setTitle("绑定微博")
		.setMessage("绑定微博查看更多")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Checks the bind state again, so that no new auth dialog starts if an account is
				// already bound by the time 确定 is tapped.
				if(!UserSessionManager.hasBindSinaWeibo()){
					BindWeibo();
				}
			}
		}).show();
		
		
	}

	@Override
	public void onRefresh(OverView view) {
		
	}

	/**
	 * Every registered header view ends up here: without a bound account it shows the bind dialog,
	 * and with one it shows the invite dialog.
	 */
	@Override
	public void onClick(View v) {
		if(!UserSessionManager.hasBindSinaWeibo()){
			showBindWeiboAlertDialog();
		}else{
			askSomeone2YDS();
		}
	}
}
