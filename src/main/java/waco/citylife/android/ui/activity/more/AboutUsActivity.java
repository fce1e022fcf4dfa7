/*
 * Builds an info screen whose rows each open another screen: two text rows pass a title and a
 * string resource to TextShowActivity, the help, website and microblog rows pass a title and a URL
 * to WebViewActivity, and the phone row opens the dialer. onCreate sets the layout and title
 * before initViews wires the listeners, because the view lookups need the inflated layout.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.TextShowActivity;

public class AboutUsActivity extends BaseActivity {
	
	/**
	 * Dialed as it stands, after the tel: scheme prefix, by the phone row's listener.
	 */
	private final String number = "05550100000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about_us_page);
		initTitle("关于我们");
		initViews();
	}


	private void initViews() {
		Button backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
		RelativeLayout myproduct = (RelativeLayout) findViewById(R.id.my_product);
		RelativeLayout UQuestion = (RelativeLayout) findViewById(R.id.usually_question);
		RelativeLayout mStipulation=(RelativeLayout) findViewById(R.id.stipulation);
		myproduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The heading goes under the ToTitle key and the body text under ShopDesc; the
				// stipulation row below uses the same two keys with its own text.
				Intent intent=new Intent(mContext, TextShowActivity.class);
				intent.putExtra("ToTitle", "关于我们");
				intent.putExtra("ShopDesc",String.format(getString(R.string.about)));
				startActivity(intent);
			}

		});
		UQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// WebViewActivity gets its heading under Title and the page address under mUrl;
				// the website and microblog rows use the same two keys.
				Intent intent=new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "常见问题与帮助");
				intent.putExtra("mUrl", SystemConst.HELP_URL);
				startActivity(intent);
			}

		});
		mStipulation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, TextShowActivity.class);
				intent.putExtra("ToTitle", "条款说明");
				intent.putExtra("ShopDesc",String.format(getString(R.string.tiaokuan)));
				startActivity(intent);
			}

		});
		TextView mEmail=(TextView) findViewById(R.id.my_email);
		mEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		TextView mWeb=(TextView) findViewById(R.id.my_web);
		mWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        String mUrl="http://www.company.example";
				Intent intent=new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "我们的官网");
				intent.putExtra("mUrl", mUrl);
				startActivity(intent);
			}
		});
		TextView mWeibo=(TextView) findViewById(R.id.my_weibo);
		mWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mUrl="http://e.weibo.com/examplecompany";
				Intent intent=new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "关注新浪微博");
				intent.putExtra("mUrl", mUrl);
				startActivity(intent);
			}
		});
		TextView mCallPhone=(TextView) findViewById(R.id.my_phone);
		mCallPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and leaves placing
				// the call to the user, so this screen needs no call permission.
				Intent myIntentDial = new Intent(Intent.ACTION_DIAL,Uri.parse((new StringBuilder("tel:")).append(number).toString()));  
                startActivity(myIntentDial);
			}
			
		});
	}
	
}
