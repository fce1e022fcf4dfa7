/*
 * Shows a titled page of shop description text passed in through the launching Intent, with a back
 * button that closes it.
 */
package waco.citylife.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.fetch.ShopsSearchFetch;

public class TextShowActivity extends BaseActivity {
	
	String title;
	TextView mTitle;
	TextView view;
	ShopBean myBean;
	ShopsSearchFetch mFetcher = new ShopsSearchFetch();
	String shopDesc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.shop_des_info_page);
		
		Intent intent = getIntent();
		
		title = intent.getStringExtra("ToTitle");
		
		// ToTitle must be present because equals is called on it; an empty string skips initTitle.
		if (!title.equals("")) {
			initTitle(title);
		}
		
		shopDesc = intent.getStringExtra("ShopDesc");
		
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Runs after shopDesc has been read, since it puts that text into the view.
		inTextShopDes();
	}
	
	public void inTextShopDes() {
		view = (TextView) findViewById(R.id.shop_desInfo);
		
		view.setText(shopDesc);
	}
}
