/*
 * Shows a shop's description text and up to three keyword labels, using the "ToTitle", "ShopDesc"
 * and "keyword" intent extras. onCreate reads the extras and inTextShopDes fills the views.
 * formatKeyWord then splits the keyword string and hands the pieces to setKeyWord.
 */
package waco.citylife.android.ui.shops;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.fetch.ShopsSearchFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.util.StringUtil;

public class ShopDesActivity extends BaseActivity {
	String description;
	TextView view;
	TextView mTitle;
	String title;
	ShopBean myBean;
	ShopsSearchFetch mFetcher =  new ShopsSearchFetch();
	String keyWord = "";  //描述标签
	TextView keyWord1;//关键字1
	TextView keyWord2;//关键字2
	TextView keyWord3;//关键字3
	
	/**
	 * Each keyword slot defaults to a single space, so a label with no keyword is left showing a
	 * blank.
	 */
	String keyword1 =" ";//关键字1
	String keyword2 =" ";//关键字2
	String keyword3 =" ";//关键字3
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_des_text_page);

		title = getIntent().getStringExtra("ToTitle");
		// An empty title leaves the layout's default title untouched.
		if(!title.equals("")){
			initTitle(title);
		}
		description = getIntent().getStringExtra("ShopDesc");
		keyWord = getIntent().getStringExtra("keyword");
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		inTextShopDes();
	}
	
	public void inTextShopDes(){
		view = (TextView) findViewById(R.id.shop_desInfo);
		keyWord1 = (TextView) findViewById(R.id.keyword_1);
		keyWord2 = (TextView) findViewById(R.id.keyword_2);
		keyWord3 = (TextView) findViewById(R.id.keyword_3);
		view.setText(description);
		formatKeyWord();
	}
	
	//格式化关键字
		private void formatKeyWord() {
			if (!StringUtil.isEmpty(keyWord)) {
				try {
					// Splits on single spaces, so doubled spaces produce empty pieces: "a  b"
					// gives "a", "", "b", which fill slots 1, 2 and 3.
					String[] mKeySet = keyWord.split(" ");
					int mLen = mKeySet.length;
					for (int i = 0;i < mLen; i++) {
						LogUtil.v(TAG, "KeyWord: " + mKeySet[i]);
						if(i==0){
							keyword1 = mKeySet[i];//关键字1
						}
						if(i==1){
							keyword2 = mKeySet[i];//关键字2
							
						}
						if(i==2){
							keyword3 = mKeySet[i];//关键字3
							// Stops after the third piece, so "a b c d" shows a, b and c and drops
							// d.
							break;
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			setKeyWord();
		}
		
		private void setKeyWord(){
			
			keyWord1.setText(keyword1);
			keyWord2.setText(keyword2);
			keyWord3.setText(keyword3);
		}
}
