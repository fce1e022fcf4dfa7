/*
 * Sound-and-vibration settings page with two switches for message sound and message vibration.
 * Each switch starts from a SharePrefs boolean that defaults to true when it has never been
 * stored. Every toggle is written back at once through contrlData, so nothing needs saving when
 * the page closes. voiceFlag and vibrateFlag hold only the values read at startup and are not
 * updated afterwards.
 */
package waco.citylife.android.ui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.SlipSwitchBtn;
import waco.citylife.android.util.SharePrefs;

public class VibrateContrlActivity extends BaseActivity{
	
	SlipSwitchBtn voiceBtn;
	SlipSwitchBtn vibrateBtn;
	
	boolean voiceFlag;
	boolean vibrateFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vibrate_page);
		initTitle("声音振动");
		initViews();
	}
	
	private void initViews(){
		// Both keys default to true, so a fresh install starts with sound and vibration enabled.
		voiceFlag = SharePrefs.get(mContext , "key_msg_voice" , true);
		vibrateFlag = SharePrefs.get(mContext , "key_msg_vibrate" , true);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VibrateContrlActivity.this.finish();
			}
		});
		voiceBtn = (SlipSwitchBtn)findViewById(R.id.voice_btn);
		voiceBtn.setSwitchState(voiceFlag);
		voiceBtn.setOnSwitchListener(new SlipSwitchBtn.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Both branches store the new switch state under the voice key.
				if(isSwitchOn){
					contrlData("key_msg_voice" , true);
				}else{
					contrlData("key_msg_voice" , false);
				}
			}
			
		});
		vibrateBtn = (SlipSwitchBtn)findViewById(R.id.vibrate_btn);
		vibrateBtn.setSwitchState(vibrateFlag);
		vibrateBtn.setOnSwitchListener(new SlipSwitchBtn.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Both branches store the new switch state under the vibration key.
				if(isSwitchOn){
					contrlData("key_msg_vibrate" , true);
				}else{
					contrlData("key_msg_vibrate" , false);
				}
			}
			
		});
	}
	
	/**
	 * Stores the boolean under the given preference key; the same keys are read in initViews.
	 */
	void contrlData(String keyStr , boolean boolKey){
		SharePrefs.set(mContext , keyStr , boolKey);
	}
	
}
