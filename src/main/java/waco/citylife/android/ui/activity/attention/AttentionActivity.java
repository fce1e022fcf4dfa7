/*
 * Shows the user's followed shops in a grid and opens a shop's detail screen when a cell is
 * tapped. onCreate builds the adapter in initView and only then calls its request, which loads the
 * list. The pause, resume and destroy hooks drive the adapter's image fetcher, so thumbnail
 * loading stops, flushes and closes its cache along with the screen.
 */
package waco.citylife.android.ui.activity.attention;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.shops.ShopDetailActivity;
import waco.citylife.android.util.SharePrefs;

/**
 * 
 * @Description:我关注的店铺
 */
public class AttentionActivity extends BaseActivity {

	GridView mGridView;
	TextView mytext;
	AttentionAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention);
		initTitle("我的关注");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new  View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		initView();
		mAdapter.request();
	}

	private void initView() {
		mGridView = (GridView)findViewById(R.id.gridView1);
		/** 计算每个gridview项的宽高*/
        int mDisplayWidth =  SharePrefs.get(mContext, "key_display_width", 100);
        int tempHight = getResources().getDimensionPixelSize(R.dimen.five_dimen_hight);
        // The screen width minus six gaps of the dimension is split into three columns: a 720 px
        // width with a 10 px dimension gives (720 - 10 - 50) / 3 = 220 px. The stored width falls
        // back to 100 when it was never saved.
        int mItemWidth = (mDisplayWidth - tempHight - 5*tempHight)/3;
		
		mAdapter = new AttentionAdapter(mContext, mItemWidth);
		// This must run before any cell is drawn and before onResume, because both read
		// mImageFetcher.
		mAdapter.setImageFetcher(getSupportFragmentManager());
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShopBean mData = mAdapter.getItem(position);
				Intent mIntent = new Intent(AttentionActivity.this, ShopDetailActivity.class);
				mIntent.putExtra("SHOP_ID", mData.ShopID);
				startActivity(mIntent);
			}});
		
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
		mAdapter.mImageFetcher.closeCache();
	}
}
