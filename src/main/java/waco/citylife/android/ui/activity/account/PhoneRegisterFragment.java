/*
 * First step of phone registration, shown as a fragment: the user enters an 11-character phone
 * number, requests an SMS code, then submits the 6-character code for checking. Timer ticks and
 * request callbacks post message codes to mHandler, which alone updates the button, shows errors
 * or launches PhoneRegisterActivity with the number and code. A 60-step cool-down, tracked in
 * second and isInColdTime, blocks repeated code requests. Its start time is kept in SharePrefs so
 * that checkLatestTime can resume it in onResume.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class PhoneRegisterFragment extends Fragment {
	protected static final String TAG = "PhoneRegisterFragment";
	Context mContext;
	Button nextBtn, extraCodeBtn;
	EditText phoneNumEV, extraCodeEV; 
	Button extraCodeClearBtn;
	/**
	 * True while the countdown runs; startTimerTask sets it, and the reset message or
	 * checkLatestTime clears it. The get-code button does nothing while it is set.
	 */
	boolean isInColdTime = false;
	/**
	 * Set by the code field's TextWatcher; the next button is ignored while the code field is
	 * blank.
	 */
	boolean isCanNext = false;
	String TelNum = "";//要注册的电话号码
	String valiCode = "";//验证码
	/**
	 * Holds ErrorDesc from the last response; mHandler reads it later when ACTION_SHOW_ERROR_INFO
	 * arrives.
	 */
	String errorInfo = "";
	
	/**
	 * Message codes passed from the timer and fetch callbacks to mHandler.
	 */
	final int ACTION_SET_EXTRA_CODE_BTN_TEXT = 10001;
	final int ACTION_RESET_EXTRA_CODE_BTN = 10002;
	final int ACTION_RESET_EXTRA_CODE_BTN_BG = 10003;
	final int ACTION_CHECK_EXTRACODE_SUCCESS = 10004;
	final int ACTION_SHOW_ERROR_INFO = 1005;
	
	Timer timer;
	/**
	 * Bound to the Looper of the thread that creates the fragment, so view changes requested from
	 * the timer thread or from fetch callbacks are made here.
	 */
	Handler mHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					if (msg.what == ACTION_SET_EXTRA_CODE_BTN_TEXT) {
						extraCodeBtn.setText("获取验证码(" + second + ")");
					}
					if (msg.what == ACTION_RESET_EXTRA_CODE_BTN) {
						// Runs once the countdown reaches zero: stops the timer, ends the
						// cool-down and restores the green get-code button.
						timer.cancel();
						isInColdTime = false;
						extraCodeBtn.setText("获取短信验证码");
						extraCodeBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
					}
					if (msg.what ==ACTION_RESET_EXTRA_CODE_BTN_BG) {
						extraCodeBtn.setBackgroundResource(R.drawable.btn_allgray_normal);//灰色
					}
					if (msg.what ==ACTION_CHECK_EXTRACODE_SUCCESS) {
						Intent intent = new Intent(mContext, PhoneRegisterActivity.class);
						intent.putExtra("TelNum", TelNum);
						intent.putExtra("valiCode", valiCode);
						mContext.startActivity(intent);
						// The host activity closes once the second step has started.
						getActivity().finish();
					}
					if(msg.what == ACTION_SHOW_ERROR_INFO){
						Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
					}
				};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.phone_register_page, container, false);
		mContext = getActivity();
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		nextBtn = (Button) view.findViewById(R.id.next_btn);
		extraCodeBtn = (Button) view.findViewById(R.id.extras_code_btn);
		phoneNumEV = (EditText) view.findViewById(R.id.phone_editText);
		extraCodeEV = (EditText) view.findViewById(R.id.extra_code_ev);
		extraCodeClearBtn = (Button) view.findViewById(R.id.extra_code_clear_button);
			 
		initEditViews(extraCodeClearBtn,extraCodeEV);
		 
		extraCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isInColdTime) {
					GetTelExtraCode();
				}
			}
		});
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isCanNext) {
					CheckExtraCode();
				}
			}
		});
	}
	
	/**
	 * Sends the check only when the number has 11 characters and the code has 6; otherwise it
	 * returns silently. The response's Code field picks the branch: 0 opens the next step, and any
	 * other value, including a missing Code read as -1, shows ErrorDesc.
	 */
	private void CheckExtraCode() {
		TelNum = phoneNumEV.getText().toString().trim();
		valiCode = extraCodeEV.getText().toString().trim();
		if (TelNum.length() == 11 && valiCode.length() == 6) {
			RegisterCheckCodeIDFetch checkFetch = new RegisterCheckCodeIDFetch() {
				@Override
				public void sendSuccessMessage(String data) {
					try {
						JSONObject object = new JSONObject(data);
						int code = object.optInt("Code", -1);
						errorInfo = object.optString("ErrorDesc");
						if(code != 0){
							mHandler.sendEmptyMessage(ACTION_SHOW_ERROR_INFO);
						}else{
							mHandler.sendEmptyMessage(ACTION_CHECK_EXTRACODE_SUCCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			checkFetch.setParams(TelNum,valiCode);
			// The result is handled in the sendSuccessMessage override, which only posts messages
			// to mHandler.
			checkFetch.requestSync();//校验手机验证码
		}
	}

	private void GetTelExtraCode() {
		TelNum = phoneNumEV.getText().toString().trim();
		// The countdown starts and the button turns gray before the request is sent, so a request
		// that fails still locks the button for the whole cool-down.
		if (TelNum.length() == 11) {
			String _telNum = phoneNumEV.getText().toString().trim();
			
			second = 60;
			// The stored time lets checkLatestTime resume the countdown after the fragment is
			// paused or recreated.
			SharePrefs.set(mContext, "key_latest_time_extra_code", TimeUtil.getCurrentTime());
			startTimerTask();
			mHandler.sendEmptyMessage(ACTION_RESET_EXTRA_CODE_BTN_BG);	

			RegisterSendCodeIDFetch fetcher = new RegisterSendCodeIDFetch() {
				@Override
				public void sendSuccessMessage(String data) {
					try {
						JSONObject object = new JSONObject(data);
						int code = object.optInt("Code", -1);
						errorInfo = object.optString("ErrorDesc");
						// Only failures are reported; a Code of 0 needs no UI change because the
						// countdown is already running.
						if(code != 0){
							mHandler.sendEmptyMessage(ACTION_SHOW_ERROR_INFO);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			fetcher.setParams(_telNum);
			fetcher.requestSync();
		} else {
			Toast.makeText(mContext, "请输入正确的手机号码.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Resumes a cool-down left over from an earlier request. For example, a stored time 15 before
	 * now gives intervalTime 15 and second 45, so the gray button counts down from 45. An interval
	 * of 0 or less, or 60 or more, turns the button green again and ends the cool-down.
	 */
	private void checkLatestTime() {
		long latestTime = SharePrefs.get(mContext, "key_latest_time_extra_code", 0l);
		long currentTime = TimeUtil.getCurrentTime();
		long intervalTime = currentTime - latestTime;
		LogUtil.v(TAG, "intervalTime: " + intervalTime);

		if (intervalTime > 0 &&intervalTime <  60) {//未过标准时间
			second = 60-(int) intervalTime;

			if (second > 0) {
				extraCodeBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
				startTimerTask();
			}
		}else{
			extraCodeBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
			isInColdTime=false;
		}
	}
	
	/**
	 * Remaining cool-down steps; decremented once per timer tick on the timer thread.
	 */
	int second = 0;
	private void startTimerTask() {
		isInColdTime = true;
		
		// Each tick posts a text update while second is positive and the reset once it hits 0,
		// then decrements it. Starting from 60, ticks 1 to 60 post text updates and the 61st posts
		// the reset.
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
				second--;
			}
		};
		timer = new Timer();
		// The first tick runs at once, then every 1000 ms; each call makes a new Timer, and the
		// timer field keeps only the latest one.
		timer.schedule(timerTask, 0, 1000);
	}


	/**
	 * Clearing the field hides the clear button and grays the next button; the TextWatcher sees
	 * the empty text as well and clears isCanNext.
	 */
	private void initEditViews(final Button cleanBtn,final EditText editV) {
		cleanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editV.setText("");
				cleanBtn.setVisibility(View.INVISIBLE);
				nextBtn.setBackgroundResource(R.drawable.x_gray_btn_bg);
			}
		});
		editV.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String eString = editV.getText().toString().trim();
				if (!StringUtil.isEmpty(eString)) {
					cleanBtn.setVisibility(View.VISIBLE);
					isCanNext = true;
					nextBtn.setBackgroundResource(R.drawable.x_green_btn_bg);
				} else {
					cleanBtn.setVisibility(View.INVISIBLE);
					isCanNext = false;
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
	}

	@Override
	public void onResume() {
		super.onResume();
		checkLatestTime();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.v(TAG, "onPause()");
		// Stops the countdown ticks while paused; onResume rebuilds the countdown from the stored
		// start time.
		if (timer != null) {
			timer.cancel();
		}
	}
}
