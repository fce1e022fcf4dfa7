/*
 * Builds the settings and extras menu: sizes four rows from the stored display height, wires each
 * row to a screen, and sends most of them to the login screen while no user is logged in. A single
 * thumbnail ImageFetcher loads the header avatar, and its task and cache state follows the
 * lifecycle: onResume re-enables loads and refreshes the header, onPause stops them and flushes,
 * and onDestroy closes the cache. Helper methods clear image caches, wipe local chat records and
 * voice files, run one SQL statement in a transaction, cancel notifications, and reveal a test
 * panel that edits session state and sends broadcasts.
 */
package waco.citylife.android.ui.activity.more;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.fb.UMFeedbackService;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetUserDetailInfo;
import waco.citylife.android.fetch.LogoutFetch;
import waco.citylife.android.sqlite.SQLiteHelper;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.friend.BuyGoldActivity;
import waco.citylife.android.util.FileUtil;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;

public class MoreActivity extends BaseActivity {

	RelativeLayout feedback;
	RelativeLayout about;
	RelativeLayout addShop;
	RelativeLayout taskhall;

	TextView weiboUnBind;
	TextView modifyPwdText;
	ImageView headView;
	private UserDetailBean mbean;
	/**
	 * Thumbnail fetcher created in onCreate on the "thumbs" cache; it loads the avatar and is
	 * cleared along with the other caches.
	 */
	protected ImageFetcher mImageFethcer;
	private TextView feedbackss;// 注册登陆
	private IWXAPI api; //微信
	/**
	 * Kept as a field because the cache-clearing method adjusts its memory share.
	 */
	private ImageCache.ImageCacheParams cacheParams;
	private int mImageThumbSize;
	NotificationManager m_NotificationManager;
	LogoutFetch logoutfetch = new LogoutFetch();
	
