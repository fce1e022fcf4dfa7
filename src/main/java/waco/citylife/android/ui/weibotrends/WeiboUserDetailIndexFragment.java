/*
 * Shows a Weibo user's profile page: signature, sex, city, age and constellation from the
 * UserDynamicBean passed in as an argument, plus which external accounts the user has bound.
 * initview calls initdata, which fills the fields at once (the city from a local SQLite table) and
 * then starts an account fetch whose handler sets three binding flags and posts to mHandler to
 * relabel the rows. If the viewed user has a Sina account, a tap on the Sina row opens their Weibo
 * data screen when the session is bound too, and otherwise offers to bind the session's own
 * account through the Weibo OAuth dialog. A successful authorization is registered with the app
 * server and then recorded as the session's bind status.
 */
package waco.citylife.android.ui.weibotrends;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;

import waco.citylife.android.R;
import waco.citylife.android.bean.OtherWeiboAccountBean;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetOtherWeiboAccount;
import waco.citylife.android.fetch.GetUserDetailInfo;
import waco.citylife.android.fetch.WeiboAccountBindFetch;
import waco.citylife.android.ui.activity.account.WeiboDataActivity;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

public class WeiboUserDetailIndexFragment extends Fragment implements
		View.OnClickListener {
	/**
	 * Message code that the account fetch handler posts to mHandler to relabel the bind rows.
	 */
	private static final int FLUSH_WEIBOBINDS_MSG = 1;
	private static final int FLUSH_ALL_INFO_FINISGH = 1001;

	private Context mContext;

	private TextView mSignature;
	private TextView mDS;// D站ID
	private TextView msex;
	private TextView maddress;
	private TextView mage;
	private RelativeLayout msina;
	private TextView msinabind;
	private RelativeLayout mtencent;
	private TextView mtencentbind;
	private RelativeLayout mrenren;
	private TextView mrenrenbind;

	/**
	 * Whether the viewed user has a Sina account (type 1); it gates the Sina row's click and stays
	 * false until the fetch returns.
	 */
	private boolean hasBindWeibo = false;

	private UserDynamicBean mDetailInfo;
	private GetUserDetailInfo fetcher = new GetUserDetailInfo();

	private Weibo mWeibo;

	private int uid = 0;

	/**
	 * Weibo UID of the viewed user's Sina account, passed to WeiboDataActivity as "ToUID"; it
	 * stays null until a type-1 account is found.
	 */
	private Long ToWeiboUID;

	/**
	 * Only sets "已绑定"; rows for accounts that were not found keep the layout's own text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FLUSH_WEIBOBINDS_MSG) {
				if (hasBindWeibo)
					msinabind.setText("已绑定");

				if (hasBindTencent)
					mtencentbind.setText("已绑定");

				if (hasBindRenRen)
					mrenrenbind.setText("已绑定");

			}
		}
	};

	private void go2WeiboDataActivity() {
	}

	/**
	 * Static, so the last authorized token is shared across every instance of this fragment.
	 */
	public static Oauth2AccessToken accessToken;

	/**
	 * getCityName opens this database and expects a mycity table in it.
	 */
	private File f = new File("/data/data/waco.citylife.android/databases/mycity.db");

	boolean hasBindTencent = false;
	boolean hasBindRenRen = false;

	/**
	 * The bean travels in the argument bundle under "bean" so that onCreate can read it back.
	 */
	public static WeiboUserDetailIndexFragment newinstance(UserDynamicBean bean) {
		WeiboUserDetailIndexFragment pf = new WeiboUserDetailIndexFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		pf.setArguments(bundle);
		return pf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Needs the arguments set by newinstance; a fragment created any other way has null
		// arguments here.
		mDetailInfo = (UserDynamicBean) getArguments().getSerializable("bean");
		LogUtil.v("微博详情oncreate", "微博详情信息" + mDetailInfo.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_index_fragmemt, container,
				false);
		// Binds the views and fills them through initdata before the view is returned.
		initview(v);

		return v;
	}

	private void initview(View v) {
		mSignature = (TextView) v.findViewById(R.id.personal_index_whatsay);
		mDS = (TextView) v.findViewById(R.id.personal_index_dsaccount);
		msex = (TextView) v.findViewById(R.id.personal_index_sex);
		maddress = (TextView) v.findViewById(R.id.personal_index_address);
		mage = (TextView) v.findViewById(R.id.personal_index_age);
		msina = (RelativeLayout) v.findViewById(R.id.personal_index_sinarl);
		msinabind = (TextView) v.findViewById(R.id.personal_index_sinabind);
		mtencent = (RelativeLayout) v.findViewById(R.id.personal_index_tencentrl);
		mtencentbind = (TextView) v.findViewById(R.id.personal_index_tencentbind);
		mrenren = (RelativeLayout) v.findViewById(R.id.personal_index_renrenrl);
		mrenrenbind = (TextView) v.findViewById(R.id.personal_index_renrenbind);

		initdata();

	}

	private void initdata() {
		if (StringUtil.isEmpty(mDetailInfo.Msg))
			mSignature.setText("");
		else
			mSignature
					.setText(ParseMsgUtil.convetToHtml(mDetailInfo.Msg, mContext));

		mDS.setText("新浪用户");

		// Sex 1 shows 男; every other value, including 0, shows 女.
		if (mDetailInfo.Sex == 1)
			msex.setText("男");
		else
			msex.setText("女");

		maddress.setText(getCityName());

		// For example, Age 25 shows "25/" followed by the constellation name that StringUtil
		// returns.
		String mstr = mDetailInfo.Age + "/"
				+ StringUtil.getConstellation(mContext, mDetailInfo.Constellation);

		mage.setText(mstr);

		msina.setOnClickListener(this);
		mtencent.setOnClickListener(this);
		mrenren.setOnClickListener(this);

		// Runs last: an asynchronous account lookup whose result reaches the views later through
		// mHandler.
		hasBindWeibo();
	}

	public SpannableString getForegroundColorSpan(Context context, String str,
			int start, int end, int color) {
		// Colours the characters from start (inclusive) to end (exclusive).
		SpannableString ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(color), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	// 通过zoneid查询cityname
	public String getCityName() {
		// Opens the database on each call and closes it, along with the cursor, before returning.
		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		// Matches city_num against the bean's ZoneID; if several rows match, the loop keeps the
		// last name, and with no match the result is "".
		Cursor cursor = db1.query("mycity", null, "city_num="
				+ mDetailInfo.ZoneID, null, null, null, null);
		String cityName = "";
		while (cursor.moveToNext()) {
			cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		cursor.close();
		db1.close();
		return cityName;
	}

	public void hasBindWeibo() {
		final GetOtherWeiboAccount wAccountFetch = new GetOtherWeiboAccount();
		wAccountFetch.setParams(mDetailInfo.UID);
		wAccountFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a success updates the flags; on failure they stay false and no relabel is
				// posted.
				if (msg.what == 0) {
					int count = wAccountFetch.getBeanList().size();
					boolean contains = false;
					// Type 1 is Sina (its WeiboUID is also recorded, the last one if there are
					// several), 3 is Tencent and 4 is RenRen; other types are ignored.
					for (int i = 0; i < count; i++) {
						int mType = ((OtherWeiboAccountBean) wAccountFetch.getBeanList().get(i)).AccountType;
						if (mType == 1) {
							contains = true;
							ToWeiboUID = ((OtherWeiboAccountBean) wAccountFetch.getBeanList().get(i)).WeiboUID;
						}
						if (mType == 3)
							hasBindTencent = true;
						if (mType == 4)
							hasBindRenRen = true;
					}
					hasBindWeibo = contains;
					mHandler.sendEmptyMessage(FLUSH_WEIBOBINDS_MSG);
				}
			}
		});
	}

	/**
	 * Opens the Weibo OAuth dialog with forcelogin set; the result comes back through
	 * AuthDialogListener.
	 */
	public void BindWeibo() {
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html");
		mWeiboParams.add("forcelogin", String.valueOf(true));
		mWeibo.startDialog(mContext, mWeiboParams, new AuthDialogListener());

	}

	@Override
	public void onClick(View v) {
		// Only the Sina row reacts; the Tencent and RenRen rows share this listener but fall
		// through.
		if (v.getId() == R.id.personal_index_sinarl) {
			if (hasBindWeibo) {

				// hasBindWeibo refers to the viewed user, while this check refers to the logged-in
				// session's own Weibo binding.
				if (UserSessionManager.hasBindSinaWeibo()) {
					Intent intent = new Intent(mContext, WeiboDataActivity.class);
					intent.putExtra("ToUID", ToWeiboUID);
					mContext.startActivity(intent);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("绑定微博")
							.setMessage("您还未绑定微博，是否绑定？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 绑定微博
									BindWeibo();
								}
							}).show();
				}

			}
		}
	}

	String token;
	String expires_in;
	SinaWeiboBean SinaBean = new SinaWeiboBean();
	WeiboParameters mWeiboParams = new WeiboParameters();
	String weibo_uid;

	Long mWeiboUid;

	/**
	 * Only onComplete with a valid session goes on to bind; the other callbacks just show a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 认证成功返回数据回调
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");

			weibo_uid = values.getString("uid");

			// Throws NumberFormatException if uid is missing or not numeric.
			mWeiboUid = Long.parseLong(weibo_uid);

			LogUtil.v("weibo RequestListener ID ", "" + mWeiboUid);

			accessToken = new Oauth2AccessToken(token, expires_in);
			// An invalid session ends the flow with nothing stored and nothing sent.
			if (accessToken.isSessionValid()) {
				SinaBean.AccessToken = token;
				SinaBean.AccountType = 1;
				SinaBean.ExpiresIn = expires_in;
				SinaBean.weiboUID = weibo_uid;
				// The waiting view is shown before the bind request and is hidden first in its
				// handler, on both success and failure.
				WaitingView.show(mContext);
				final WeiboAccountBindFetch weiboFetch = new WeiboAccountBindFetch();
				weiboFetch.setParams(weibo_uid, token, expires_in, 1, 1);
				weiboFetch.request(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						WaitingView.hide();
						if (msg.what == 0) {
							// The session is marked bound only after the server accepts the bind.
							UserSessionManager.setWeiboBindStatus(true,
									SinaBean.toString());
						} else {
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(mContext, "" + weiboFetch.getErrorDes(), 0)
									.show();
						}
					}
				});

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(mContext.getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext.getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(mContext.getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

}
