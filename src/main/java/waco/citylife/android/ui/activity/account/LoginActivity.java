/*
 * Runs the login screen: the account form posts through LoginFetch, while Sina authorizes in a
 * dialog and QQ and Renren return tokens through onActivityResult, all three going through
 * WeiboLogin in loginByWeibo. Every successful path ends in loginSuccess, which saves the session
 * id, UID and hide choice, sets the push alias, broadcasts a settings refresh, sets result 2 and
 * finishes. A background task then reports hidden status, loads the friend list and only then
 * pulls messages. The account field and the remember and hide boxes are restored from SharePrefs
 * when the screen opens.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import waco.citylife.android.R;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetFriListAsyncFetch;
import waco.citylife.android.fetch.LoginFetch;
import waco.citylife.android.fetch.ModOnlineStatusFetch;
import waco.citylife.android.fetch.WeiboLogin;
import waco.citylife.android.qqlog.QQLogWebviewActivity;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 登录：账号密码登录，或新浪微博、QQ、人人账号登录。成功后返回 2。
 * 账号和密码存在 SharePrefs 里，会话失效时 BaseUserFetch、MsgFetch、MyPushReceiver 用它们重新登录。
 */
public class LoginActivity extends BaseActivity {
	// 第三方账号类型 1新浪 3QQ 4人人
	private static final int TYPE_SINA = 1;
	/**
	 * QQ is tagged 3 here; Renren's type comes with the bean parsed from its own result.
	 */
	private static final int TYPE_QQ = 3;
	// QQLogWebviewActivity、RenrenLogWedviewActivity 返回的结果码
	private static final int RESULT_QQ = 10001;
	/**
	 * Results are told apart by result code alone, since every child activity is started with
	 * request code 0.
	 */
	private static final int RESULT_RENREN = 40;

