/*
 * Registers a new account by email. onCreateView inflates the form, keeps the view in a field and
 * wires the register button and the two gender buttons. register() validates the form and sends
 * the data through RegisterFetch. On success it saves the credentials in shared prefs, marks the
 * detail step as pending and opens FillDetailInfoActivity, passing a serialized RegBean.
 * register() reads its inputs from the view saved in onCreateView, so it only works after that
 * method has run.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * @description 邮箱注册Fragment。
 */
public class EmailRegFragment extends Fragment{
	
	/**
	 * 注册基础信息
	 */
	RegBean mRegisterInfo = new RegBean();
	
	/**
	 * 注册请求数据
	 */
	RegisterFetch fetch = new RegisterFetch();
	/**
	 * The host activity, set in onCreateView and used for toasts and prefs, so it is null until
	 * the view has been created.
	 */
	Context mContext;
	
	/**
	 * 性别
	 */
	RadioGroup mSexRadioGroup;
	
	View  view;
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle bundle) {
		view = inflator.inflate(R.layout.register, parent, false);
		mContext = getActivity();
		/**
		 * 注册按钮
		 */
		Button regBtn = (Button)view.findViewById(R.id.reg);
		regBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});

		/**
		 * 性别
		 */
		mSexRadioGroup = (RadioGroup)view.findViewById(R.id.sex);
		
		// Both gender buttons toast on any change of checked state. Moving the choice from one
		// button to the other fires both listeners, so the hint shows twice.
		RadioButton radioBoy = (RadioButton)view.findViewById(R.id.sex_boy);
		radioBoy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Toast.makeText(mContext, "温馨提示:注册后性别将无法修改", Toast.LENGTH_LONG).show();
			}
		});
		
		RadioButton radioGirl = (RadioButton)view.findViewById(R.id.sex_girl);
		radioGirl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Toast.makeText(mContext, "温馨提示:注册后性别将无法修改", Toast.LENGTH_LONG).show();
			}
		});
		return view;
	}
	
	/**
	 * 注册请求
	 */
	protected void register() {
		String account = ((EditText)(view.findViewById(R.id.reg_account))).getText().toString().trim();
		String pwd = ((EditText)(view.findViewById(R.id.reg_pwd))).getText().toString().trim();
		String pwd2 = ((EditText)(view.findViewById(R.id.reg_comfire_pwd))).getText().toString().trim();
		
		// Checks run in order and the first failure shows its toast and stops. For example, "a@b"
		// with password "12345" passes the email check and fails the length check.
		if(StringUtil.isEmpty(account)) {
			Toast.makeText(mContext, "注册账号不能为空", Toast.LENGTH_LONG).show();
		} else if(!StringUtil.isEmpty(account) && !account.contains("@")) {
			Toast.makeText(mContext, "请使用正确的邮箱地址！", Toast.LENGTH_LONG).show();
		} else if(StringUtil.isEmpty(pwd)) {
			Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
		} else if(pwd.length() < 6) {
			Toast.makeText(mContext, "密码不能小于6位", Toast.LENGTH_LONG).show();
		} else if(!pwd.equals(pwd2)) {
			Toast.makeText(mContext, "密码与确认密码不一致", Toast.LENGTH_LONG).show();
		} else {
			// getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to
			// the "choose gender" toast.
			int id = mSexRadioGroup.getCheckedRadioButtonId();
			if(id == R.id.sex_boy || id == R.id.sex_girl) {
				if(id == R.id.sex_girl) {
					// Sex is coded 2 for girl and 1 for boy, and this value goes into both the
					// request and the RegBean.
					mRegisterInfo.Sex = 2;
				} else {
					mRegisterInfo.Sex = 1;
				}
				mRegisterInfo.Account = account;
				mRegisterInfo.Password = pwd;
				fetch.setParams(account, pwd, "", mRegisterInfo.Sex, SystemConst.getAndroidDeviceID(mContext), 0, null, null);
				WaitingView.show(mContext);
				// The Handler is created on the UI thread, so the callback can touch views and
				// start activities.
				fetch.request(new Handler() {
					public void handleMessage(Message msg) {
						WaitingView.hide();
						// A what of 0 means success. Every other value is reported as "account
						// already registered".
						if(msg.what==0) {
							SharePrefs.set(mContext, "account", mRegisterInfo.Account);
							SharePrefs.set(mContext, "password", mRegisterInfo.Password);
							SharePrefs.set(mContext, "key_remember_pwd", true);
							// The flag marks the detail step as pending. FillDetailInfoActivity
							// sets it back to true once its re-login succeeds.
							FillDetailInfoActivity.IS_FILL_DETAILINFO = false;
	 						// Stores the UID held by UserSessionManager at this point, using the
	 						// application context rather than the fragment's.
	 						SharePrefs.set(SystemConst.appContext, "key_user_uid",	UserSessionManager.getUserInfo().UID);
							UserSessionManager.setWeiboBindStatus(false, null);
							Intent intent = new Intent(mContext, FillDetailInfoActivity.class);
							// FillDetailInfoActivity.getRegBean parses this string with
							// RegBean.get to recover sex and password.
							intent.putExtra(RegBean.Tag, mRegisterInfo.toString());
							startActivity(intent);
							// Finishing the host activity keeps the back key from returning to the
							// registration form.
							getActivity().finish();
						} else {
							Toast.makeText(mContext, "账号已被注册", Toast.LENGTH_SHORT).show();
						}
					}
				});
			
			} else {
				Toast.makeText(mContext, "请选择你的性别", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
}
