/*
 * Base for the app's screens. Each one goes full-screen without a title, reports to the analytics
 * agent, and joins a static list of live activities so that finishAll and exit can close every
 * screen at once. onCreate registers the activity and then calls the OnCreateAfter hook for
 * subclass setup, and onDestroy removes it again. The bottom menu dialog offers an exit that saves
 * the chosen city before closing all screens.
 */
package waco.citylife.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;

public class BaseActivity extends FragmentActivity {

	/**
	 * Because this is static, it holds the simple class name of the most recently created screen,
	 * not of each one.
	 */
	public static String TAG; // 当前子类activity的类名

	public static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();

	protected Context mContext; // 获取Context
	GridView mGridView;
	public int sClone = 0;
	public static int service = 0;
	AlertDialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this runs ahead of
		// super.onCreate and any subclass layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		TAG = getClass().getSimpleName();
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		mContext = this;
		sAllActivitys.add(this);
		// Copies this instance's sClone into the static field shared by all screens, so the last
		// screen created wins.
		service = sClone;
		// Runs after the context and registration are in place, so subclasses can rely on both.
		OnCreateAfter();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void OnCreateAfter() {
	};

	protected void initTitle(String title) {
		TextView titleBtn = (TextView) findViewById(R.id.title);
		titleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		titleBtn.setText(title);
	}

	private void showMenu() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View view = View.inflate(mContext, R.layout.home_navi_view, null);
		TextView btn = (TextView) view.findViewById(R.id.finish_out);
		// A minimum width far beyond any screen makes the menu stretch across the dialog's full
		// width.
		view.setMinimumWidth(10000);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharePrefs.set(mContext, "key_lastest_choose_city",
						SystemConst.CURRENT_ZONE_ID);
				SharePrefs.set(mContext, "key_lastest_choose_city_name",
						SystemConst.getCurrentCityName(mContext));
				BaseActivity.finishAll();
				BaseActivity.this.finish();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		dialog.setContentView(view);
		window.setAttributes(wl);
		dialog.show();
	}

	private void initTestMode(View view, final Dialog dialog) {
		((LinearLayout) view.findViewById(R.id.test_mode_ly))
				.setVisibility(View.VISIBLE);
		TextView btn = (TextView) view.findViewById(R.id.user_out_line);
		view.setMinimumWidth(10000);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserSessionManager.isLogin()) {
					UserSessionManager.setSessionID("00000000-0000-0000-0000-000000000000");
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		WaitingView.hide();
		super.onDestroy();
		sAllActivitys.remove(this);
	}

	public static void finishAll() {
		// finish only schedules the destroy, so onDestroy does not change the list during this
		// loop. The clear that follows then empties it at once.
		for (Activity activity : sAllActivitys) {
			activity.finish();
		}
		sAllActivitys.clear();
	}

	public static void exit() {
		finishAll();
		System.exit(0);
	}
}
