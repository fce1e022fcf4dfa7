/*
 * Lets the user rate a shop on three bars and submit the scores. onCreate reads the shop id from
 * the launching intent and wires one listener to each bar, and each listener writes only its own
 * score field. The confirm button set up in initView sends the shop id and all three fields
 * through MyFeelingFetch. The fetch answers through mHandler, which closes the waiting view and
 * then either finishes with a success toast or shows the fetch's error text.
 */
package waco.citylife.android.ui.shops;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.fetch.MyFeelingFetch;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.tools.WaitingView;

public class MyFeelingActivity extends BaseActivity {
	int shopid;
	/**
	 * These scores are submitted when a bar is never touched, because only user-driven changes
	 * overwrite them.
	 */
	int mrating1 = 2, mrating2 = 2, mrating3 = 3;
	MyFeelingFetch fetch = new MyFeelingFetch();

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			WaitingView.hide();
			// Zero means success; any other code shows the fetch's error description and leaves
			// the screen open so the user can submit again.
			if (msg.what == 0) {
				Toast.makeText(MyFeelingActivity.this, R.string.reset_feeling_success, Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(MyFeelingActivity.this, String.valueOf(fetch.getErrorDes()), Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_feeling);
		initTitle(getString(R.string.my_feeling));
		// A missing ShopID extra yields 1, and the confirm button treats 1 as no shop, so nothing
		// is sent.
		shopid = getIntent().getIntExtra("ShopID", 1);
		RatingBar environmentRating = (RatingBar) findViewById(R.id.ratingBar1);
		RatingBar serveRating = (RatingBar) findViewById(R.id.ratingBar2);
		RatingBar atmosphereRating = (RatingBar) findViewById(R.id.ratingBar3);
		environmentRating.setOnRatingBarChangeListener(mRatingBarChangeListener1);
		serveRating.setOnRatingBarChangeListener(mRatingBarChangeListener2);
		atmosphereRating.setOnRatingBarChangeListener(mRatingBarChangeListener3);
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
	}

	private void initView() {
		Button ensure = (Button) findViewById(R.id.feeling_ensure);
		ensure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (shopid != 1) {
					fetch.addParams(shopid, null, mrating1, mrating2, mrating3);
					WaitingView.show(mContext);
					fetch.request(mHandler);
				}
			}
		});
	}

	RatingBar.OnRatingBarChangeListener mRatingBarChangeListener1 = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (fromUser) {
				// The float is truncated, so a half-star rating of 3.5 is sent as 3.
				mrating1 = (int) rating;
			}
		}
	};
	RatingBar.OnRatingBarChangeListener mRatingBarChangeListener2 = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (fromUser) {
				mrating2 = (int) rating;
			}
		}
	};
	RatingBar.OnRatingBarChangeListener mRatingBarChangeListener3 = new RatingBar.OnRatingBarChangeListener() {

		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			if (fromUser) {
				mrating3 = (int) rating;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that finishes with result code 2 passes that same result up, and this
		// screen closes too.
		if (resultCode == 2) {
			setResult(2);
			finish();
		}
	}
}
