/*
 * Second step of phone registration: it takes the phone number and SMS code handed over in the
 * Intent, collects a password and a sex, and sends the registration request. onCreate wires the
 * back and register buttons and the sex radios. register() validates the input, fills
 * mRegisterInfo and calls RegisterFetch with a Handler callback. On success it saves the login
 * data to SharePrefs and moves on to FillDetailInfoActivity.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.bean.RegBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.RegisterFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * 手机注册界面
 */
public class PhoneRegisterActivity extends BaseActivity {
	// 注册的时候输入的信息
	RegBean mRegisterInfo = new RegBean();
	RadioGroup mSexRadioGroup;
	RegisterFetch fetch = new RegisterFetch();
	/**
	 * Filled from the "TelNum" extra in onCreate; it becomes null if the starting Intent lacks
	 * that extra, since getStringExtra returns null then.
	 */
	String telNum = "";
	String valiCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_account_page);
		initTitle(getString(R.string.account_reg));
		// These are the extras PhoneRegisterFragment puts after the code check passes; both are
		// forwarded unchanged in the registration request.
		telNum = getIntent().getStringExtra("TelNum");
		valiCode = getIntent().getStringExtra("valiCode");
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Button regBtn = (Button) findViewById(R.id.reg);
		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				register();
			}
		});

		mSexRadioGroup = (RadioGroup) findViewById(R.id.sex);
		RadioButton radioBoy = (RadioButton) findViewById(R.id.sex_boy);
		// Both sex buttons warn that sex cannot be changed after registration; the listener fires
		// on every change of check state, including when this button is unchecked because the
		// other one was picked.
		radioBoy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Toast.makeText(mContext, "温馨提示:注册后性别将无法修改",
						Toast.LENGTH_LONG).show();
			}
		});
		RadioButton radioGirl = (RadioButton) findViewById(R.id.sex_girl);
		radioGirl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Toast.makeText(mContext, "温馨提示:注册后性别将无法修改",
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure with a toast: empty, shorter than 6
	 * characters, different from the confirmation, no sex picked. For example, "abc12" trims to
	 * length 5 and stops at the second check.
	 */
	protected void register() {
		// *********** 得到用户输入的信息 ************
		String pwd = ((EditText) findViewById(R.id.reg_pwd)).getText().toString()
				.trim();
		String pwd2 = ((EditText) findViewById(R.id.reg_comfire_pwd)).getText()
				.toString().trim();

		// *********** 校验输入 ************
		if (StringUtil.isEmpty(pwd)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (pwd.length() < 6) {
			Toast.makeText(mContext, "密码不能小于6位", Toast.LENGTH_LONG).show();
			return;
		}
		if (!pwd.equals(pwd2)) {
			Toast.makeText(mContext, "密码与确认密码不一致", Toast.LENGTH_LONG)
					.show();
			return;
		}
		// 性别
		int id = mSexRadioGroup.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, which fails both
		// comparisons.
		if (id != R.id.sex_boy && id != R.id.sex_girl) {
			Toast.makeText(mContext, "请选择你的性别", Toast.LENGTH_LONG).show();
			return;
		}
		// Sex code is 2 for the girl button and 1 for the boy button; the value is also sent in
		// the request.
		if (id == R.id.sex_girl) {
			mRegisterInfo.Sex = 2;
		} else {
			mRegisterInfo.Sex = 1;
		}
		mRegisterInfo.Account = "";
		mRegisterInfo.Password = pwd;

		// The request carries the phone number and code from the Intent together with the typed
		// password; the 1 marks phone registration, as the inline note says.
		fetch.setParams(null, pwd, "",mRegisterInfo.Sex,SystemConst.getAndroidDeviceID(mContext),1,telNum,valiCode);//1手机注册
		// The waiting view is shown before the request and hidden first thing in the callback,
		// whatever the outcome.
		WaitingView.show(mContext);
		fetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WaitingView.hide();
				// what 0 means success; any other value is reported as an already registered
				// account.
				if (msg.what == 0) {
					// 成功，将信息保存到本地
					SharePrefs.set(mContext,"account",telNum);
					SharePrefs.set(mContext, "password",
							mRegisterInfo.Password);
					SharePrefs.set(mContext, "key_remember_pwd", true);//注册成功就记住登录密码
					
					FillDetailInfoActivity.IS_FILL_DETAILINFO = false;
					// The UID is read from UserSessionManager's current user info at the moment
					// this message is handled.
					SharePrefs.set(SystemConst.appContext, "key_user_uid", UserSessionManager.getUserInfo().UID);
					//注册成功
					UserSessionManager.setWeiboBindStatus(false, null); //注册成功的时候将微博绑定状态设为未绑定
					 
					Intent intent = new Intent(mContext,
							FillDetailInfoActivity.class);
					// Registration data passes to the next screen as the RegBean's toString()
					// under RegBean.Tag; this activity then finishes, so Back does not return to
					// the password form.
					intent.putExtra(RegBean.Tag, mRegisterInfo.toString());
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(mContext, "账号已被注册", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