	EditText mAccountEdit;
	EditText mPwdEdit;
	CheckBox mRememberBox;
	CheckBox mHideBox;
	/**
	 * One fetch object serves every attempt on this screen, with setParams called before each
	 * request.
	 */
	LoginFetch mLoginFetch = new LoginFetch();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitle("登录");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAccountEdit = (EditText) findViewById(R.id.username);
		mPwdEdit = (EditText) findViewById(R.id.password);
		mRememberBox = (CheckBox) findViewById(R.id.remember_pwd);
		mHideBox = (CheckBox) findViewById(R.id.hide_login);
		mAccountEdit.setText(SharePrefs.get(mContext, "account", ""));
		mRememberBox.setChecked(SharePrefs.get(mContext, "key_remember_pwd", false));
		// The password is prefilled only when remember was checked at the last successful account
		// login.
		if (mRememberBox.isChecked()) {
			mPwdEdit.setText(SharePrefs.get(mContext, "password", ""));
		}
		mHideBox.setChecked(SharePrefs.get(mContext, "key_hide_login", false));
		initButtons();
	}

	private void initButtons() {
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.to_reg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, RegisterAccountActivity.class), 0);
			}
		});
		findViewById(R.id.sina_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboParameters params = new WeiboParameters();
				params.add("forcelogin", String.valueOf(true));
				Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html")
						.startDialog(mContext, params, new AuthDialogListener());
			}
		});
		findViewById(R.id.qq_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, QQLogWebviewActivity.class), 0);
			}
		});
		findViewById(R.id.renren_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, RenrenLogWedviewActivity.class), 0);
			}
		});
	}

	/**
	 * 账号密码登录
	 */
	protected void login() {
		// Both fields are trimmed, so input of spaces alone counts as empty.
		final String account = mAccountEdit.getText().toString().trim();
		final String pwd = mPwdEdit.getText().toString().trim();
		if (StringUtil.isEmpty(account)) {
			Toast.makeText(mContext, "账号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (StringUtil.isEmpty(pwd)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		// The hide box and the device's ANDROID_ID are sent along with the credentials.
		mLoginFetch.setParams(account, pwd, mHideBox.isChecked(), SystemConst.getAndroidDeviceID(mContext));
		WaitingView.show(mContext);
		mLoginFetch.request(new Handler() {
			public void handleMessage(Message msg) {
				WaitingView.hide();
				// what 0 means success; any other value shows the fetch's error text and keeps the
				// screen open.
				if (msg.what == 0) {
					SharePrefs.set(mContext, "account", account);
					// The password is stored even when remember is off; the box only decides
					// whether it is prefilled next time.
					SharePrefs.set(mContext, "password", pwd);
					SharePrefs.set(mContext, "key_remember_pwd", mRememberBox.isChecked());
					// Account login is type 0, the same as the default in UserSessionManager.
					UserSessionManager.LoginType = 0;
					loginSuccess();
				} else {
					Toast.makeText(mContext, mLoginFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 第三方账号登录；还没有夜都市账号时去完善信息注册
	 */
	private void loginByWeibo(final SinaWeiboBean bean) {
		final WeiboLogin fetch = new WeiboLogin();
		// A checked hide box maps to ACITON_HIDE_LOGIN, otherwise ACITON_LOGIN.
		fetch.setParams(bean.weiboUID, bean.AccessToken, bean.ExpiresIn, bean.AccountType,
				mHideBox.isChecked() ? LoginFetch.ACITON_HIDE_LOGIN : LoginFetch.ACITON_LOGIN,
				SystemConst.getAndroidDeviceID(mContext));
		WaitingView.show(mContext);
		fetch.request(new Handler() {
			public void handleMessage(Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {
					// Only Sina accounts are recorded as a weibo binding; QQ and Renren logins are
					// not.
					if (bean.AccountType == TYPE_SINA) {
						UserSessionManager.setWeiboBindStatus(true, bean.toString());
					}
					UserSessionManager.LoginType = bean.AccountType;
					loginSuccess();
				} else if (msg.what > 0) {
					Intent intent = new Intent(mContext, SinaWeiboRegisterActivity.class);
					intent.putExtra("WeiboRegisterData", bean.toString());
					startActivityForResult(intent, 0);
				} else {
					// A negative code is a plain failure and only shows the error text.
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void loginSuccess() {
		DetailInfoActivity.isGetDetail = false;
		// Relies on the fetch having set the session and user in UserSessionManager before its
		// handler runs.
		SharePrefs.set(mContext, "key_sessionID", UserSessionManager.getSessionID());
		SharePrefs.set(mContext, "key_user_uid", UserSessionManager.getUserInfo().UID);
		SharePrefs.set(mContext, "key_hide_login", mHideBox.isChecked());
		// 推送
		JPushInterface.setAliasAndTags(mContext, String.valueOf(UserSessionManager.getUserInfo().UID), null);
		sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.RERFESH.SETTINGPAGE"));
		// Result 2 is what callers and this activity's own onActivityResult treat as logged in.
		setResult(2);
		Toast.makeText(mContext, R.string.account_login_success, Toast.LENGTH_LONG).show();
		// Started just before finish; the task runs on its own after the screen closes.
		new GetFriendListAsyncTask().execute("");
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing 2 on lets whoever opened the login screen see the same outcome.
		if (resultCode == 2) {
			// 注册或第三方账号完善信息后已登录
			setResult(2);
			finish();
		} else if (resultCode == RESULT_QQ) {
			SinaWeiboBean bean = new SinaWeiboBean();
			bean.AccountType = TYPE_QQ;
			// The QQ web login returns its openid, used as the third-party UID, along with the
			// token and expiry.
			bean.weiboUID = data.getStringExtra("openid");
			bean.AccessToken = data.getStringExtra("access_token");
			bean.ExpiresIn = data.getStringExtra("expires_in");
			loginByWeibo(bean);
		} else if (resultCode == RESULT_RENREN) {
			// Renren hands back a whole serialized bean in the info extra, including its account
			// type.
			loginByWeibo(SinaWeiboBean.get(data.getStringExtra("info")));
		}
	}

	/**
	 * 新浪微博授权结果
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Sina returns uid, access_token and expires_in in the bundle; they fill the same bean
			// fields as the QQ path.
			SinaWeiboBean bean = new SinaWeiboBean();
			bean.AccountType = TYPE_SINA;
			bean.weiboUID = values.getString("uid");
			bean.AccessToken = values.getString("access_token");
			bean.ExpiresIn = values.getString("expires_in");
			loginByWeibo(bean);
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		/**
		 * Cancelling leaves the login screen as it was.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 登录后取好友列表，再取消息；隐身登录时告诉服务器
	 */
	class GetFriendListAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// Runs first so the server marks the user hidden before friends and messages are
			// loaded.
			if (SharePrefs.get(mContext, "key_hide_login", false)) {
				new ModOnlineStatusFetch().requestSync(LoginFetch.ACITON_HIDE_LOGIN);
			}
			LogUtil.v("LoginActivity", "AsyncTask do in background");
			new GetFriListAsyncFetch().getFriendList();
			return 0;
		}

		@Override
		protected void onPostExecute(Integer res) {
			// Tells other screens the user's state changed once the friend list is in.
			SystemConst.IS_CHANGED_STATUS = true;
			LogUtil.v("LoginActivity", "AsyncTask  over");
			MsgUtil mMsg = new MsgUtil(mContext);
			// Messages are fetched only after the friend list, and from the main thread.
			mMsg.getMsg();
		}
	}
}
