/*
 * Completes a new account after email registration. onCreate builds labels for birth years 1950 to
 * 1999, reads the RegBean from the intent, sets up the avatar image and looks up the zone ID in a
 * local city database. Tapping the avatar starts TakePictureUtil, and the picture comes back in
 * onActivityResult, which uploads it at once. The done button validates nickname, year and avatar,
 * then sends EditInfoFetch. On success, mHandle logs in again with the saved account and password,
 * stores the session, sets the push alias, broadcasts a settings refresh and finishes. The back
 * key is consumed so the user cannot leave before finishing.
 */
package waco.citylife.android.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import waco.citylife.android.R;
import waco.citylife.android.bean.RegBean;
import waco.citylife.android.bean.SinaWeiboBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.EditInfoFetch;
import waco.citylife.android.fetch.LoginFetch;
import waco.citylife.android.fetch.UpHeadPicFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.shops.MySearchListener;
import waco.citylife.android.ui.tools.TakePictureUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class FillDetailInfoActivity extends BaseActivity {
	protected Context mContext;
	String nickname = null;
	/**
	 * Set from getZoneId in onCreate, and 0 when no city row matches.
	 */
	int ZoneId = 0;
	private ImageView mHead;
	EditText mNickNameEdit;
	TextView mOtherInfo;
	Button mDoneReg;
	String[] constellation;
	/**
	 * Index of the constellation picked in the picker's second column, sent with the edit request.
	 */
	int iConstellation;
	SinaWeiboBean mSinaInfo;
	private static final int SINA_WEIBO_REG = 1;
	/**
	 * Static and shared across screens. EmailRegFragment sets it to false, and only the successful
	 * re-login below sets it back to true.
	 */
	public static boolean IS_FILL_DETAILINFO = true; // 标志是否已完善详细信息

	EditInfoFetch fetcher = new EditInfoFetch();
	/**
	 * Handles the EditInfoFetch result. A nonzero what only hides the waiting view and shows no
	 * message.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			WaitingView.hide();
			if (msg.what == 0) {
				// These keys were written by EmailRegFragment just before this activity opened.
				String account = SharePrefs.get(mContext, "account", "");
				String password = SharePrefs.get(mContext, "password", "");
				final LoginFetch mloginfetcher = new LoginFetch();
				mloginfetcher.setParams(account, password, false,
						getAndroidDeviceID());
				mloginfetcher.request(new Handler() {
					public void handleMessage(android.os.Message msg) {
						if (msg.what == 0) {
							Toast.makeText(mContext, "完成注册", Toast.LENGTH_SHORT)
									.show();
							IS_FILL_DETAILINFO = true;
							DetailInfoActivity.isGetDetail = false;

							SharePrefs.set(mContext, "key_sessionID",
									UserSessionManager.getSessionID());
							// 推送
							JPushInterface.setAliasAndTags(mContext,UserSessionManager.UserInfo.UID+"", null);
							
							// Asks whatever listens for this action to reload the settings page
							// with the new session.
							mContext.sendBroadcast(new Intent("WACO.CITYLIFE.ANDROID.RERFESH.SETTINGPAGE"));
							// finish() only schedules the close, so the message fetch below still
							// runs with this context.
							finish();

							MsgUtil mMsg=new MsgUtil(mContext);
							mMsg.getMsg();

						} else {
							Toast.makeText(mContext,
									mloginfetcher.getErrorDes(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Runs as soon as the login request is sent, before its result arrives, so the
				// caller gets 2 whenever the edit itself succeeded.
				setResult(2);
			}
		};
	};
	String mYears = "";
	int myAge = 0;
	int iYears = 0;
	/**
	 * Incremented while the labels are built, so after onCreate it holds 2000, not 1950.
	 */
	int initYear = 1950;
	final String[] years = new String[50];
	String mConstellation = "";
	/**
	 * Fixed path to the app's database. getZoneId opens it, creating it if absent.
	 */
	private File cityDbFile = new File(
			"/data/data/waco.citylife.android/databases/mycity.db");

	/** 头像上传 */
	TakePictureUtil mPicFetch;
	UpHeadPicFetch up = new UpHeadPicFetch();
	/**
	 * Gate for the done button. It is set when a picture arrives, whatever the upload result.
	 */
	boolean isLoadImg = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_detail);
		initTitle("完善信息");
		
		mPicFetch = new TakePictureUtil(this, true, null, false);
		mContext = this;
		for (int i = 0; i < 50; i++)
			years[i] = String.valueOf(initYear++ + "年");
		constellation = getResources().getStringArray(R.array.constellation);
		// Must run before initViews. It also calls filterImage, which assigns mHead, and
		// onActivityResult needs mHead.
		getRegBean();
		initViews();
		ZoneId = getZoneId();
	}

	private void initViews() {
		mOtherInfo = (TextView) findViewById(R.id.other);
		RelativeLayout mOtherRLy = (RelativeLayout) findViewById(R.id.other_rly);
		mOtherRLy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows two columns, years and constellations. The year index comes back in the
				// static MMAlert.mPosition and the constellation index as whichButton. The
				// trailing 0, 0, 35 are passed as they are.
				MMAlert.showDoubleAlert(mContext, null, years, null,
						new MMAlert.OnAlertSelectId() {
							public void onClick(int whichButton) {
								mYears = years[MMAlert.mPosition];
								// Rebuilds the year from the index. For example, position 40 gives
								// 1990.
								iYears = MMAlert.mPosition + 1950;
								Time t = new Time();
								t.setToNow();
								int year = t.year;
								// Counts the birth year itself, so a birth year equal to the
								// current year gives an age of 1.
								myAge = year - iYears + 1;
								mConstellation = constellation[whichButton];
								iConstellation = whichButton;
								mOtherInfo.setText(String.valueOf(mYears) + "/"
										+ String.valueOf(mConstellation));
							}
						}, 0, 0, 35);
			}
		});

		mDoneReg = (Button) findViewById(R.id.done);
		mDoneReg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String nickname = ((EditText) findViewById(R.id.nickname))
						.getText().toString();
				if (StringUtil.isEmpty(nickname)) {
					Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_LONG).show();
				} else if (iYears == 0) {
					Toast.makeText(mContext, "请选择年龄", Toast.LENGTH_LONG).show();
				}
				else if(SystemConst.CheckSensitive(nickname)){
					Toast.makeText(mContext, "命名中包含敏感词语,请修改。", Toast.LENGTH_SHORT).show();
				}
				else {
					// Only ASCII spaces are removed. Other whitespace reaches the regex below and
					// fails it.
					String nicknameNoSpace = nickname.replaceAll(" ", "");
					try {
						// Length is measured in GB2312 bytes: Chinese characters count 2 and ASCII
						// characters count 1. So "ab" (2) is rejected, a two-character Chinese
						// name (4) passes, and eight Chinese characters (16) are rejected. If the
						// encoding is unavailable, the check is skipped.
						if (nicknameNoSpace.getBytes("GB2312").length < 4
								|| nicknameNoSpace.getBytes("GB2312").length > 14) {
							Toast.makeText(mContext, "命名长度为4~14字符,请修改。",
									Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Allows only ASCII letters, digits and CJK U+4E00 to U+9FA5, and needs at
					// least one non-digit. So "12345" is rejected and "ab12" is accepted.
					String regex = "([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])*([a-z]|[A-Z]|[\\u4e00-\\u9fa5])+([a-z]|[A-Z]|[0-9]|[\\u4e00-\\u9fa5])*";
					Pattern pat = Pattern.compile(regex);
					if (!pat.matcher(nicknameNoSpace).matches()) {
						Toast.makeText(mContext, "命名中含有非法字符,请修改。",
								Toast.LENGTH_SHORT).show();
					} else if (!isLoadImg) {
						Toast.makeText(mContext, "请上传头像。",
								Toast.LENGTH_SHORT).show();
					} else {
						// Depends on mRegBean having been parsed from the intent extra in
						// getRegBean. The password goes in two argument positions.
						fetcher.addParams(nicknameNoSpace, "",
								iYears, ZoneId, iConstellation, 1,
								mRegBean.Sex, mRegBean.Password,
								mRegBean.Password, null, 0, 0, 0);
						WaitingView.show(mContext);
						fetcher.request(mHandle);
					}
				}
			}
		});
	}

	// 获取IMEI号
	protected String getAndroidDeviceID() {
		// 获取手机自带的软件服务
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String myDeviceID = tm.getDeviceId();

		
		return myDeviceID;
	}

	private void filterImage() {
		/** 头像 */
		mHead = (ImageView) findViewById(R.id.head);
		// Placeholder image, shown until onActivityResult replaces it with the picture.
		mHead.setImageResource(R.drawable.head_launcher);
		mHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts picture capture. The bitmap comes back through onActivityResult.
				mPicFetch.take();
			}
		});
	}

	protected int getZoneId() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(cityDbFile,
				null);
		// Matches any city whose name contains MySearchListener.cityName as a substring.
		Cursor cursor = db.query("mycity", null, "name LIKE ?",
				new String[] { "%" + MySearchListener.cityName + "%" }, null, null, null);
		int citynum = 0;
		// If several rows match, the last row's city_num wins. With no match the result stays 0.
		while (cursor.moveToNext()) {

			// city_num is read as text, parsed as a long and narrowed to int.
			citynum = (int) Long.parseLong(cursor.getString(cursor
					.getColumnIndexOrThrow("city_num")));
		}
		cursor.close();
		db.close();
		return citynum;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Request and result codes are not checked. A missing intent or extras throws, and the
			// catch leaves isLoadImg unchanged.
			Bitmap b = (Bitmap) data.getExtras().get("data");
			mHead.setImageBitmap(b);
			isLoadImg = true;
			up.addParams(b);
			Toast.makeText(mContext, "头像上传中", Toast.LENGTH_SHORT).show();
			WaitingView.show(mContext);
			up.request(new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// Zero only hides the waiting view. Otherwise the handler shows the fetch's
					// error description, or "上传成功" when that is null.
					if (msg.what == 0) {
						WaitingView.hide();
					} else {
						WaitingView.hide();
						if (up.getErrorDes() == null) {
							Toast.makeText(mContext, "上传成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(mContext, up.getErrorDes(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取注册基本信息
	 */
	private void getRegBean() {
		// The serialized RegBean that EmailRegFragment put under RegBean.Tag.
		String data = getIntent().getStringExtra(RegBean.Tag);
		if (data != null) {
			mRegBean = RegBean.get(data);
		}
		// Runs whether or not the extra was present, so the avatar always gets wired.
		filterImage();
	}

	/**
	 * Stays null when the intent carries no RegBean extra.
	 */
	private RegBean mRegBean;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog's OK does nothing, so the activity stays open until registration
			// completes.
			new AlertDialog.Builder(this)
					.setTitle("信息完善")
					.setMessage("请完成注册")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOptionsMenu();
		}
		// Returning true consumes every key, including keys that neither branch handles.
		return true;
	}
}
