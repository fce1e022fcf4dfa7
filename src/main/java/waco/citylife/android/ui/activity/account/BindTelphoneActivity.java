/*
 * Screen for binding a phone number to the logged-in account, or unbinding it when the launching
 * Intent passes an existing "mTel". The user first asks for an SMS code through GetBindTelCode,
 * which starts a 60-tick cooldown. A java.util.Timer counts `second` down off the UI thread and
 * posts messages to mHandler, which updates the code button on the main thread. BindTel then sends
 * the number and the 6-digit code through BindTelFetch with mAction as the action type. On success
 * it writes the new number into UserSessionManager.UserInfo and the stored user record, then
 * finishes with result code 1.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class BindTelphoneActivity extends BaseActivity
{
	Button nextBtn, extraCodeBtn, extraCodeClearBtn;
	EditText phoneNumEV, extraCodeEV;
	TextView mTelNum;// 用于显示手机号的textview
	String mTel = "";
	/**
	 * 0 means bind and 1 means unbind; the value is chosen in onCreate and is sent to the server
	 * as the action type of both requests.
	 */
	int mAction = 0;
	/**
	 * Set only by the code field's text watcher, so the submit button does nothing while that
	 * field is blank.
	 */
	boolean isCanNext = false;
	final int ACTION_SET_EXTRA_CODE_BTN_TEXT = 10001;
	final int ACTION_RESET_EXTRA_CODE_BTN = 10002;
	Timer timer;
	/**
	 * Runs on the main thread so the timer thread never touches views directly; the reset message
	 * also cancels the timer and ends the cooldown.
	 */
	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == ACTION_SET_EXTRA_CODE_BTN_TEXT)
			{
				extraCodeBtn.setText("获取验证码(" + second + ")");
			}
			if (msg.what == ACTION_RESET_EXTRA_CODE_BTN)
			{
				timer.cancel();
				isInColdTime = false;
				extraCodeBtn.setText("获取短信验证码");
				extraCodeBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
			}
		}
	};

	/**
	 * While true, taps on the code button are ignored; startTimerTask sets it and the reset
	 * message clears it.
	 */
	boolean isInColdTime = false;// 应否处于冷却时间，获取了验证码后，只有大于60s后才能点击
	int second = 0;// 用于记录距离获取验证码的秒数
	String TelNum = "", valiCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_page);

		// The extra being empty or absent selects bind mode; any value selects unbind mode.
		mTel = getIntent().getStringExtra("mTel");
		nextBtn = (Button) findViewById(R.id.next_btn);
		extraCodeBtn = (Button) findViewById(R.id.extras_code_btn);
		phoneNumEV = (EditText) findViewById(R.id.phone_editText);
		extraCodeEV = (EditText) findViewById(R.id.extra_code_ev);
		extraCodeClearBtn = (Button) findViewById(R.id.extra_code_clear_button);
		mTelNum = (TextView) findViewById(R.id.phone_num_text);
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		if (StringUtil.isEmpty(mTel))
		{
			initTitle("绑定手机");
			nextBtn.setText("绑定");
			mTelNum.setVisibility(View.INVISIBLE);
			phoneNumEV.setVisibility(View.VISIBLE);
		}
		else
		{
			mAction = 1;
			initTitle("解除绑定");
			nextBtn.setText("解绑");

			// For example "13812345678" becomes "138" + "****" + "5678". Numbers of 7 characters
			// or fewer are shown unmasked.
			String hideTel = mTel;// "138****1234"
			if (mTel.length() > 7)
			{
				/* 格式成 "138****1234" */
				hideTel = hideTel.substring(0, 3) + "****" + hideTel.substring(7, hideTel.length());
			}
			LogUtil.v(TAG, "hideTel: " + hideTel);
			mTelNum.setText(hideTel);
			// The hidden EditText still holds the full number because both requests read the
			// number from phoneNumEV, not from mTelNum.
			phoneNumEV.setText(mTel);// 用于实际上传给服务器
			mTelNum.setVisibility(View.VISIBLE);
			phoneNumEV.setVisibility(View.INVISIBLE);
		}

		initViews();

	}

	private void initViews()
	{
		initEditViews(extraCodeClearBtn, extraCodeEV);
		extraCodeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!isInColdTime)
					GetBindTelCode(mAction);
			}
		});
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isCanNext)
				{
					BindTel(mAction);
				}
			}
		});
	}

	/**
	 * Restores a cooldown across screens from the stored request stamp. For example, a stamp of
	 * 100 and a current time of 130 give an interval of 30, so second becomes 30 and the countdown
	 * resumes. A zero or negative interval, or one of 60 or more, leaves the button enabled.
	 */
	private void checkLatestTime()
	{
		long latestTime = SharePrefs.get(mContext, "key_latest_time_extra_code", 0l);
		long currentTime = TimeUtil.getCurrentTime();

		long intervalTime = currentTime - latestTime;
		LogUtil.v(TAG, "intervalTime: " + intervalTime);
		if (intervalTime > 0 && intervalTime < 60)
		{
			second = 60 - (int) intervalTime;
			if (second > 0)
			{
				extraCodeBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
				startTimerTask();
			}
		}
		else
		{
			extraCodeBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
			isInColdTime = false;
		}
	}

	/**
	 * <p>
	 * Title: startTimerTask
	 * </p>
	 * <p>
	 * Description: 开启定时器 用于定时60秒后可重新获取验证码
	 * </p>
	 */
	private void startTimerTask()
	{
		// Set before scheduling so a second tap can't start a second timer while this one runs.
		isInColdTime = true;// 处于冷却期，需要60秒后重新获取
		TimerTask timerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				LogUtil.v(TAG, "开启记时线程:" + second);
				// With second at 60, the first tick runs at once and shows 60. Each tick then
				// lowers it by one, so the reset message is posted on the tick that sees 0, about
				// 60 seconds after the start.
				if (second > 0)
				{
					Message msg2Handler = new Message();
					msg2Handler.what = ACTION_SET_EXTRA_CODE_BTN_TEXT;
					mHandler.sendMessage(msg2Handler);
				}
				if (second == 0)
				{
					Message msg2Handler = new Message();
					msg2Handler.what = ACTION_RESET_EXTRA_CODE_BTN;
					mHandler.sendMessage(msg2Handler);
				}
				second--;
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	private void initEditViews(final Button cleanBtn, final EditText editV)
	{
		cleanBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				editV.setText("");
				cleanBtn.setVisibility(View.INVISIBLE);
				nextBtn.setBackgroundResource(R.drawable.x_gray_btn_bg);
			}
		});
		editV.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Reads the field itself rather than the callback argument and trims it, so input
				// that is only spaces counts as empty.
				String eString = editV.getText().toString().trim();
				if (!StringUtil.isEmpty(eString))
				{
					cleanBtn.setVisibility(View.VISIBLE);
					isCanNext = true;
					nextBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
				}
				else
				{
					cleanBtn.setVisibility(View.INVISIBLE);
					isCanNext = false;
					nextBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	/**
	 * <p>
	 * Title: GetBindTelCode
	 * </p>
	 * <p>
	 * Description: 向服务器获取短信验证码
	 * </p>
	 */
	private void GetBindTelCode(int action)
	{
		// In bind mode the number is taken from the visible field; in unbind mode mTel already
		// holds the bound number from onCreate.
		if (action == 0)
		{
			mTel = phoneNumEV.getText().toString().trim();
		}
		// Only the length is checked: any 11-character entry passes, and anything else shows the
		// "incorrect number" toast without starting a cooldown.
		if (mTel.length() == 11)
		{
			String TelNum = phoneNumEV.getText().toString().trim();
			// The timestamp is saved and the countdown started before the request is sent, so the
			// cooldown applies even if the request fails.
			second = 60;
			SharePrefs.set(mContext, "key_latest_time_extra_code", TimeUtil.getCurrentTime());
			startTimerTask();
			extraCodeBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
			final GetBindTelCodeFetch getCodeFetch = new GetBindTelCodeFetch();
			getCodeFetch.setParams(TelNum, action);
			getCodeFetch.request(new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == 0)
					{
						// 调用接口成功
					}
					else
					{
						Toast.makeText(mContext, getCodeFetch.getErrorDes(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else
		{
			Toast.makeText(mContext, "手机号码不正确。", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * <p>
	 * Title: BindTel
	 * </p>
	 * <p>
	 * Description: 绑定或解绑手机号
	 * </p>
	 */
	private void BindTel(int action)
	{
		// The waiting view is shown before validation, so the branch that skips the request must
		// hide it again.
		WaitingView.show(mContext);
		TelNum = phoneNumEV.getText().toString().trim();
		valiCode = extraCodeEV.getText().toString().trim();
		// Requires an 11-character number and a 6-character code; otherwise the request is not
		// sent and no message is shown.
		if (TelNum.length() == 11 && valiCode.length() == 6)
		{
			final BindTelFetch bindFetch = new BindTelFetch();
			bindFetch.setParams(TelNum, valiCode, action);
			bindFetch.request(new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					WaitingView.hide();
					if (msg.what == 0)
					{
						// 调用接口成功

						String showText = "解绑成功";
						// The success text and the stored number both follow mAction: after an
						// unbind the stored number is set to "" instead of the number that was
						// sent.
						if (mAction == 0)
						{
							showText = "绑定手机成功";
						}
						Toast.makeText(mContext, showText, Toast.LENGTH_LONG).show();
						if (mAction == 1)
						{
							TelNum = "";
						}
						UserSessionManager.UserInfo.Tel = TelNum;
						// Only a logged-in session saves the updated user record and finishes with
						// result code 1; otherwise the screen stays open after the toast.
						if (UserSessionManager.isLogin())
						{
							UserBean bean = UserSessionManager.UserInfo;
							bean.Tel = TelNum;
							SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", bean.toString());
							Intent intent = new Intent();
							setResult(1, intent);
							finish();
						}
					}
					else
					{
						Toast.makeText(mContext, bindFetch.getErrorDes(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		else
		{
			WaitingView.hide();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		LogUtil.v(TAG, "onPause()");
	}
}
