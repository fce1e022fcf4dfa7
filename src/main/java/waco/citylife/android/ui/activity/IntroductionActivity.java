/*
 * Shows the hot spots screen: a title bar whose back button finishes the activity, and a
 * ShopIntroductionFragment placed in mainFragment.
 */
package waco.citylife.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import waco.citylife.android.R;

/**
 * 今夜热点：本城商户动态列表(ShopIntroductionFragment)，标题栏的"地图"按钮由fragment使用
 */
public class IntroductionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_intro_page);
		initTitle("今夜热点");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.mainFragment, new ShopIntroductionFragment()).commit();
		}
	}
}
