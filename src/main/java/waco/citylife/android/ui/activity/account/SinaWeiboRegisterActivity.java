/*
 * Completes sign-up for a user who arrived through a third-party account, with AccountType
 * choosing Weibo (1), QQ (2) or Renren (4). A SinaWeiboBean arrives as the "WeiboRegisterData"
 * intent extra and fills in the nickname, sex and avatar, and the user adds a birth year and
 * constellation. On submit, WeiboRegisterFetch runs first; reply 0 leads to EditInfoFetch, then
 * UpHeadPicFetch, then a SINA_WEIBO_REG message to mHandle, which shows the credentials dialog and
 * can post a status to the originating network. Reply 1 instead sends SINA_WEIBO_BIND_YDS_ACCOUNT,
 * which stores the session and loads friends. Both paths end in getFriendList, which starts a
 * background fetch and closes the screen.
 */
package waco.citylife.android.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.tencent.tauth.Tencent;
import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.LocationTempBean;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.EditInfoFetch;
import waco.citylife.android.fetch.GetFriListAsyncFetch;
import waco.citylife.android.fetch.UpHeadPicFetch;
import waco.citylife.android.fetch.WeiboRegisterFetch;
import waco.citylife.android.qqlog.BaseApiListener;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.IntroductionFragActivity;
import waco.citylife.android.ui.shops.MySearchListener;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class SinaWeiboRegisterActivity extends BaseActivity{
	/**
	 * Message codes for mHandle: 1 follows a new registration plus avatar upload, 2 follows
	 * binding to an existing account, 3 only closes the activity.
	 */
	private static final int SINA_WEIBO_REG = 1;
	private static final int SINA_WEIBO_BIND_YDS_ACCOUNT = 2;
	private static final int SINA_WEIBO_REG_FINISH = 3;
	/**
	 * Parsed from the intent extra in onCreate; filterImage, initViews and the request methods
	 * read it directly, so this screen relies on that extra being present.
	 */
	SinaWeiboBean mSinaInfo ;
	
	EditText  mNickNameEdit;
	RadioGroup mSexRadioGroup; 

	
	Oauth2AccessToken accessToken;
	StatusesAPI statusApi;
	
	String nickname = null;
	
	
	//------↓↓ city信息:如果能获取就获取 ↓↓--------------
	private File dbFile = new File("/data/data/waco.citylife.android/databases/mycity.db"); 
	/**
	 * Filled by getZoneId in onCreate and sent with the profile edit; stays 0 when no city row
	 * matches.
	 */
	int ZoneId = 0;
	RadioButton boyRadioButton;
	RadioButton girlRadioButtion;
	//------↑↑ city信息:如果能获取就获取 ↑↑--------------
	
	//----------↓↓ 复制到应用数据目录 ↓↓-----------------------------------
	final String DATABASE_PATH = "/data/data/waco.citylife.android/databases";   
	final String DATABASE_FILENAME = "yds_to_weibo.jpg";   
	//----------↑↑ 复制到应用数据目录 ↑↑-----------------------------------
	
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			WaitingView.hide() ;
			if(msg.what == SINA_WEIBO_REG) {
				DetailInfoActivity.isGetDetail = false ;
				// Only a Weibo account (type 1) records a bind status, using the bean's toString
				// as the stored value.
				if(mSinaInfo.AccountType  == 1) {
					//微博账号
					UserSessionManager.setWeiboBindStatus(true, mSinaInfo.toString());
				}
				// Registers the push alias as the decimal UID string so pushes can target this
				// user.
				JPushInterface.setAliasAndTags(mContext, String.valueOf(UserSessionManager.getUserInfo().UID), null);
		    	
		    	//---------↓↓↓ 新微博转发 ↓↓↓------------
		    	msgReport();
		    	//---------↑↑↑ 新微博转发 ↑↑↑------------
			}
			if (msg.what == SINA_WEIBO_BIND_YDS_ACCOUNT) {
				LogUtil.v(TAG, "SINA_WEIBO_BIND_YDS_ACCOUNT");
				DetailInfoActivity.isGetDetail = false ;
				if (UserSessionManager.getUserInfo() != null) {
					// Session id, account and password are persisted so later launches can reuse
					// them; msgReport also reads account and password back from these keys.
					SharePrefs.set(mContext, "key_sessionID",
							UserSessionManager.getSessionID());
					SharePrefs.set(mContext, "account",
							UserSessionManager.getUserInfo().Account);
					SharePrefs.set(mContext, "password",
							UserSessionManager.getUserInfo().Password);
					if(mSinaInfo.AccountType  == 1){
						//微博账号
						UserSessionManager.setWeiboBindStatus(true, mSinaInfo.toString());
					}
				}else {
					LogUtil.v(TAG, "用户数据为空啊");
				}
				if (UserSessionManager.getUserInfo() != null) {
					JPushInterface.setAliasAndTags(mContext, String.valueOf(UserSessionManager.getUserInfo().UID), null);
				}
				// getFriendList finishes the activity, so the bind path never shows the success
				// dialog.
				getFriendList();
				
			}
			if (msg.what == SINA_WEIBO_REG_FINISH) {
				SinaWeiboRegisterActivity.this.finish();
			}
		};
	};

    private ImageView mHead;
    private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    ImageCache.ImageCacheParams cacheParams;
    
    protected Context mContext;
    //注册成功提示,并询问是否发布一条动态
    protected void msgReport() {
    	String mAcc = SharePrefs.get(mContext, "account","");
    	String mPwd = SharePrefs.get(mContext, "password","");
    	String mDs  = String.valueOf(UserSessionManager.getUserInfo().UID);

    	new AlertDialog.Builder(SinaWeiboRegisterActivity.this)
			.setTitle("注册成功")
			.setMessage("账号："+mAcc+"\n密码："+mPwd+"\nDS号："+mDs+"\n建议您截图保留，同时发布一条微博至新浪微博！")
			.setNegativeButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//登录成功后获取好友列表
					getFriendList();
					finish();
					
				}
				
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					//判断账号类型
					if(mSinaInfo.AccountType  == 1) {
						//微博账号
						SendWeibo();
					}
					if(mSinaInfo.AccountType  == 2) {
						//QQ账号
						sendQQDynamic();
					}
					if(mSinaInfo.AccountType  == 3) {
						//暂不处理
						
					}
					if(mSinaInfo.AccountType  == 4) {
						//人人账号
						sendRenrenDynamic();
					}
					
					//登录成功后获取好友列表
					getFriendList();
					
				}
			}).show();
			
    }
    
    private Tencent mTencent;
    private static final String RESTSERVER_URL = "https://api.renren.com/restserver.do";
    /**
     * The token, expiry and weiboUID (used as the openId) must be set before
     * onClickAddPicUrlTweet, because ready() checks the session and openId.
     */
    private void sendQQDynamic() {
    	 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
    	 mTencent.setAccessToken(mSinaInfo.AccessToken,mSinaInfo.ExpiresIn);
    	 mTencent.setOpenId(mSinaInfo.weiboUID);
    	 
    	 onClickAddPicUrlTweet();
	}
    private void sendRenrenDynamic() {
    		// The request runs on a new thread, so the UI is not held while Renren replies; the
    		// activity closes only when the reply contains "post_id".
    		new Thread() {
    			public void run() {
    				String content = getResources().getString(R.string.send_weibo_context);
    				
    				String stream = DATABASE_PATH+"/"+DATABASE_FILENAME;
    				
    				Bundle mBundle = new Bundle();
    		        // Parameters for the REST "feed.publishFeed" method; the image path goes in as
    		        // the feed url.
    		        mBundle.putString("method", "feed.publishFeed");
    		        mBundle.putString("name", "夜都市");
    		        mBundle.putString("description", content);
    		        mBundle.putString("url", stream);
    		        mBundle.putString("message", ".");

    		        RenrenUtil mRenrenUtil = new RenrenUtil();
    				String result = mRenrenUtil.request(RESTSERVER_URL, mSinaInfo.AccessToken,
    						mBundle, "json");
    				if(result.contains("post_id")) {
    					finish();
    				}
    			};
    		}.start();
    }
    /**
     * Returns true only with a valid session and a non-null openId; otherwise it shows a toast and
     * nothing is posted.
     */
    private boolean ready() {
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready)
            Toast.makeText(this, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        return ready;
    }
    
    private void onClickAddPicUrlTweet() {
        if (ready()) {
            String content = getResources().getString(R.string.send_weibo_context);
            String stream = DATABASE_PATH+"/"+DATABASE_FILENAME;
            Bundle params = new Bundle();
            params.putString("format", "json");
            params.putString("content", content);
            params.putString("pic_url", stream);
            params.putString("clientip", "127.0.0.1");
            // Posts asynchronously; the reply goes to BaseApiListener rather than back into this
            // activity.
            mTencent.requestAsync("t/add_pic_url", params, "POST",
                    new BaseApiListener("add_pic_url", false, this, mTencent), null);
        }
    }
    //发送动态
	protected void SendWeibo() {
		
		// A new token and StatusesAPI are built for each post from the bean's credentials.
		accessToken = new Oauth2AccessToken(mSinaInfo.AccessToken, mSinaInfo.ExpiresIn);
		statusApi = new StatusesAPI(accessToken);
		String content = getResources().getString(R.string.send_weibo_context);
		String stream = DATABASE_PATH+"/"+DATABASE_FILENAME;
		LocationTempBean location = IntroductionFragActivity.mLocation;
		String lat ;
		String lon ;
		// Without a stored location, fixed default coordinates are sent; otherwise the int cast
		// truncates to whole degrees, e.g. a latitude of 24.48 is sent as "24".
		if(location == null ) {
			lat = "24.4";
			lon = "118.1";
		}else {
			lat = String.valueOf((int)location.lat);
			lon = String.valueOf((int)location.lng);
		}
		statusApi.upload(content, stream, lat, lon, new RequestListener(){

				// All three callbacks finish the activity; the two error paths also log and show
				// the exception message.
				@Override
				public void onComplete(String response){
					LogUtil.v("SendydsMsg2Weibo", response.toString());
					finish();
				}
				@Override
				public void onError(WeiboException e) {
					finish();
					LogUtil.v("SendydsMsg2Weibo: WeiboException", e.getMessage().toString());
					Toast.makeText(mContext, e.getMessage().toString(), 0).show() ;
				}
				@Override
				public void onIOException(final IOException e) {
					LogUtil.v("SendydsMsg2Weibo: WeiboException", e.getMessage().toString());
					Toast.makeText(mContext, e.getMessage().toString(), 0).show() ;
					finish();
				}
        });
	}
    String[] constellation;
    /**
     * These fetchers live for the whole activity; up is shared by the registration path and
     * onActivityResult, and each use calls addParams again before request.
     */
    WeiboRegisterFetch mWeRigisterFetch = new WeiboRegisterFetch();
	EditInfoFetch fetcher = new EditInfoFetch();
	UpHeadPicFetch up = new UpHeadPicFetch();

	/**
	 * Opened from the head image click; onActivityResult handles any returned bitmap.
	 */
	TakePictureUtil mPicFetch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_register);
		initTitle("完善信息");
		//bitmap提取控件赋值
		mPicFetch = new TakePictureUtil(this, true,null,false);
		
		mContext = this;
		
		//---------↓ 年龄处理 ↓-----------------------------
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(initYear ++ )+"年";
		}
		//---------↑ 年龄处理 ↑-----------------------------
		
		copy2WeiboJPG();
		constellation = this.getResources().getStringArray(R.array.constellation);
		String data = this.getIntent().getStringExtra("WeiboRegisterData");
		LogUtil.v(TAG, "data: "+(data != null));
		if (data != null) {
			mSinaInfo = SinaWeiboBean.get(data);
			mNickNameEdit = (EditText) findViewById(R.id.nickname);
			mNickNameEdit.setText(mSinaInfo.nickName);
		}
		{
			mImageThumbSize = this.getResources().getDimensionPixelSize( R.dimen.image_trends_size);
			cacheParams = new ImageCache.ImageCacheParams(this, "thumbs");
	        cacheParams.setMemCacheSizePercent(this,0.25f);
			mImageFetcher = new ImageFetcher(this,mImageThumbSize);
			mImageFetcher.setLoadingImage(R.drawable.head_launcher);
			mImageFetcher.addImageCache(this.getSupportFragmentManager(), cacheParams);
		}
		filterImage();
		// initViews reads mSinaInfo.Sex to preselect a radio button, so it runs after the bean is
		// parsed.
		initViews();
		
        //------↓↓ city信息:如果能获取就获取 ↓↓--------------
		ZoneId = getZoneId();
        //------↑↑ city信息:如果能获取就获取 ↑↑--------------
	}
	//---------↓ 复制到应用数据目录 ↓-----------------------------------
	private void copy2WeiboJPG() {   
        // Copies only when the target file is absent, so an existing copy is kept as is;
        // exceptions are caught and dropped, so startup continues either way.
        try {
            String mFilename =DATABASE_PATH+"/"+DATABASE_FILENAME;
            File dir = new File(DATABASE_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }
            
            if(!(new File(mFilename).exists())){
                InputStream is = this.getResources().getAssets().open(DATABASE_FILENAME);   
                FileOutputStream fos = new FileOutputStream(mFilename);   
                byte[] buffer = new byte[8192];   
                int count = 0;   
                // Copies in chunks of up to 8192 bytes until read reports no more data.
                while ((count = is.read(buffer)) > 0) {   
                    fos.write(buffer, 0, count);   
                }   
                fos.close();   
                is.close(); 
            }
        } catch (Exception e) {   
          
        }   

    } 
	//---------↑ 复制到应用数据目录 ↑-----------------------------------
	Button mOtherInfo ;
	Button mDoneReg;
	private void initViews() {
		mOtherInfo = (Button) findViewById(R.id.other);
		mOtherInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen list position maps to a birth year by adding 1950, and whichButton
				// indexes the constellation array.
				MMAlert.showDoubleAlert(mContext, null, years, null, new MMAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						mYears = years[MMAlert.mPosition];
						iYears = MMAlert.mPosition + 1950;

						Time t = new Time();
						t.setToNow(); // 取得系统时间。
						int year = t.year;

						// Age counts the birth year inclusively, e.g. position 40 gives 1990, and
						// a current year Y gives age Y - 1990 + 1.
						myAge = year - iYears + 1;

						mConstellation = constellation[whichButton];

						iConstellation = whichButton;
						mOtherInfo.setText(mYears+"/"+mConstellation);
					}
				}, 0, 0, 35);
				
			}
		});
		
		mDoneReg = (Button) findViewById(R.id.done);
		mDoneReg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//----------↓↓ 封装一下,判断有效性,用户名中禁止存在特殊字符 ↓↓---------------
				final String n = ((EditText)findViewById(R.id.nickname)).getText().toString() ;
				String wAccount = ((EditText) findViewById(R.id.weibo_rigister_account)).getText().toString();
				String wPassword = ((EditText) findViewById(R.id.weibo_rigister_psw)).getText().toString();
				if (StringUtil.isEmpty(n)) {
					Toast.makeText(mContext, "昵称不能为空！", 1).show() ;
					return;
				}
				if(iYears == 0) {
					Toast.makeText(mContext, "请选择年龄！", 1).show() ;
					return ;
				}
				//----------↓↓ 存在敏感词语则提示敬请修改 ↓↓---------------
				if(SystemConst.CheckSensitive(n)) {
					Toast.makeText(mContext, "命名中包含敏感词语,请修改。", 0).show() ;
					return ;
				}
				//----------↑↑ 存在敏感词语则提示敬请修改 ↑↑---------------
				
				String n_1 = n.replaceAll(" ", "") ;
				//----------↓↓ 判断是否有效长度  4-14长度   ↓↓---------------
				try {
					// Length is counted in GB2312 bytes, so each Chinese character counts as two:
					// "ab中文" is 2 + 4 = 6 bytes and passes, while "abc" is 3 and fails. If the
					// encoding throws, the length check is skipped.
					if(n_1.getBytes("GB2312").length < 4 || n_1.getBytes("GB2312").length > 14) {
						Toast.makeText(mContext, "命名长度为4~14字符,请修改。", 0).show() ;
						return ;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				//----------↑↑ 判断是否有效长度  4-14长度   ↑↑---------------
				//----------↓↓ 判断是否包含中英文和数字   ↓↓---------------
				String regex = "([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])*([a-z]|[A-Z]|[\\u4e00-\\u9fa5])+([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])*";
				Pattern pat = Pattern.compile(regex);
				if(!pat.matcher(n_1).matches()) {
					Toast.makeText(mContext, "命名中含有非法字符,请修改。", 0).show() ;
					return ;
				}
				//----------↑↑ 判断是否包含中英文和数字   ↑↑---------------
				mSinaInfo.nickName = n_1;
				//----------↑↑ 封装一下,判断有效性,用户名中禁止存在特殊字符 ↑↑---------------
				if(StringUtil.isEmpty(wAccount) || wAccount.contains("@")) {
					SharePrefs.set(mContext, "key_remember_pwd", true);
					SinaRegister(wAccount,wPassword);
				}else {
					Toast.makeText(mContext, "请使用正确的邮箱地址！", 1).show() ;
				}
			}
		});
		mSexRadioGroup = (RadioGroup)findViewById(R.id.sex);
		//微博账号的性别把女生对上
		boyRadioButton = (RadioButton) findViewById(R.id.sex_boy);
		girlRadioButtion = (RadioButton) findViewById(R.id.sex_girl);
		
		// Sex 2 preselects the girl button; any other value, including 0, preselects the boy
		// button.
		if(mSinaInfo.Sex == 2) {
			//微博性别是女的修改单选按钮状态
			girlRadioButtion.setChecked(true);
		}else{
			//默认是男的
			boyRadioButton.setChecked(true);
		}
	}
	//-----------↓↓ 根据城市名查找城市ID ↓↓--------------------
	protected int getZoneId() {
    	int citynum = 0;
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);   
        Cursor cursor = db.query("mycity", null, "name LIKE ?",
        		new String[] { "%"+MySearchListener.cityName+"%" }, null, null, null);
        while (cursor.moveToNext()) {   
           String cityNums = cursor.getString(cursor.getColumnIndexOrThrow("city_num"));   
           citynum= (int)Long.parseLong(cityNums); 
        }
        cursor.close();
        db.close();
		return citynum;
	}
	//-----------↑↑ 根据城市名查找城市ID ↑↑--------------------
    protected String getAndroidDeviceID() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String myDeviceID = tm.getDeviceId();
		return myDeviceID;
	}
	/**
	 * Sex is read again from the radio group at submit time, replacing the value parsed from the
	 * bean. Reply 0 means a new account, reply 1 means an existing one to bind, and anything else
	 * shows the fetch's error text.
	 */
	protected void SinaRegister(String account,String pwd) {
		WaitingView.show(mContext);
		if(mSexRadioGroup.getCheckedRadioButtonId() == R.id.sex_girl){
			mSinaInfo.Sex = 2 ;
		}else {
			mSinaInfo.Sex = 1;
		}
		mWeRigisterFetch.setParams(mSinaInfo.weiboUID, mSinaInfo.AccessToken, mSinaInfo.ExpiresIn
				,mSinaInfo.nickName,mSinaInfo.AccountType,
				account,pwd,mSinaInfo.Sex,getAndroidDeviceID());
		mWeRigisterFetch.request(new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 0) {
					//---------↓↓↓ 新浪用户绑定成功,直接提交一次用户信息就可以了 ↓↓↓----------
					SharePrefs.set(mContext, "account",
							UserSessionManager.getUserInfo().Account);
					SharePrefs.set(mContext, "password",
							UserSessionManager.getUserInfo().Password);
					// Saves the nickname, birth year, zone, constellation index and sex; the
					// remaining arguments are fixed.
					fetcher.addParams(mSinaInfo.nickName, "", iYears, ZoneId, iConstellation, 1,mSinaInfo.Sex  ,"","", null, 0, 0, 0);
				    fetcher.request(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							final int P = msg.what;
							WaitingView.hide() ;
							switch (P) {
							case 0:
								// The avatar sent is a snapshot of whatever the head view shows,
								// whether that is the network icon, the default drawable or a
								// picked photo.
								mHead.setDrawingCacheEnabled(true);
								Bitmap b = Bitmap.createBitmap(mHead.getDrawingCache());
								upHeadPic(b);
								break;
							default:
								break;
							}

						}
					});
				    //---------↑↑↑ 新浪用户绑定成功,直接提交一次用户信息就可以了 ↑↑↑----------
				} 
				else if(msg.what == 1) {
					
					Message toHandlerMsg = new Message();
					toHandlerMsg.what = SINA_WEIBO_BIND_YDS_ACCOUNT ;
					mHandle.sendMessage(toHandlerMsg);
					
				}
				else{
					WaitingView.hide() ;
					Toast.makeText(mContext, mWeRigisterFetch.getErrorDes(), 0).show() ;
				}
				
			}
		});
	}
	/**
	 * On success, shows the registration toast and sends SINA_WEIBO_REG, which starts the dialog
	 * in msgReport.
	 */
	protected void upHeadPic(Bitmap b) {
		up.addParams(b);
		WaitingView.show(mContext);
		up.request(new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 0) {
					WaitingView.hide() ;
					Toast.makeText(mContext, "注册成功", 0).show() ;
					Message toHandlerMsg = new Message();
					toHandlerMsg.what = SINA_WEIBO_REG ;
					mHandle.sendMessage(toHandlerMsg);
				}else{
					WaitingView.hide() ;
					Toast.makeText(mContext, ""+up.getErrorDes(), 0).show() ;
				}
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null) {
			Bitmap b = (Bitmap) data.getExtras().get("data");
			
			try {
				mHead.setImageBitmap(b);
				up.addParams(b);
				Toast.makeText(mContext, "头像上传中", 0).show() ;
				WaitingView.show(mContext);
				up.request(new Handler() {
					public void handleMessage(Message msg) {
						if (msg.what == 0) {
							WaitingView.hide();
							Toast.makeText(mContext, "上传成功", 0).show();
						} else {
							WaitingView.hide();
							Toast.makeText(mContext, "" + up.getErrorDes(), 0)
									.show();
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Uses the default head drawable when the bean has no icon URL; otherwise the image loads
	 * through the cached fetcher.
	 */
	private void filterImage() {
		mHead = (ImageView) findViewById(R.id.head);
		if (mSinaInfo.IconUrl == null) {
			mHead.setImageResource(R.drawable.head_launcher);
		} else {
			mImageFetcher.loadImage(mSinaInfo.IconUrl,mHead, 0);
		}
		mHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//拍照或者相册
				mPicFetch.take();
			}
		});
	}
	
	String mYears = "";
	int myAge = 0;
	int iYears = 0;
	int initYear = 1950;
	/**
	 * A list index plus 1950 gives the year; for example, index 0 is 1950 and index 49 is 1999.
	 */
	final String years[] = new String[50];
	String mConstellation = "";
	int iConstellation;

	//获取好友列表的任务
	GetFriendListAsyncTask mTask = null;

	GetFriListAsyncFetch mFriListFetcher;
	
	
	//获取好友列表
	public void getFriendList(){
		mTask = new GetFriendListAsyncTask();
		setResult(2);
		Toast.makeText(mContext, R.string.account_login_success, Toast.LENGTH_LONG).show();
		//暂时通过异步形式加载
		mTask.execute("");
		
		finish();
		
	}
	
	/**
	 * doInBackground always returns 0, so on completion it sets SystemConst.IS_CHANGED_STATUS and
	 * starts message receiving through MsgUtil.
	 */
	class GetFriendListAsyncTask extends AsyncTask<String, Integer , Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			mFriListFetcher = new GetFriListAsyncFetch();
			LogUtil.v("LoginActivity", "AsyncTask do in background");
			mFriListFetcher.getFriendList();
			
			return 0;
		}
		@Override
		protected void onPostExecute(Integer res) {
			if(res == 0){
			    //---------↓↓ 状态修改 ↓↓-------------------
			    SystemConst.IS_CHANGED_STATUS = true;
			    //---------↑↑ 状态修改 ↑↑-------------------
			    LogUtil.v("LoginActivity", "AsyncTask  over");
				//在AsyncTask里启动接收消息的线程
				GetMsgFromCLService();
			}
			else{
				Toast.makeText(mContext, "当前没有网络", 0).show();
			}
		}
		
		private void GetMsgFromCLService(){
			//启动接收消息的service
			MsgUtil mMsg = new MsgUtil(mContext);
			mMsg.getMsg();
		}
	}
    @Override
    public void onResume() {
        super.onResume();
        // While paused, the fetcher stops pending work early and flushes its cache; the cache is
        // closed in onDestroy.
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
