/*
 * Shows the phone contacts page and, as soon as it is created, asks whether to enable contact
 * matching. One method, showAlert, drives a two-step dialog chain chosen by its last argument.
 * Step 1 offers matching. Accepting it while the session user has no phone number opens step 2,
 * which offers to bind a phone.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import waco.citylife.android.R;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.BindTelphoneActivity;
import waco.citylife.android.util.StringUtil;

/**
 * 手机通讯录页面
 */
public class AddressListActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.address_list);

		initTitle("手机通讯录");

		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		// Step 1 opens straight away, so the prompt appears every time the page is created,
		// including after the activity is recreated.
		showAlert("启用手机通讯录匹配", "是否启用手机通讯录？", "启用", 1);
	}

	/**
	 * jude picks the step: 1 is the matching prompt and 2 is the binding prompt. Both buttons
	 * close the dialog on their own, so the handlers only add the extra steps.
	 */
	private void showAlert(String tittle, String message, String positext,
			final int jude) {
		new AlertDialog.Builder(mContext).setTitle(tittle).setMessage(message)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling step 1 keeps the page open. Cancelling step 2, or any jude
						// other than 1, also finishes the page.
						if (jude == 1) {
							dialog.dismiss();
						} else {
							dialog.dismiss();
							finish();
						}
					}
				})
				.setPositiveButton(positext, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (jude == 2) {
							// Accepting step 2 opens phone binding without finishing this page, so
							// Back returns here.
							Intent intent = new Intent(mContext,
									BindTelphoneActivity.class);
							
							startActivity(intent);
							
						}

						// Only step 1 leads to step 2, and only when the stored phone number is
						// empty. If a number is on record, accepting just closes the dialog.
						if (jude == 1 && StringUtil.isEmpty(UserSessionManager.UserInfo.Tel)) {
							showAlert("绑定手机", "您还未绑定手机，是否绑定手机", "确定",
									2);
						}
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

}
