/*
 * Shows another user's profile for the uid passed in the fragment arguments. onCreate starts a
 * detail fetch, and onCreateView binds the views; initdata fills them once both the response and a
 * view exist. initdata also reads the city name from a local SQLite table and starts a
 * linked-accounts fetch, whose handler sets three flags and posts FLUSH_WEIBOBINDS_MSG to mHandler
 * to mark bound rows. Tapping the Sina row either opens WeiboDataActivity or offers the Weibo
 * OAuth dialog, whose listener sends the token to a bind fetch and records the result in
 * UserSessionManager.
 */
package waco.citylife.android.ui.activity.friend;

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
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.bean.UserDetailBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetOtherWeiboAccount;
import waco.citylife.android.fetch.GetUserDetailInfo;
import waco.citylife.android.fetch.WeiboAccountBindFetch;
import waco.citylife.android.ui.activity.account.WeiboDataActivity;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.StringUtil;

public class PersonalIndexFragment extends Fragment implements View.OnClickListener{
	private static final int FLUSH_ALL_INFO_FINISGH = 1001;
	private Context mContext;
	private UserDetailBean mDetailInfo;
	private TextView mSignature,mDS,msex,maddress,mage,mhobby,moccupational,msalary,mmarital,msinabind,mtencentbind,mrenrenbind;
	private RelativeLayout msina,mtencent,mrenren;
	private GetUserDetailInfo fetcher = new GetUserDetailInfo();
	/**
	 * Stays 0 until getDetailInfo reads it from the arguments.
	 */
	private int uid = 0; 
	//============================================关注微博===============================================================================//
	private static final int FLUSH_WEIBOBINDS_MSG = 1;
	private Weibo mWeibo;
	/**
	 * Taken from the account entry whose AccountType is 1, and stays null until that response
	 * arrives; go2WeiboDataActivity passes it on unchanged.
	 */
	private Long ToWeiboUID;
	/**
	 * Gates the Sina row click: while false, tapping the row does nothing.
	 */
	private boolean hasBindWeibo = false;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that constructs it; the
	 * linked-accounts handler routes its view update through here.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case FLUSH_WEIBOBINDS_MSG:

				// Each flag can only switch its label to the bound text; a flag left false keeps
				// whatever text the layout supplies.
				if (hasBindWeibo)
					msinabind.setText("已绑定");
				if (hasBindTencent)	
					mtencentbind.setText("已绑定");
				if (hasBindRenRen)
					mrenrenbind.setText("已绑定");
				break;

