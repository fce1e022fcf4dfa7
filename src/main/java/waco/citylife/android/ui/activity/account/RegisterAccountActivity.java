/*
 * Hosts the registration screen and swaps phone and email registration fragments into
 * R.id.main_fragment. onCreate shows the phone fragment first, and the radio group then replaces
 * the fragment and moves the indicator image when the user picks the other mode. A result with
 * request code 1 and result code 2 is passed on to this activity's caller before it closes.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;

public class RegisterAccountActivity extends BaseActivity {
	ImageView telRegImg,emailRegImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_page);
		initTitle(getString(R.string.account_reg));
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		telRegImg = (ImageView) findViewById(R.id.tel_register_img);
		emailRegImg = (ImageView) findViewById(R.id.email_register_img);
		
		// Phone registration is the default view; each switch creates a fresh fragment, so typed
		// input is not kept from one switch to the next.
		addPhoneRegFragment();
		initViews();
	}

	private void initViews() {
		RadioGroup mRGroup = (RadioGroup) findViewById(R.id.reg_radio_group);
		mRGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case swaps the fragment and shows only the indicator image under the chosen
				// mode.
				switch(checkedId){
				case R.id.phone_reg_btn:
					addPhoneRegFragment();
					telRegImg.setVisibility(View.VISIBLE);
					emailRegImg.setVisibility(View.INVISIBLE);
					break;
				case R.id.reg_btn:
					change2EmailRegFragment();
					telRegImg.setVisibility(View.INVISIBLE);
					emailRegImg.setVisibility(View.VISIBLE);
				default:
					break;
				}
			}});
	}

 
	/**
	 * 切换为邮箱注册的fragment
	 */
	private void change2EmailRegFragment() {
		Fragment newFragment = new EmailRegFragment();
		FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();  
	    ft1.replace(R.id.main_fragment, newFragment);  
	    // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
	    // cost that the swap can be lost if the activity is restored.
	    ft1.commitAllowingStateLoss();
	}
	
	/**
	 * 切换为手机注册的fragment
	 */
	private void addPhoneRegFragment() {
		Fragment searchFragment = new PhoneRegisterFragment();
		FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();  
	    ft1.replace(R.id.main_fragment, searchFragment);  
	    ft1.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 2) {
			setResult(2);
			finish();
		}
	}
}
