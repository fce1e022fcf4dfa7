/*
 * Binds or unbinds a Sina Weibo account and a Tencent (QQ) account. getBindList loads the accounts
 * bound on the server into mSinaBean and mTencentBean and shows their status. Tapping a row starts
 * authorization when its bean is null; otherwise it asks whether to unbind. Sina tokens arrive in
 * AuthDialogListener and QQ tokens in onActivityResult, and both go to accountBind. accountBind
 * sends the token to the server and reloads the list on success. Only the Sina state is also
 * written to UserSessionManager.
 */
package waco.citylife.android.ui.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import waco.citylife.android.R;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetWeiboAccountFetch;
import waco.citylife.android.fetch.WeiboAccountBindFetch;
import waco.citylife.android.qqlog.QQLogWebviewActivity;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;

/**
 * 绑定微博：新浪微博、腾讯微博(QQ账号)。未绑定的点一下去授权并绑定，已绑定的点一下可解除绑定。
 */
public class BindWeiboActivity extends BaseActivity {
	// 账号类型 1新浪 3腾讯
	private static final int TYPE_SINA = 1;
	private static final int TYPE_TENCENT = 3;
	// WeiboAccountBind 的 Action：1绑定 0解除绑定
	private static final int ACTION_BIND = 1;
	private static final int ACTION_UNBIND = 0;

	TextView mSinaStatus;
	TextView mTencentStatus;
	// 已绑定的账号，未绑定时为null
	SinaWeiboBean mSinaBean;
	SinaWeiboBean mTencentBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_weibo_page);
		initTitle("绑定微博");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSinaStatus = (TextView) findViewById(R.id.sina_status);
		mTencentStatus = (TextView) findViewById(R.id.tencent_status);
		findViewById(R.id.sina_rly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSinaBean == null) {
					WeiboParameters params = new WeiboParameters();
					params.add("forcelogin", String.valueOf(true));
					// The authorization result comes back through AuthDialogListener, which binds
					// the account on success.
					Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html")
							.startDialog(mContext, params, new AuthDialogListener());
				} else {
					unbind(mSinaBean);
				}
			}
		});
		findViewById(R.id.tencent_rly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mTencentBean == null) {
					// The request code is not checked in onActivityResult; only the result code
					// decides what happens.
					startActivityForResult(new Intent(mContext, QQLogWebviewActivity.class), 0);
				} else {
					unbind(mTencentBean);
				}
			}
		});
		// Both status texts keep their layout values until this request returns status 0.
		getBindList();
	}

	/**
	 * 读取我已绑定的账号，刷新状态
	 */
	private void getBindList() {
		final GetWeiboAccountFetch fetch = new GetWeiboAccountFetch();
		fetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// On a non-zero status nothing changes and no message is shown.
				if (msg.what == 0) {
					// Both beans are reset before the scan, so an account missing from the new
					// list shows as unbound. If one type appears more than once, the last entry
					// wins.
					mSinaBean = null;
					mTencentBean = null;
					for (SinaWeiboBean bean : fetch.getBeanList()) {
						if (bean.AccountType == TYPE_SINA) {
							mSinaBean = bean;
						}
						if (bean.AccountType == TYPE_TENCENT) {
							mTencentBean = bean;
						}
					}
					mSinaStatus.setText(mSinaBean == null ? "未绑定" : "已绑定");
					mTencentStatus.setText(mTencentBean == null ? "未绑定" : "已绑定");
				}
			}
		});
	}

	private void unbind(final SinaWeiboBean bean) {
		// Only the confirm button sends the unbind; cancel just closes the dialog.
		new AlertDialog.Builder(mContext).setTitle("解除绑定").setMessage("确定要解除绑定吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						accountBind(bean, ACTION_UNBIND);
					}
				}).show();
	}

	private void accountBind(final SinaWeiboBean bean, final int action) {
		final WeiboAccountBindFetch fetch = new WeiboAccountBindFetch();
		// Unbinding sends the uid, token and expiry stored in the bean that the server returned.
		fetch.setParams(bean.weiboUID, bean.AccessToken, bean.ExpiresIn, bean.AccountType, action);
		WaitingView.show(mContext);
		fetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The waiting view is hidden before either outcome is handled.
				WaitingView.hide();
				if (msg.what == 0) {
					if (bean.AccountType == TYPE_SINA) {
						// For Sina the session follows the action: a bind stores true with the
						// bean's string form, and an unbind stores false with null. Tencent
						// changes are not stored in the session.
						UserSessionManager.setWeiboBindStatus(action == ACTION_BIND,
								action == ACTION_BIND ? bean.toString() : null);
					}
					// The list is reloaded from the server instead of editing the beans in place,
					// so the displayed state matches the server.
					getBindList();
				} else {
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQLogWebviewActivity 授权成功
		if (resultCode == 10001) {
			// Any other result code, including a cancelled page, does nothing.
			SinaWeiboBean bean = new SinaWeiboBean();
			bean.AccountType = TYPE_TENCENT;
			// The QQ openid is stored as the account's weiboUID.
			bean.weiboUID = data.getStringExtra("openid");
			bean.AccessToken = data.getStringExtra("access_token");
			bean.ExpiresIn = data.getStringExtra("expires_in");
			accountBind(bean, ACTION_BIND);
		}
	}

	/**
	 * 新浪微博授权结果
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			SinaWeiboBean bean = new SinaWeiboBean();
			bean.AccountType = TYPE_SINA;
			// The Sina result bundle supplies uid, access_token and expires_in, which map onto the
			// same bean fields used for QQ.
			bean.weiboUID = values.getString("uid");
			bean.AccessToken = values.getString("access_token");
			bean.ExpiresIn = values.getString("expires_in");
			accountBind(bean, ACTION_BIND);
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		/**
		 * Closing the authorization dialog is silent and leaves the status unchanged.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