			default:
				break;
			}
		}

	};
	//============================================================================数据库===========================================================================//
		private File f=new File("/data/data/waco.citylife.android/databases/mycity.db");
   //==============================================================================================================================================================================//
		boolean hasBindTencent = false;
		boolean hasBindRenRen = false;
		/**
		 * A single instance lives as long as the fragment, so every BindWeibo call adds forcelogin
		 * to the same parameter set again.
		 */
		WeiboParameters mWeiboParams = new WeiboParameters();
	/**
	 * The uid must travel in the arguments, because getDetailInfo calls getInt on getArguments();
	 * a fragment built without them fails there with a NullPointerException.
	 */
	public static PersonalIndexFragment newinstance(int UID){
		PersonalIndexFragment pf = new PersonalIndexFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("uid", UID);
		pf.setArguments(bundle);
		return pf;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The fetch starts before any view exists, while initdata writes into the views bound by
		// initview, so the data is shown once both the response and a view are present.
		getDetailInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal_index_fragmemt, container, false);
		initview(v);
		if (mDetailInfo != null)
			initdata();
		return v;
	}

	/**
	 * 获取详细数据
	 */
	private void getDetailInfo(){
		Bundle bundle = getArguments();
		uid = bundle.getInt("uid");
		// The waiting view is hidden on every reply code, not only on success.
		WaitingView.show(mContext);
		fetcher.setParams(uid);
		fetcher.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				switch (msg.what) {
				// Only what == 0 counts as success. Any other code leaves mDetailInfo null, so the
				// fields stay empty, no click listeners are set and the account fetch never
				// starts.
				case 0:
					mDetailInfo = fetcher.getUserDetailInfo();
					// getView() is still null if the reply beats onCreateView; in that case
					// onCreateView calls initdata itself.
					if (getView() != null)
						initdata();
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 初始化控件
	 * @param v
	 */
	private void initview(View v){
		 // Every field bound here is dereferenced by initdata or by mHandler, so those calls need
		 // this to have run first.
		 mSignature = (TextView)v.findViewById(R.id.personal_index_whatsay);
		 mDS = (TextView)v.findViewById(R.id.personal_index_dsaccount);
		 msex = (TextView)v.findViewById(R.id.personal_index_sex);
		 maddress = (TextView)v.findViewById(R.id.personal_index_address);
		 mage = (TextView)v.findViewById(R.id.personal_index_age);
		 mhobby = (TextView)v.findViewById(R.id.personal_index_hobby);
		 moccupational = (TextView)v.findViewById(R.id.personal_index_occupational);
		 msalary = (TextView)v.findViewById(R.id.personal_index_salary);
		 mmarital = (TextView)v.findViewById(R.id.personal_index_marital);
		 msina = (RelativeLayout)v.findViewById(R.id.personal_index_sinarl);
		 msinabind = (TextView)v.findViewById(R.id.personal_index_sinabind);
		 mtencent = (RelativeLayout)v.findViewById(R.id.personal_index_tencentrl);
		 mtencentbind = (TextView)v.findViewById(R.id.personal_index_tencentbind);
		 mrenren = (RelativeLayout)v.findViewById(R.id.personal_index_renrenrl);
		 mrenrenbind = (TextView)v.findViewById(R.id.personal_index_renrenbind);
		
	}
	
/**
 * 初始化数据
 */
	private void initdata() {
		
		/***
		 * 个性签名
		 */
		if(StringUtil.isEmpty(mDetailInfo.Signature))
			mSignature.setText("");
		else
			mSignature.setText(ParseMsgUtil.convetToHtml(mDetailInfo.Signature,mContext));
		
		
		mDS.setText(String.valueOf(mDetailInfo.UID));//DS账号
		
		// Only 1 shows male; any other value, including 0, shows female.
		if(mDetailInfo.Sex == 1)msex.setText("男");//性别
		else
			msex.setText("女");
		maddress.setText(getCityName());//地址
		
		// For example, Age 25 gives "25/" followed by the constellation name that StringUtil
		// returns for that code.
		String mstr = mDetailInfo.Age+"/"+StringUtil.getConstellation(mContext, mDetailInfo.Constellation);
		mage.setText(mstr);//年龄和星座
		
		// Joins hobby names with "/" and no trailing slash: for ["a","b","c"] the separator is
		// skipped at i == 2, giving "a/b/c". An empty list gives "".
		StringBuffer bf = new StringBuffer(); 
		for(int i = 0;i< mDetailInfo.hobbies.size();i ++){
		String child = mDetailInfo.hobbies.get(i).HobbyName;
		bf.append(String.valueOf(child));
		if(i != mDetailInfo.hobbies.size()-1)
			bf.append("/");
		}
		mhobby.setText(bf.toString());//爱好
		if(StringUtil.isEmpty(mDetailInfo.SalaryName))
			msalary.setText("");
		else
			msalary.setText(mDetailInfo.SalaryName);//收入

		if(StringUtil.isEmpty(mDetailInfo.ProfessionName))
			moccupational.setText("");
		else
		moccupational.setText(mDetailInfo.ProfessionName);//职业
		
		LogUtil.v("获取婚姻状态", ""+mDetailInfo.MaritalName);
		if(StringUtil.isEmpty(mDetailInfo.MaritalName))
			mmarital.setText("");
		else
			mmarital.setText(mDetailInfo.MaritalName);//婚姻状态
		// Listeners are attached only once data has arrived, so the rows ignore taps before that.
		msina.setOnClickListener(this);
		mtencent.setOnClickListener(this);
		mrenren.setOnClickListener(this);
		// Runs on every initdata call, so each recreated view starts another linked-accounts
		// request.
		hasBindWeibo();
	    
	}
	/**
		 * * 设置字体颜色
		 * @param str
		 * @param start - 开始变色位置
		 * @param end - 变色结束位置
		 * @return 
		 */
		public SpannableString getForegroundColorSpan(Context context,String str,
				int start ,int end,int color) {
			// Colors the characters in [start, end). For example, "abcdef" with 1 and 3 colors
			// "bc". With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not take the
			// color.
			SpannableString ss = new SpannableString(str);
			ss.setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ss;
		}
	/**
	 * 获得城市名称
	 * @return String
	 */
	public String getCityName(){
	    // The database is opened and closed on every call. If several rows share the city_num, the
	    // last row's name wins; with no match the result is "".
	    SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(f, null);
		Cursor cursor = db1.query("mycity", null, "city_num="+mDetailInfo.ZoneID,null, null, null, null);
       String cityName = "";
		while (cursor.moveToNext()) {
			 cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
		}
		
		cursor.close();
		db1.close();
		return cityName;
	}
	
	
	
	
	
	/**
	 * 判断是否绑定其他账号
	 */
	public void hasBindWeibo() {

		final GetOtherWeiboAccount wAccountFetch = new GetOtherWeiboAccount();
		wAccountFetch.setParams(mDetailInfo.UID);
		wAccountFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:

					boolean contains = false;
					// Type 1 sets the Sina state and its WeiboUID, with the last type-1 entry
					// winning; types 3 and 4 set their own flags. The flags for 3 and 4 are only
					// ever set to true here, never back to false.
					int count = wAccountFetch.getBeanList().size();
					for (int i = 0; i < count; i++) {
						int mType = wAccountFetch.getBeanList().get(i).AccountType;
						
						if(mType == 1){
							contains = true;
							ToWeiboUID = wAccountFetch.getBeanList().get(i).WeiboUID;//需要查看微博的用户的id
						}
						if(mType == 3)hasBindTencent = true;
						if(mType == 4)hasBindRenRen = true;
					}
					// Written before the message is posted, so mHandler reads the final value for
					// this reply.
					hasBindWeibo = contains;
					Message msg2Handle = new Message();
					msg2Handle.what = FLUSH_WEIBOBINDS_MSG;
					mHandler.sendMessage(msg2Handle);

					break;

				default:
					break;
				}
			};
		});

	}
	
	//============================================================================关注微博===============================================================================//
	public void BindWeibo(){
		// startDialog opens the OAuth dialog, and its result arrives in AuthDialogListener.
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html");
		mWeiboParams.add("forcelogin", String.valueOf(true)); // 跳出用户安全性验证
		mWeibo.startDialog(mContext, mWeiboParams, new AuthDialogListener());
	}
	
	@Override
	public void onClick(View v) {	    
	    // Only the Sina row is handled; taps on the other two rows fall to default and do nothing.
	    switch (v.getId()) {
	      case R.id.personal_index_sinarl:
	              if(hasBindWeibo){
	            	  // hasBindWeibo concerns the viewed user's accounts, while this check
	            	  // concerns the current session's own Sina binding; both must hold before the
	            	  // data screen opens.
	            	  if(UserSessionManager.hasBindSinaWeibo()){
	            		  go2WeiboDataActivity(); 
	            	  }
	            	  else{
	            		  new AlertDialog.Builder(mContext)
	            		   .setTitle("绑定微博")
	            		   .setMessage("您还未绑定微博，是否绑定？")
	            		   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
	            		   })
	            		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
											// A successful bind does not open the data screen; the
											// user has to tap the row again.
											BindWeibo();
								
									}
								}).show();
	            	  }
	              }
	         break;
	      default:
	          break;
	      }
	}
	
	
	/**
	 * 跳到微博数据下载界面
	 */
	private void go2WeiboDataActivity() {
		Intent intent = new Intent(mContext,
				WeiboDataActivity.class);
		// Sent as a Long extra under "ToUID", and may be null if the click happens before the
		// linked-accounts reply.
		intent.putExtra("ToUID", ToWeiboUID);
		mContext.startActivity(intent);
	}

	String token;
	String expires_in;
	String weibo_uid;
	Long mWeiboUid;
	/**
	 * Static, so every instance shares it and each completed authorization replaces it.
	 */
	public static Oauth2AccessToken accessToken;
	SinaWeiboBean SinaBean = new SinaWeiboBean();

	/**
	 * auth dialog监听器
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			token = values.getString("access_token");
			expires_in = values.getString("expires_in");
			weibo_uid = values.getString("uid");
			// parseLong throws NumberFormatException if "uid" is missing or not numeric, so
			// nothing after this line runs in that case.
			mWeiboUid = Long.parseLong(weibo_uid);
			LogUtil.v("weibo RequestListener ID ", ""+mWeiboUid);
			accessToken = new Oauth2AccessToken(token, expires_in);

			// When the SDK reports the session as invalid, the method ends with no bind request
			// and no message.
			if (accessToken.isSessionValid()) {

				SinaBean.AccessToken = token;
				SinaBean.AccountType = 1;// 新浪微博类型
				SinaBean.ExpiresIn = expires_in;
				SinaBean.weiboUID = weibo_uid;
				WaitingView.show(mContext);
				final WeiboAccountBindFetch weiboFetch = new WeiboAccountBindFetch();
				weiboFetch.setParams(weibo_uid, token, expires_in, 1, 1);
				weiboFetch.request(new Handler() {
					public void handleMessage(Message msg) {
						WaitingView.hide();
						switch (msg.what) {
						case 0:
							// The session keeps SinaBean's string form, filled just above from
							// this authorization.
							UserSessionManager.setWeiboBindStatus(true,
									SinaBean.toString());
							break;

						default:
							// Prepending "" keeps a null error description from failing the
							// concatenation and shows it as "null".
							Toast.makeText(mContext,
									"" + weiboFetch.getErrorDes(), Toast.LENGTH_SHORT)
									.show();
							break;
						}

					};
				});

			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Uses the application context for this toast and the two below.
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
