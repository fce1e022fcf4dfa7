/*
 * Hosts one of two message screens, chosen by the Type intent extra: 0, the default, shows
 * MsgFragment titled 通知 (notifications), and 1 shows LikeFragment titled 喜欢 (likes). The back
 * button finishes the activity. title must be found in onCreate before initView runs, since
 * initView sets its text.
 */
package waco.citylife.android.ui.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.data.UserSessionManager;

public class SystemMsgActivity   extends FragmentActivity{
	
	//fragment 用到的标记
	private final int TYPE_SYS_MSG = 0;
	private final int TYPE_SOMEONE_LIKE_U = 1;
	Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.sys_msg_page);
		UserSessionManager.isLogin();
		mContext = this;
		title = (TextView) findViewById(R.id.title);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SystemMsgActivity.this.finish();
			}
		});
		initView();
	}
	TextView title;
	private void initView() {
		int type = getIntent().getIntExtra("Type", TYPE_SYS_MSG);	
		// Any other Type value adds no fragment and leaves the title as the layout sets it.
		if(type == TYPE_SYS_MSG){
			title.setText("通知");
			addMsgFragment();
		}
		if(type == TYPE_SOMEONE_LIKE_U){
			title.setText("喜欢");
			addLikeFragment();
		}	
	
	}
	private void addLikeFragment() {
		Fragment newFragment = new LikeFragment();
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// replace swaps out whatever fragment sits in mainFragment. commitAllowingStateLoss
		// commits even after state is saved, though the change may then be lost when the activity
		// is restored.
		ft.replace(R.id.mainFragment, newFragment, "likeFragment");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
		
	}

	private void addMsgFragment() {
		Fragment newFragment = new MsgFragment();
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// The same transaction as the like screen, but tagged "a".
		ft.replace(R.id.mainFragment, newFragment, "a");
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
	}

}
