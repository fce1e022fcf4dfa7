/*
 * Shows the gold-coin page: a list driven by GetGoldIconAdapter and a row that grants a
 * version-upgrade reward. isGetVersionGold sends the device ID and this package's versionCode to
 * GetWealthForUserDeviceIDFetch. A reply of 1 shows the reward row and wires its button to
 * UpdataAppGetGoldcoin. A successful claim returns "Gold" 200 with result code 200 and closes the
 * page. Lifecycle methods pause, flush and close the adapter's image fetcher, and the adapter's
 * mProgress dialog is dismissed by closeProgress or on destroy.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.alixpay.BaseHelper;
import waco.citylife.android.fetch.GetWealthForUserDeviceIDFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.ui.adapter.GetGoldIconAdapter;

public class GetGoldIconActivity extends BaseActivity {
	GetGoldIconAdapter mAdapter ;
	Button getVersionGoldBtn;
	Button backBtn;
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_page);
		initTitle(this.getResources().getString(R.string.gold_page_title));
       // Looked up before initData runs, because the reward check's handler changes this button.
       getVersionGoldBtn=(Button) findViewById(R.id.version_btn);
 		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});	
		Button tipBtn = (Button) findViewById(R.id.tip_btn);
		tipBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        String mUrl="http://www.appsite.example/m/wap/jbxts.htm";
						Intent intent=new Intent(mContext,WebViewActivity.class);
						intent.putExtra("Title", "小提示");
						intent.putExtra("mUrl", mUrl);
						startActivity(intent);
					}
		});	
		 initData();
	}
	
	public void initData(){
		
		// The reward check is started before the list is built; the two requests run
		// independently.
		isGetVersionGold();
		
		ListView list = (ListView) findViewById(R.id.list);
		mAdapter =new GetGoldIconAdapter(mContext,1,this);
		mAdapter.setImageFetcher(this.getSupportFragmentManager());
		list.setAdapter(mAdapter);
		mAdapter.request();
	}
	
	/**
	 * 版本升级获得金币
	 */
	protected void isGetVersionGold() {
		final RelativeLayout VersionRly=(RelativeLayout) findViewById(R.id.version_gold_rly);
		final GetWealthForUserDeviceIDFetch fetch=new GetWealthForUserDeviceIDFetch();
		// The check sends actionType 1 and action 2, while the claim sends 1 and 1.
		fetch.setParams(getAndroidDeviceID(), getVersionCode(),1,2);
		fetch.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only a reply of 1 shows the row and attaches a listener. Any other reply, errors
				// included, hides the row and grays the button without a listener.
				if(msg.what==1){
					VersionRly.setVisibility(View.VISIBLE);
					getVersionGoldBtn.setBackgroundResource(R.drawable.pink_btn_normal);
					getVersionGoldBtn.setOnClickListener(new View.OnClickListener() {//升级获得金币
						@Override
						public void onClick(View v) {
							UpdataAppGetGoldcoin(1,1);
						}
					});
				}else{
					VersionRly.setVisibility(View.GONE);
					getVersionGoldBtn.setBackgroundResource(R.drawable.btn_allgray_normal);
				}
			}
		});
	}
	/**
	 *  版本升级领取金币，成功后返回结果并关闭页面
	 */
	private void UpdataAppGetGoldcoin(int actionType, int action) {
		final GetWealthForUserDeviceIDFetch deviceGetGoldFetcher=new GetWealthForUserDeviceIDFetch();
		deviceGetGoldFetcher.setParams(getAndroidDeviceID(), getVersionCode(),actionType,action);
		deviceGetGoldFetcher.request(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The result is set before finish so the caller receives the 200 result code and
				// the "Gold" extra.
				if(msg.what==0){
					Intent intent=new Intent();
					intent.putExtra("Gold", 200);
					GetGoldIconActivity.this.setResult(200, intent);
					GetGoldIconActivity.this.finish();
					Toast.makeText(mContext, ""+deviceGetGoldFetcher.getErrorDes(), 0).show();
				}else{
					Toast.makeText(mContext, ""+deviceGetGoldFetcher.getErrorDes(), 0).show();
				}
			}
		});
	}
	/**
	 * 获取设备唯一识别码
	 */
	protected String getAndroidDeviceID(){
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Returns whatever TelephonyManager reports, which can be null on devices without
		// telephony.
		String myDeviceID = tm.getDeviceId();
		return myDeviceID;
	}
	
	protected int getVersionCode() {
		// Stays 0 if the package name is not found.
		int versionCode = 0;
		try {
			PackageInfo info = mContext.getPackageManager()
					.getPackageInfo("waco.citylife.android", 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.v(TAG, "getVersionCode" + versionCode);
		return versionCode;
	}

	/**
	 * 关闭等待框
	 */
	void closeProgress() {
		try {
			// Set to null after dismissing so a later call does nothing.
			if (mAdapter.mProgress != null) {
				mAdapter.mProgress.dismiss();
				mAdapter.mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Only the back key is consumed and finishes the page; other keys return false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			BaseHelper.log(TAG, "onKeyDown back");
			this.finish();

		}
		return ret;
	}

	/**
	 * Routes a dialog cancel to onKeyDown with the back key. When given this activity, cancelling
	 * therefore finishes it.
	 */
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {

		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdapter.mImageFetcher.setExitTasksEarly(true);
		mAdapter.mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		mAdapter.mImageFetcher.closeCache();
		// mProgress may be null here; the resulting exception is caught and printed.
		try {
			mAdapter.mProgress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
