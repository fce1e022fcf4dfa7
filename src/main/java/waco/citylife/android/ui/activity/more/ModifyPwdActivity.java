/*
 * Lets a logged-in user change the password from three fields: current, new and confirmation. A
 * save click checks that none is empty and that the new two match, then sends the whole session
 * profile with both passwords through one EditInfoFetch, which reports back to a Handler by
 * message code. On success the new password is written to shared preferences and the screen
 * closes.
 */
package waco.citylife.android.ui.activity.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.EditInfoFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class ModifyPwdActivity extends BaseActivity {

	Button saveBtn;
	EditInfoFetch fetcher;
	/**
	 * Current calendar year minus the session bean's Age, recomputed on each save click and sent
	 * in the age slot; for a clock year of Y and Age 30 it is Y minus 30.
	 */
	int iYears;
	/**
	 * Set just before the request so the Handler, which runs after the reply, saves exactly the
	 * password that was submitted.
	 */
	String newPwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd_page);
		
		initTitle("修改密码");
		
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}
	
	private void initView() {
		fetcher = new EditInfoFetch();
		
		saveBtn = (Button) findViewById(R.id.ok);
		
		saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				UserSessionManager.isLogin();
				final UserBean bean = UserSessionManager.UserInfo;
				
				Time t = new Time();
				t.setToNow(); // 取得系统时间。
				int year = t.year;

				iYears = year - bean.Age;
				LogUtil.v(TAG, "year: " + year + " bean.AGE" + bean.Age+ "  iYears: " + iYears);
				
				//    使用StringUtil.isEmpty(字符串) 判断字符串是否为空
				EditText temp = (EditText) findViewById(R.id.pwd);
				final String pwd = temp.getText().toString();
				EditText temp1 = (EditText) findViewById(R.id.new_pwd);
				final String pwdnew = temp1.getText().toString();
				EditText temp2 = (EditText) findViewById(R.id.confirm_pwd);
				final String cofirmpwd = temp2.getText().toString();
				// Empty fields are rejected before the match check, so one blank field gives the
				// empty message even when the others differ; the current password is never
				// compared on the device, only sent.
				if (StringUtil.isEmpty(pwd) || StringUtil.isEmpty(pwdnew) || StringUtil.isEmpty(cofirmpwd) ) {
					Toast.makeText(mContext, "不能输入空字符串", Toast.LENGTH_LONG).show();
				} else if (!pwdnew.equals(cofirmpwd)){
					Toast.makeText(mContext, "两次输入的密码不相符", Toast.LENGTH_LONG).show();
				} else {
					newPwd = pwdnew;
//					保存时把所有参数都传过去，只修改了密码
					fetcher.addParams(bean.Nickname, bean.Signature, iYears, bean.ZoneID, bean.Constellation, bean.Mood, bean.Sex
							, pwd, pwdnew, UserBean.HobbiesListToStr(bean.hobbies), bean.Profession, bean.Salary, bean.Marital);
					
					// The waiting view is hidden first thing in the handler, whatever the reply
					// code.
					WaitingView.show(mContext);
					fetcher.request(new Handler(){
						@Override
						public void handleMessage(Message msg) {
							
							WaitingView.hide();
							// Code 0 is success, -1 shows the error text with a retry hint
							// appended, and any other code shows the error text alone.
							if(msg.what == 0) {
								Toast.makeText(mContext, "修改密码成功", Toast.LENGTH_LONG).show();
								SharePrefs.set(mContext, "password", newPwd);
								finish();
							} else if (msg.what == -1){
								Toast.makeText(mContext, fetcher.getErrorDes()+",请重试。", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, fetcher.getErrorDes(), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}});
	}

}
