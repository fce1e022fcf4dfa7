/*
 * Loads the user's do-not-disturb hours from the server, shows them under an on/off switch, and
 * lets the user pick new start and end hours. getStatus runs on entry and posts the record to
 * mHandler. The handler sets the switch and the time labels and mirrors the state into shared
 * preferences. Flipping the switch by hand or pressing back calls modifyStatus. It sends the start
 * hour, end hour and a Y/N flag through mModFetch and saves the same values locally.
 */
package waco.citylife.android.ui.activity.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserNofazeBean;
import waco.citylife.android.fetch.GetUserNoFazeByUserIdFetch;
import waco.citylife.android.fetch.UserNoFazeChangeStatusFatch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.SlipSwitchBtn;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;

//免打扰时段
public class NoDistrubeActivity extends BaseActivity {

	RelativeLayout slipLy;
	LinearLayout timeLy;
	SlipSwitchBtn mSlipBtn;
	boolean nSlipStatus = false;
	TextView startTime,endTime,atituText;
	String dateYear;//日期-年
	String dateHour;//时间-时
	UserNofazeBean mBean;
	UserNoFazeChangeStatusFatch mModFetch;
	Dialog dlg;
	final int ACTION_PICK_START_TIME = 1;
	final int ACTION_PICK_END_TIME = 2;
	final int ACTION_REFSH_VIEW = 3;
	final int ACTION_SLIP_SLIPBTN = 4;
	final int ACTION_FIRST_LOAD_SET_SLIPBTN_STATUS = 5;
	final int ACTION_TOAST_ERRORINFO = 6;
	String errorInfo = "";
	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity.
	 * Fetch results and picker choices are posted here so the labels are updated on that thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ACTION_PICK_START_TIME:
				startTime.setText(mStartTime);
				break;
			case ACTION_PICK_END_TIME:
				endTime.setText(mEndTime);
				break;
			case ACTION_REFSH_VIEW:
				// "Y" means do-not-disturb is on. For example, server hours 22 and 6 show "22:00"
				// and "次日:6:00", because the end hour is not after the start hour.
				if (mBean.Status.equals("Y")) {// 已有免打扰时段，
					mSlipBtn.setSwitchState(true);
					// Uses the first-load action so that restoring the server state does not call
					// modifyStatus and send the same state back.
					slipCtrlLinearLayout(true, ACTION_FIRST_LOAD_SET_SLIPBTN_STATUS);
					mIntStartTime = mBean.StartTime;
					mIntEndTime = mBean.EndTime;
					startTime.setText(mIntStartTime+":00");
					if (mIntStartTime >= mIntEndTime) {
						endTime.setText("次日:"+mIntEndTime+":00");
					}else {
						endTime.setText(mIntEndTime+":00");
					}
				} else {
					mSlipBtn.setSwitchState(false);
					slipCtrlLinearLayout(false, ACTION_FIRST_LOAD_SET_SLIPBTN_STATUS);
				}
				// nSlipStatus was just set by slipCtrlLinearLayout, so the preferences match the
				// server record. When the switch is off, only the flag is written.
				setNoDistrubPrefs(nSlipStatus, mIntStartTime, mIntEndTime);
				break;
			case ACTION_TOAST_ERRORINFO:
				Toast.makeText(mContext, errorInfo, Toast.LENGTH_SHORT).show();
				break;
			}
			
			
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.not_distrub_page);
		initTitle("勿扰时段");
		initViews();
	}
	
	private void initViews() {
		Button backBtn = (Button)findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyStatus();
				finish();
			}
		});
		slipLy = (RelativeLayout)findViewById(R.id.slip_ly);
		mSlipBtn = (SlipSwitchBtn)findViewById(R.id.slip_btn);
		mSlipBtn.setOnSwitchListener(new SlipSwitchBtn.OnSwitchListener() {					

			@Override
			public void onSwitched(boolean isSwitchOn) {
				slipCtrlLinearLayout(isSwitchOn, ACTION_SLIP_SLIPBTN);//根据滑动开关是否打开,控制实际显示页面
			}
		});
		timeLy = (LinearLayout)findViewById(R.id.time_ly);
		startTime = (TextView)findViewById(R.id.start_time);
		endTime = (TextView)findViewById(R.id.end_time);
		atituText = (TextView)findViewById(R.id.atitu_text);
		
		RelativeLayout startLy = (RelativeLayout)findViewById(R.id.start_rly);
		startLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(ACTION_PICK_START_TIME);
			}
		});
		RelativeLayout endLy = (RelativeLayout)findViewById(R.id.end_rly);
		endLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickTime(ACTION_PICK_END_TIME);
			}
		});
		getStatus();// 进入Activity时,请求免打扰时段
		createModFetcher();
	}
	/**
	 * Default hours, 23 to 8. They stay in effect, and are what modifyStatus sends, until the
	 * server returns an enabled record or the user picks a time.
	 */
	int mIntStartTime = 23;
	int mIntEndTime = 8;

	private void slipCtrlLinearLayout(boolean isSwitchOn,int Action) {//根据滑动开关是否打开,控制实际显示页面
		nSlipStatus = isSwitchOn;
		if (isSwitchOn) {//打开 滑动开关
			timeLy.setVisibility(View.VISIBLE);
			slipLy.setBackgroundResource(R.drawable.frame_top_normal);
			atituText.setText("已开启免打扰");
		}else {
			timeLy.setVisibility(View.GONE);
			slipLy.setBackgroundResource(R.drawable.tableviews_single_normal);
			atituText.setText("已关闭免打扰");
		}
		// Only a manual slide submits. Page setup passes ACTION_FIRST_LOAD_SET_SLIPBTN_STATUS,
		// which only redraws the layout.
		if (Action == ACTION_SLIP_SLIPBTN) {//只有手动滑动开关时才提交修改
			modifyStatus();
		}
		
	}
	
	/**
	 * When status is false, the start and end keys keep whatever values were stored before.
	 */
	private void setNoDistrubPrefs(boolean status,int startT,int endT) {// 将免打扰状态保存至临时参数中
		SharePrefs.set(mContext, "key_not_distrub_action", status);
		if (status) {							
			SharePrefs.set(mContext, "key_not_distrub_starttime", startT);
			SharePrefs.set(mContext, "key_not_distrub_endtime", endT);
		}
	}
	
	/**
	 * initViews builds this fetcher after starting getStatus. modifyStatus calls mModFetch
	 * directly, so the fetcher must already exist when the switch or the back button is used.
	 */
	private void createModFetcher() {// 创建免打扰状态修改监听
		mModFetch = new UserNoFazeChangeStatusFatch() {

			@Override
			public void sendSuccessMessage(String data) {
				WaitingView.hide();
				try {
					JSONObject object = new JSONObject(data);
					// A response without "Code" reads as -1 and counts as a failure. The
					// "ErrorDesc" text is stored in errorInfo and shown as a toast through
					// mHandler.
					int code = object.optInt("Code",-1);
					if (code != 0 ) {
						errorInfo = object.optString("ErrorDesc");
						mHandler.sendEmptyMessage(ACTION_TOAST_ERRORINFO);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Maps the switch to "Y" or "N" and redraws both labels from the integer hours. This
	 * recomputes the next-day prefix, which pickTime set with a slightly different test. It then
	 * submits the hours and saves them locally.
	 */
	private void modifyStatus() {
		WaitingView.show(mContext);
		String m2FetchSatus ;
		if (nSlipStatus) {
			m2FetchSatus = "Y";
		}else {
			m2FetchSatus = "N";
		}
		startTime.setText(mIntStartTime+":00");
		// Equal hours also count as next day, so 8 to 8 shows "次日:8:00".
		if (mIntStartTime >= mIntEndTime) {
			endTime.setText("次日:"+mIntEndTime+":00");
		}else {
			endTime.setText(mIntEndTime+":00");
		}
		mModFetch.requestSync(mIntStartTime, mIntEndTime,m2FetchSatus);
		setNoDistrubPrefs(nSlipStatus, mIntStartTime, mIntEndTime);//将免打扰状态保存至临时参数中
	}
	private void getStatus() {// 请求免打扰时段
		final GetUserNoFazeByUserIdFetch fetch = new GetUserNoFazeByUserIdFetch();
		fetch.request(new Handler(){
			public void handleMessage(android.os.Message msg) {
				// what == 0 means success. Any other value only shows the fetch's error
				// description and leaves mBean unchanged.
				if (msg.what == 0) {
					mBean = fetch.getBean();
					mHandler.sendEmptyMessage(ACTION_REFSH_VIEW);
				}else {
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			};
		});
	}
	String mStartTime = "";
	String mEndTime = "";
	/**
	 * The picker row position is used as the hour. Picking row 7 for the start gives "7:00" and
	 * mIntStartTime = 7. An end hour less than or equal to the current start hour gets the "次日:"
	 * prefix. A later start pick does not refresh the end label; only modifyStatus redraws both.
	 */
	private void pickTime(final int action){// 选择时间
		dlg = MMAlert.showDataPickerAlert(mContext,  new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (action == ACTION_PICK_START_TIME) {
					mStartTime = String.valueOf(position)+":00";
					mIntStartTime = position;
				}else {
					mIntEndTime = position;
					if (mIntEndTime <= mIntStartTime) {
						mEndTime = "次日:"+String.valueOf(position) + ":00";
					}else {
						mEndTime = String.valueOf(position) + ":00";
					}
				}
				// what is set to the action, so mHandler updates the matching label: 1 for start,
				// 2 for end.
				Message msg2Handler = new Message();
				msg2Handler.what = action;
				mHandler.sendMessage(msg2Handler);
				dlg.dismiss();
				
			}
       });
		
		
		
	}
}