	/**
	 * Display width and height read from shared preferences in onCreate, each -1 when the key is
	 * unset; the height drives row size and the width picks the avatar rule.
	 */
	int width;
	private int hight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_new);
			
		// The cache is attached here, before the first onResume triggers the avatar load through
		// this fetcher.
		cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageFethcer = new ImageFetcher(this, mImageThumbSize);
		mImageFethcer.addImageCache(getSupportFragmentManager(), cacheParams);
		headView = (ImageView)findViewById(R.id.head_image);
		width = SharePrefs.get(mContext, "key_display_width", -1);
		hight = SharePrefs.get(mContext, "key_display_hight", -1);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
				
		initView();
	}
	
	Long temp = 0l;
	/**
	 * Logs the input and then every match of a greedy pattern between commas; because .* is
	 * greedy, one match spans from the first comma to the last, e.g. "a,b,c,d" yields the single
	 * match ",b,c,". Nothing is returned or stored.
	 */
	private void CheckResult(String info) {
		LogUtil.v(TAG, "info String: " + info);
		String regex = ",(.*),";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(info);
		String emo;
		while (matcher.find()) {
			emo = matcher.group();
			try {
				LogUtil.v(TAG, "String: " + emo);
			} catch (Exception e) {
				break;
			}
		}
	}

	private void initView() {
		
		// 意见反馈 界面跳转
		feedback = (RelativeLayout)findViewById(R.id.feedback_ly);
		// 关于
		about = (RelativeLayout)findViewById(R.id.about_ly);

		// 加盟商家
		addShop = (RelativeLayout)findViewById(R.id.add_shop_ly);

		// 修改密码
		modifyPwdText = (TextView)findViewById(R.id.modify_pwd);
		
		feedbackss = (TextView)findViewById(R.id.feedbackss);
		LinearLayout LinearLayout1 = (LinearLayout)findViewById(R.id.LinearLayout1);
		LinearLayout LinearLayout2 = (LinearLayout)findViewById(R.id.LinearLayout2);
		LinearLayout LinearLayout3 = (LinearLayout)findViewById(R.id.LinearLayout3);
		LinearLayout LinearLayout4 = (LinearLayout)findViewById(R.id.LinearLayout4);
		// Each of the four rows gets a quarter of the display height after 120 pixels are set
		// aside; with a height of 1000, (1000 - 120) / 4 = 220.
		int hights = (hight - 120)/4;
		// One LayoutParams object, taken from the first row, is given a 1-pixel top margin and
		// this height and then set on all four rows, so they share it.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)LinearLayout1.getLayoutParams();
		linearParams.setMargins(0, 1, 0, 0);
		linearParams.height = hights;
		ViewGroup.LayoutParams  para;  
		
		para = headView.getLayoutParams();  
		// The avatar width is a third of the row height for 480- and 720-wide displays and 3
		// pixels less at 1080, so 220 gives 73 or 70; any other width, including -1, keeps the
		// layout's width.
		if (width == 480) {
			para.width = hights/3;  
		} else if (width == 720) {
			para.width = hights/3; 
		} else if(width == 1080) {
			para.width = hights/3 - 3; 
		}
		headView.setLayoutParams(para);;  
		
		LinearLayout1.setLayoutParams(linearParams);
		LinearLayout2.setLayoutParams(linearParams);
		LinearLayout3.setLayoutParams(linearParams);
		LinearLayout4.setLayoutParams(linearParams);
				
		RelativeLayout myLy = (RelativeLayout)findViewById(R.id.my_ly);
		// Opens the profile detail screen when logged in, otherwise the login screen; the header
		// text set in initLoginView labels this row to match.
		myLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserSessionManager.isLogin()){
					Intent intent = new Intent(mContext, DetailInfoActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other rows, being logged out does not lead to login: logged-out users
				// get the Umeng feedback screen, while logged-in users get a chat opened with ID
				// 10000 and a fixed nickname.
				if (!UserSessionManager.isLogin()) {
					UMFeedbackService.setGoBackButtonVisible();
					UMFeedbackService.openUmengFeedbackSDK(mContext);
				} else {
					Intent intent = new Intent(mContext, ChatActivity.class);
					intent.putExtra("ID", 10000);
					intent.putExtra("NickName", "夜都市小秘书");
					startActivity(intent);
				}
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AboutUsActivity.class);
				startActivity(intent);
			}
		});

		RelativeLayout offerHelpLy = (RelativeLayout)findViewById(R.id.offer_help_ly);
		offerHelpLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "常见问题与帮助");
				intent.putExtra("mUrl", SystemConst.HELP_URL);
				startActivity(intent);
			}
		});

		addShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserSessionManager.isLogin()) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, AddShopActivity.class);
					startActivity(intent);
				}
			}
		});
		
		RelativeLayout score = (RelativeLayout)findViewById(R.id.score);
		score.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(UserSessionManager.isLogin()) {
					// Opens the app's own store listing through a market: URI, only for logged-in
					// users.
					Uri uri = Uri.parse("market://details?id=waco.citylife.android");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);			 
					startActivity(it); 
				} else {
					MoreActivity.this.startActivity(new Intent(MoreActivity.this, LoginActivity.class));
				}
			}
			
		});
		
		RelativeLayout pointsmall = (RelativeLayout)findViewById(R.id.points_mall_rl);
		pointsmall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserSessionManager.isLogin()) {
					startActivity(new Intent(mContext, PointsMallActivity.class));
				} else {
					startActivity(new Intent(MoreActivity.this, LoginActivity.class));	
				}
			}
		});
		
		RelativeLayout buyGold= (RelativeLayout)findViewById(R.id.buy_gold_ly);
		buyGold.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserSessionManager.isLogin()) {
					startActivity(new Intent(mContext, BuyGoldActivity.class));
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));	
				}
			}
		});
		
		
		RelativeLayout privacyLy = (RelativeLayout)findViewById(R.id.privacy_lys);
		privacyLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserSessionManager.isLogin()) {
					startActivityForResult(new Intent(MoreActivity.this, SettingActivity.class), 100);	
				} else {
					startActivity(new Intent(MoreActivity.this, LoginActivity.class));	
				}
			}
		});
		
		RelativeLayout personalGift= (RelativeLayout)findViewById(R.id.personal_gift_ly);
		personalGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					Intent intentL = new Intent(mContext,
							PersonalGiftActivity.class);
					startActivity(intentL);
				} else {
					startActivity(new Intent(MoreActivity.this,
							LoginActivity.class));
				}
			}
		});
		
		taskhall= (RelativeLayout)findViewById(R.id.task_hall_ly);
		taskhall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					Intent intentL = new Intent(mContext,
							TaskHallActivity.class);
					startActivity(intentL);
				} else {
					startActivity(new Intent(MoreActivity.this,
							LoginActivity.class));
				}
			}
		});
		
		RelativeLayout captureRly = (RelativeLayout)findViewById(R.id.captrue_ly);
		captureRly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					Intent intentL = new Intent(mContext,
							CaptureActivity.class);
					startActivity(intentL);
				} else {
					startActivity(new Intent(MoreActivity.this,
							LoginActivity.class));
				}
			}
		});
	}

	// clean notification icons
	private void CleanNotifyIcon() {
		// Cancels the notifications posted under the R.id.account and R.id.about ids; other
		// notifications stay.
		m_NotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		m_NotificationManager.cancel(R.id.account);
		m_NotificationManager.cancel(R.id.about);
	}

	private void TestMode() {
		// Reveals the hidden test panel and wires its controls; nothing here checks login state.
		LinearLayout temp = (LinearLayout) findViewById(R.id.text_mode_ly);
		temp.setVisibility(View.VISIBLE);
		

		RelativeLayout cleanUserInfo = (RelativeLayout) findViewById(R.id.clean_userinfo_ly);
		cleanUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing UserInfo leaves sessionID as is, and the next control overwrites
				// sessionID but keeps UserInfo, so each can be tested on its own.
				UserSessionManager.UserInfo = null;
				Toast.makeText(mContext, "清理UserInfo成功。", Toast.LENGTH_SHORT).show();
			}
		});

		RelativeLayout cleanSessionID = (RelativeLayout) findViewById(R.id.clean_sessionid_ly);
		cleanSessionID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSessionManager.sessionID = "asdasdas";
				Toast.makeText(mContext, "清理SessionID成功。", Toast.LENGTH_SHORT).show();
			}
		});

		Button chatBroadBtn = (Button) findViewById(R.id.test_button1);
		chatBroadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT");
				mContext.sendBroadcast(intent);
				Toast.makeText(mContext, "send Chat Broadcast.", Toast.LENGTH_SHORT).show();
			}
		});
		Button reviewBroadBtn = (Button) findViewById(R.id.test_button2);
		reviewBroadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("WACO.CITYLIFE.ANDROID.REVIEW");
				mContext.sendBroadcast(intent);
				Toast.makeText(mContext, "send Review Broadcast.", Toast.LENGTH_SHORT).show();
			}
		});
		Button chatReviewBroadBtn = (Button) findViewById(R.id.test_button3);
		chatReviewBroadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the new-chat and review broadcasts in that order, the same actions the two
				// buttons above send one at a time.
				Intent intent = new Intent();
				intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT");

				Intent intent2 = new Intent();
				intent2.setAction("WACO.CITYLIFE.ANDROID.REVIEW");

				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(intent2);
				Toast.makeText(mContext, "send Chat 、Review Broadcast.", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	final String []mCleanCacheStr={"清理缓存","解决图片无法显示"};
	private void CleanCacheData(){
		// Item 0 clears the image caches at once; item 1 only leads to a confirm dialog whose OK
		// button calls exit, and Cancel just closes it.
		MMAlert.showAlert(mContext, "将会清除浏览过的图片缓存。", mCleanCacheStr, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					CleanImageViewCatch(0);
					break;
				case 1:
					MMAlert.showAlertInfo(mContext, "警告", "执行次操作将退出应用。", "确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MoreActivity.exit();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					break;

				default:
					break;
				}
			}
		}, 0, -1000);
	}
	
	public void CleanImageViewCatch(int action){
		// Separate fetchers are built on the "big_image" and "gifts" caches just so their
		// clearCache can be called; together with the thumbnail fetcher, all three caches are
		// emptied.
		ImageCache.ImageCacheParams mBigImageCache = new ImageCache.ImageCacheParams(this, "big_image");
		ImageCache.ImageCacheParams mGiftImageCache = new ImageCache.ImageCacheParams(this, "gifts");
		cacheParams.setMemCacheSizePercent(this, 0.25f);// Set memory cache to
														// 25% of app memory
		ImageFetcher mGiftImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mGiftImageFetcher.addImageCache(getSupportFragmentManager(), mGiftImageCache);
		ImageFetcher mBigImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mBigImageFetcher.addImageCache(getSupportFragmentManager(), mBigImageCache);
		mImageFethcer.clearCache();
		mGiftImageFetcher.clearCache();
		mBigImageFetcher.clearCache();
		
		Toast.makeText(mContext, "清除缓存成功。", Toast.LENGTH_SHORT).show();
	}
	
	final String []mCleanChatRecordStr={"确定"};
	private void cleanChatRecord() {
		// Item 0 runs the whole wipe: recent-contact messages, per-user chat tables, a
		// count-changed broadcast with BroadFlag 0, then the voice files under external storage.
		// An exception at any step skips the rest and is swallowed, so no error is shown.
		MMAlert.showAlert(mContext, "将清空所有个人的聊天记录", mCleanChatRecordStr, null, new MMAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					try{
						UserRecentlyContantTable.DeleteFriendMsgs(MoreActivity.this);
						ChatToSingleUserTable.deleteChatToSingleUserTables(MoreActivity.this);
						Intent intent = new Intent();
						intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED");
						intent.putExtra("BroadFlag", 0);
						sendBroadcast(intent);
						
						String mFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + SystemConst.voice_file_path;
						FileUtil.delele(mFileName);
					}catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		}, 0, -1000);
	}

	/**
	 * Runs one SQL statement inside a transaction on a new SQLiteHelper; endTransaction in finally
	 * commits only if setTransactionSuccessful was reached, so a failing statement is rolled back
	 * and its exception passes to the caller, while close runs only after a normal finish.
	 */
	public void updateSqliteTransaction(String sql) {
		SQLiteHelper helper = null;
		SQLiteDatabase db = null;
		try {
			helper = new SQLiteHelper(this);
			db = helper.getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
	/*
	 * 登录界面
	 */
	private void initLoginView() {
		// Refreshes the header on each resume so a login or logout on another screen shows up.
		// When logged in, the avatar is loaded from IconPicUrl, or a default icon is used when
		// that is empty; when logged out, a generic image and the login/register label are shown.
		if (UserSessionManager.isLogin()) {
			headView.setVisibility(View.VISIBLE);
			feedbackss.setText("个人主页");
			if (!TextUtils.isEmpty(UserSessionManager.UserInfo.IconPicUrl)) {
				mImageFethcer.loadImage(UserSessionManager.UserInfo.IconPicUrl, headView, 7);
			} else {
				headView.setImageResource(R.drawable.head_launcher_little);				
			}
		} else {
			feedbackss.setText("登录/注册");
			headView.setImageResource(R.drawable.more_l);	
		}
	}
	
	private GetUserDetailInfo fetcher = new GetUserDetailInfo();
	@Override
	public void onResume() {
		// Fetcher tasks are allowed again before super.onResume, and initLoginView comes after so
		// the avatar load is not cut short.
		mImageFethcer.setExitTasksEarly(false);
		super.onResume();
		initLoginView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping tasks early and flushing on pause means loads end when the screen leaves and
		// cached images are written out; onResume undoes the first.
		mImageFethcer.setExitTasksEarly(true);
		mImageFethcer.flushCache();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the thumbnail cache opened in onCreate.
		mImageFethcer.closeCache();

	}
}
