/*
 * Shows the user's plugin list with an on/off switch per row, backed by AttachmentAdapter.
 */
package waco.citylife.android.ui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import waco.citylife.android.R;
import waco.citylife.android.ui.activity.BaseActivity;

public class AttachmentActivity extends BaseActivity {
	AttachmentAdapter mAdapter;
	protected static final int REFRESH_MBEANLIST = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attchment_page);
		initTitle("插件");
		initViews();
	}

	private void initViews() {
		Button backBtn = (Button)this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView useList = (ListView) findViewById(R.id.use_list);
		mAdapter = new AttachmentAdapter(mContext);
		useList.setAdapter(mAdapter);
		// Starts loading the list; rows appear once the adapter's handler sorts the list and
		// refreshes.
		mAdapter.doRequest();
		useList.setDivider(null);
	}


}
