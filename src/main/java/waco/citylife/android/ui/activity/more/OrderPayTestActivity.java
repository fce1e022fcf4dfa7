/*
 * Confirms payment of a points-mall order with an SMS code. The product and order come from intent
 * extras, and the screen shows the order ID, product name, points and the user's phone. The code
 * button opens in a 60-second cooldown. A Timer counts the shared `second` field down once per
 * second and posts to mHandler, which updates the button label and re-enables the button at zero.
 * The next button sends the session ID, the typed code and the order ID. On success the screen
 * closes and opens the product detail page.
 */
package waco.citylife.android.ui.activity.more;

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
import waco.citylife.android.bean.OrderBean;
import waco.citylife.android.bean.PointsMallProductBean;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.OrderFetch;
import waco.citylife.android.fetch.OrderPayFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.BindTelFetch;
import waco.citylife.android.ui.activity.account.GetOrderSMSCodeFetch;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class OrderPayTestActivity extends BaseActivity {

	String mTel = "";
	int mAction = 0;// 绑定或解绑， 0绑定，1解绑
	OrderFetch fetch = new OrderFetch();
	Button nextBtn, extraCodeBtn;
	EditText getnumber;
	private TextView gitname;
	private TextView gitpoints;
	private TextView phone;
	private TextView order_number;
	private PointsMallProductBean mbean;
	private boolean isgetmyself;
	private OrderBean mOrderBean;
	private String sessionid;
	final int ACTION_SET_EXTRA_CODE_BTN_TEXT = 10001;
	final int ACTION_RESET_EXTRA_CODE_BTN = 10002;// 重置获取验证码按钮的文本和背景

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay_test);
		// String concatenation converts Tel to text; a null Tel becomes the four characters
		// "null".
		mTel = UserSessionManager.UserInfo.Tel + "";
		sessionid = UserSessionManager.getSessionID();
		nextBtn = (Button) findViewById(R.id.next_btn);
		extraCodeBtn = (Button) findViewById(R.id.extras_code_btn);
		getnumber = (EditText) findViewById(R.id.getnumber_editText);
		order_number = (TextView) findViewById(R.id.order_test_1);
		gitname = (TextView) findViewById(R.id.order_test_2);
		gitpoints = (TextView) findViewById(R.id.order_test_3);
		phone = (TextView) findViewById(R.id.order_test_4);
		// The screen starts already in cooldown. startTimerTask sets isInColdTime, so taps on the
		// code button are ignored until the count reaches zero.
		second = 60;
		extraCodeBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
		startTimerTask();
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initTitle("订单支付");
		intidata();
		initViews();
	}

	private void intidata() {
		mbean = (PointsMallProductBean) getIntent().getSerializableExtra(
				"PointsMallProductBean");
		mOrderBean = (OrderBean) getIntent()
				.getSerializableExtra("OrderBean");
		// Defaults to true when the extra is absent.
		isgetmyself = getIntent().getBooleanExtra("isgetmyself", true);

	}

	private void initViews() {
		gitname.setText(mbean.Name);
		gitpoints.setText(mbean.NeedPoints + "");
		phone.setText(mTel);
		order_number.setText(mOrderBean.OrderID);

		extraCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during the cooldown do nothing. Once it ends, a tap requests a code and
				// restarts the 60-second count.
				if (!isInColdTime) {
					GetBindTelCode();
				}
			}
		});

		getnumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String eString = getnumber.getText().toString().trim();
				// Only the background changes. nextBtn stays clickable, so pay can run with an
				// empty field.
				if (!StringUtil.isEmpty(eString)) {
					nextBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
				} else {
					nextBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		final OrderPayFetch orderpayfetch = new OrderPayFetch();
		// The trimmed field text is sent as the SMS code, together with the order ID from the
		// intent's OrderBean.
		orderpayfetch.setParamters(sessionid, getnumber.getText().toString()
				.trim(), mOrderBean.OrderID);
		orderpayfetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					Toast.makeText(OrderPayTestActivity.this, "支付成功",
							500).show();
					// After a successful payment, the activity finishes and opens the product
					// detail screen, passing the same product bean under "productdetail".
					finish();
					Intent intent = new Intent(OrderPayTestActivity.this,
							PointsMallProductDetailActivity.class);
					intent.putExtra("productdetail", mbean);
					startActivity(intent);
				} else {
					Toast.makeText(OrderPayTestActivity.this,
							orderpayfetch.getErrorDes(), 500)
							.show();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.v(TAG, "onPause()");
	}

	/**
	 * Compares the current time with the stored time of the last code request, which defaults to
	 * 0. If the gap is strictly between 0 and 60, the countdown resumes with the remainder: for
	 * example, 45 elapsed sets second = 15. Otherwise the button turns green and the cooldown flag
	 * clears.
	 */
	private void checkLatestTime() {
		long latestTime = SharePrefs.get(mContext,
				"key_latest_time_extra_code", (long) 0);
		long currentTime = TimeUtil.getCurrentTime();
		long intervalTime = currentTime - latestTime;
		LogUtil.v(TAG, "intervalTime: " + intervalTime);
		if (intervalTime > 0 && intervalTime < 60) {
			second = 60 - (int) intervalTime;
			if (second > 0) {
				extraCodeBtn
						.setBackgroundResource(R.drawable.btn_allgray_normal);
				startTimerTask();
			}
		} else {
			extraCodeBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
			isInColdTime = false;
		}
	}

	// / 定时器和计时处理部分///////////////////////start
	Timer timer;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ACTION_SET_EXTRA_CODE_BTN_TEXT) {
				extraCodeBtn.setText("获取验证码(" + second + ")");
			}
			if (msg.what == ACTION_RESET_EXTRA_CODE_BTN) {// 重置获取验证按钮文本和背景
				// Stops the ticks of the Timer held in the timer field. That field only refers to
				// the Timer created most recently.
				timer.cancel();// 停止计时
				isInColdTime = false;
				extraCodeBtn.setText("获取短信验证码");
				extraCodeBtn.setBackgroundResource(R.drawable.x_green_btn_bg);// 重置获取验证码按钮背景
			}
		};
	};
	boolean isInColdTime = false;
	int second = 0;

	/**
	 * Delay 0 and period 1000 ms, so the first tick runs at once. Starting from 60, ticks post
	 * label updates for 60 down to 1, then the reset at 0, after which mHandler cancels the timer.
	 */
	private void startTimerTask() {
		isInColdTime = true;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				LogUtil.v(TAG, "开启记时线程:" + second);
				if (second > 0) {
					Message msg2Handler = new Message();
					msg2Handler.what = ACTION_SET_EXTRA_CODE_BTN_TEXT;
					mHandler.sendMessage(msg2Handler);
				}
				if (second == 0) {
					Message msg2Handler = new Message();
					msg2Handler.what = ACTION_RESET_EXTRA_CODE_BTN;
					mHandler.sendMessage(msg2Handler);
				}
				// The decrement happens on the timer thread after the message is posted. By the
				// time the handler reads second for the label, it may already hold the next value.
				second--;
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);// 启动计时
	}

	// / 定时器和计时处理部分///////////////////////end

	private void GetBindTelCode() {// 获取绑定验证码
		// The cooldown restarts before the request is sent, so the button stays locked for 60
		// seconds even if the request fails.
		second = 60;
		extraCodeBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
		startTimerTask();
		final GetOrderSMSCodeFetch getCodeFetch = new GetOrderSMSCodeFetch();
		getCodeFetch.setParams(mOrderBean.OrderID);
		getCodeFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Success needs no UI change. Failure shows the fetch's error description.
				if (msg.what == 0) {
				} else {
					Toast.makeText(OrderPayTestActivity.this,
							getCodeFetch.getErrorDes(), 1).show();
				}
			};
		});
	}

	String TelNum = "";
	String valiCode = "";

	/**
	 * Reads the number and the code from the same field and returns unless they are 11 and 6
	 * characters long. The success message depends on mAction: 0 means bind and 1 means unbind. An
	 * unbind clears the stored number.
	 */
	private void BindTel(final int action) {// 1,解绑，0,绑定
		WaitingView.show(mContext);
		TelNum = getnumber.getText().toString().trim();
		valiCode = getnumber.getText().toString().trim();
		if (TelNum.length() != 11 || valiCode.length() != 6) {
			return;
		}
		final BindTelFetch bindFetch = new BindTelFetch();
		bindFetch.setParams(TelNum, valiCode, action);
		bindFetch.request(new Handler() {
			public void handleMessage(android.os.Message msg) {
				WaitingView.hide();
				if (msg.what == 0) {// 绑定成功
					String showText = "解绑成功";
					if (mAction == 0) {
						showText = "绑定手机成功";
					}
					Toast.makeText(mContext, showText, 1).show();
					if (mAction == 1) {
						TelNum = "";
					}
					UserSessionManager.UserInfo.Tel = TelNum;
					// The new number is persisted under "key_user_detailinfo", and the screen
					// finishes with result code 1, only when a user is logged in. Otherwise the
					// screen stays open.
					if (UserSessionManager.isLogin()) {
						UserBean bean = UserSessionManager.UserInfo;
						bean.Tel = TelNum;
						SharePrefs.set(SystemConst.appContext,
								"key_user_detailinfo", bean.toString());
						Intent intent = new Intent();
						setResult(1, intent);
						finish();
					}
				} else {
					Toast.makeText(mContext, bindFetch.getErrorDes(), 1).show();
				}
			};
		});
	}

}
