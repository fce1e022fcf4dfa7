/*
 * Settings screen that switches its buttons between a logged-in and a logged-out layout, opens
 * sub-pages, and clears chat records or image caches after a confirmation dialog. onCreate builds
 * a thumbnail ImageFetcher, wires the rows to onClick and registers mReceiver; onResume and the
 * refresh broadcast both call initLoginView, which reads UserSessionManager.isLogin to pick the
 * button layout. The fetcher follows the activity lifecycle: tasks are paused and the cache
 * flushed in onPause, tasks resume in onResume, and the cache is closed in onDestroy. Logging out
 * runs two LogoutFetch requests; local data is cleared and broadcasts are sent only after the
 * second one succeeds.
 */
package waco.citylife.android.ui.activity.more;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.LogoutFetch;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.account.RegisterAccountActivity;
import waco.citylife.android.util.FileUtil;
import waco.citylife.android.util.LogoutUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.StringUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared logout request; the failure branch in loginOut reads its error description after the
	 * request completes.
	 */
	LogoutFetch logoutfetch = new LogoutFetch();
	NotificationManager m_NotificationManager;
	private Button mLogoutBtn;
	private Button mLoginBtn;
	private Button mRegBtn;
	private RelativeLayout modifyPwd;

	/**
	 * Parameters for the "thumbs" cache; CleanImageViewCatch reuses them, so mImageFethcer clears
	 * the same cache it was built with.
	 */
	private ImageCache.ImageCacheParams cacheParams;
	private ImageFetcher mImageFethcer;
	private int mImageThumbSize;
	
	/**
	 * Rebuilds the button state when the settings-page refresh action is broadcast. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("WACO.CITYLIFE.ANDROID.RERFESH.SETTINGPAGE")) {
			    initLoginView();
			}
		}
	};

	Intent intentheadview = new Intent();
	int mAction = 1;
	int head = 301;
	/**
	 * Option labels for MMAlert dialogs; the index of the tapped label is the whichButton value
	 * that the callbacks switch on. mStr has only "log out" at index 0; mCleanCacheStr maps index
	 * 0 to clearing caches and index 1 to the exit warning.
	 */
	final String[] mStr = { "退出登录" };
	final String[] mCleanChatRecordStr = { "确定" };
	final String[] mCleanCacheStr = { "清理缓存","解决图片无法显示" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// The cache must be attached to the fetcher before it loads anything; the thumbnail size
		// comes from the dimension resource.
		cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageFethcer = new ImageFetcher(this, mImageThumbSize);
		mImageFethcer.addImageCache(getSupportFragmentManager(), cacheParams);
		initTitle("设置");
		initViews();
		// Registration comes after initViews because the receiver calls initLoginView, which uses
		// the button fields that initViews assigns.
		IntentFilter filter = new IntentFilter();
		filter.addAction("WACO.CITYLIFE.ANDROID.RERFESH.SETTINGPAGE");
		registerReceiver(mReceiver, filter);
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});
		
		modifyPwd = (RelativeLayout)findViewById(R.id.modify_pwd_ly);
		RelativeLayout privacyLy = (RelativeLayout)findViewById(R.id.privacy_ly);
		RelativeLayout notDistrubingLy = (RelativeLayout)findViewById(R.id.not_distrubing_ly);
		RelativeLayout vibrateLy = (RelativeLayout)findViewById(R.id.vibrate_ly);
		RelativeLayout attachmentLy = (RelativeLayout)findViewById(R.id.attachment_ly);
		RelativeLayout cleanCacheLy = (RelativeLayout)findViewById(R.id.clean_cache_ly);
		RelativeLayout cleanChatRecordLy = (RelativeLayout)findViewById(R.id.clean_chatrecord_ly);
		RelativeLayout attentionWeibo = (RelativeLayout)findViewById(R.id.attention_weibo_ly);
		mLogoutBtn = (Button) findViewById(R.id.logout);
		mLoginBtn = (Button) findViewById(R.id.login);
		mRegBtn = (Button) findViewById(R.id.reg);
		attentionWeibo.setOnClickListener(this);
		vibrateLy.setOnClickListener(this);
		attachmentLy.setOnClickListener(this);
		cleanCacheLy.setOnClickListener(this);
		cleanChatRecordLy.setOnClickListener(this);
		privacyLy.setOnClickListener(this);
		notDistrubingLy.setOnClickListener(this);
		modifyPwd.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login and register screens are started with request code 0; a result code of 2
		// switches to the logged-in layout. Whatever the result, this screen then finishes.
		if (resultCode == 2) {
			changeToRegister();
		}
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	private void CleanNotifyIcon() {
		// Cancels the notifications posted under the ids R.id.account and R.id.about.
		m_NotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		m_NotificationManager.cancel(R.id.account);
		m_NotificationManager.cancel(R.id.about);
	}

	protected void loginOut() {
		CleanNotifyIcon();
		// Parameters are set on the shared fetch before its first request.
		logoutfetch.setParams();
		logoutfetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what value of 0 means success. A second, fresh LogoutFetch is then sent
				// without setParams, and only its success runs LogoutUtil.CleanData and the
				// friend-list and chat-count broadcasts. The buttons flip and IS_CHANGED_STATUS is
				// set right after the first success, without waiting for the second request.
				if (msg.what == 0) {
					LogoutFetch mlogoutfetcher = new LogoutFetch();
					mlogoutfetcher.request(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0) {
								LogoutUtil.CleanData();
								SystemConst.appContext.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST"));
								Intent intent = new Intent();
								sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
							}
						}
					});

					mLoginBtn.setVisibility(View.VISIBLE);
					mRegBtn.setVisibility(View.VISIBLE);
					mLogoutBtn.setVisibility(View.GONE);

					SystemConst.IS_CHANGED_STATUS = true;
				} else {
					// On failure a toast appears only when the server gave a non-empty error
					// description.
					if (!StringUtil.isEmpty(logoutfetch.getErrorDes())) {
						Toast.makeText(mContext, logoutfetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		});
	}

	/**
	 * Despite the name, this shows the logged-in layout: login and register are hidden and logout
	 * opens a confirmation dialog. actionView still rebinds the hidden login and register buttons.
	 */
	void changeToRegister() {
		mLoginBtn.setVisibility(View.GONE);
		mRegBtn.setVisibility(View.GONE);
		mLogoutBtn.setVisibility(View.VISIBLE);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		actionView();
	}
	
	private void showLogoutDialog() {
		// The message says that logging out deletes no history and the account can be used again
		// next time. Choosing index 0 runs loginOut.
		MMAlert.showAlert(mContext , "退出后不会删除任何历史数据，下次登录依旧可以使用本账号", mStr, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					loginOut(); // 用户退出系统。
					break;
				}
			}
		}, 0 , 0);
	}

	private void actionView() {
		// Both screens are started for a result, so returning from them reaches onActivityResult
		// and closes this screen.
		mRegBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SettingActivity.this, RegisterAccountActivity.class), 0);
			}
		});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class), 0);
			}
		});
	}

	/**
	 * Called from onResume and from the refresh broadcast, so the layout is rebuilt whenever the
	 * login state may have changed.
	 */
	private void initLoginView() {
		if (UserSessionManager.isLogin()) {
			changeToRegister();
		} else {
			mLoginBtn.setVisibility(View.VISIBLE);
			mRegBtn.setVisibility(View.VISIBLE);
			mLogoutBtn.setVisibility(View.GONE);
			actionView();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops in-flight image work while the screen is hidden and writes the cache out before
		// the process may be killed; onResume sets the flag back to false.
		mImageFethcer.setExitTasksEarly(true);
		mImageFethcer.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cache opened in onCreate and unregisters the receiver registered there;
		// without unregistering, the receiver would outlive the activity.
		mImageFethcer.closeCache();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onResume() {
		// The login state is rechecked on every return to the screen, for example after a sub-page
		// or a login elsewhere.
		initLoginView();
		mImageFethcer.setExitTasksEarly(false);

		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// Every row except the Weibo one requires a session; without one, LoginActivity opens with
		// plain startActivity, so onActivityResult is not triggered.
		switch(v.getId()){
		case R.id.modify_pwd_ly:
			if(UserSessionManager.isLogin()){
				startActivity(new Intent(mContext , ModifyPwdActivity.class));
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.privacy_ly:
			if(UserSessionManager.isLogin()){
				startActivity(new Intent(this , PrivacyActivity.class));
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.not_distrubing_ly:
			if(UserSessionManager.isLogin()){
				startActivity(new Intent(this , NoDistrubeActivity.class));
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.vibrate_ly:
			if(UserSessionManager.isLogin()){
				startActivity(new Intent(this , VibrateContrlActivity.class));
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.attachment_ly:
			if(UserSessionManager.isLogin()){
				startActivity(new Intent(this , AttachmentActivity.class));
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.clean_chatrecord_ly:
			if(UserSessionManager.isLogin()){
				cleanChatRecord();
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.clean_cache_ly:
			if(UserSessionManager.isLogin()){
				CleanCacheData();
			}else{
				startActivity(new Intent(this , LoginActivity.class));
			}
			break;
		case R.id.attention_weibo_ly:
			// Opens the web page with a title meaning "follow on Sina Weibo" and the URL from
			// SystemConst.
			Intent intent = new Intent(mContext , WebViewActivity.class);
			intent.putExtra("Title", "关注新浪微博");
			intent.putExtra("mUrl", SystemConst.ATTENTION_WEIBO_URL);
			startActivity(intent);
			break;
		}
	}


	private void cleanChatRecord(){
		MMAlert.showAlert(mContext  , "将清空所有个人的聊天记录", mCleanChatRecordStr, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
			    	   // Steps run in order: recent-contact messages, single-chat tables, a
			    	   // chat-count broadcast with BroadFlag 0, then the voice files under
			    	   // external storage. An exception in any step skips the steps after it and
			    	   // is swallowed, so the user sees no error.
			    	   try{
							UserRecentlyContantTable.DeleteFriendMsgs(SettingActivity.this);
							ChatToSingleUserTable.deleteChatToSingleUserTables(SettingActivity.this);
							Intent intent = new Intent();
							intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
							intent.putExtra("BroadFlag", 0);
							SettingActivity.this.sendBroadcast(intent);
							String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + SystemConst.voice_file_path;//获取保存的地址
							FileUtil.delele(mFileName);
					   }catch(Exception e){
						   
				   		}	
					
					break;
				}
			}
		}, 0 , -1000);
	}
	private void CleanCacheData(){
		MMAlert.showAlert(mContext  , "将会清除浏览过的图片缓存。", mCleanCacheStr, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					// The argument 0 is passed through, but CleanImageViewCatch never reads its
					// parameter.
					CleanImageViewCatch(0);
					break;
				case 1:
					// Index 1 warns that the app will exit; confirming dismisses the dialog and
					// calls exit(), and cancelling only dismisses it.
					MMAlert.showAlertInfo(mContext,
	                		"警告",
	                        "执行次操作将退出应用。",
	                        "确定",
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                            	    dialog.dismiss();
	                					 exit();	
	                            }
	                        },
	                        "取消",
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                dialog.dismiss();
	                            }
	                        });
					break;
				}
			}
		}, 0 , -1000);
	}
	public void CleanImageViewCatch(int action){


		           // Builds throwaway fetchers bound to the "big_image" and "gifts" caches so that
		           // clearCache can reach those caches as well as "thumbs". The success toast
		           // appears unconditionally once the three clearCache calls return.
		           final ImageCache.ImageCacheParams  mBigImageCache = new ImageCache.ImageCacheParams(this, "big_image");
					 final ImageCache.ImageCacheParams  mGiftImageCache = new ImageCache.ImageCacheParams(this, "gifts");
					 cacheParams.setMemCacheSizePercent(SettingActivity.this,0.25f); // Set memory cache to 25% of app memory  
				  	 final ImageFetcher mGiftImageFetcher = new ImageFetcher(SettingActivity.this  , mImageThumbSize);
					 mGiftImageFetcher.addImageCache(SettingActivity.this.getSupportFragmentManager(), mGiftImageCache);
					 final  ImageFetcher  mBigImageFetcher = new ImageFetcher(SettingActivity.this , mImageThumbSize); 
					 mBigImageFetcher.addImageCache(SettingActivity.this.getSupportFragmentManager(), mBigImageCache);

					 mImageFethcer.clearCache();
					 mGiftImageFetcher.clearCache();
					 mBigImageFetcher.clearCache();

					Toast.makeText(mContext , "清除缓存成功。", Toast.LENGTH_SHORT).show();
	}
}
