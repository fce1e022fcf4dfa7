/*
 * Lists the signed-in user's backpack gifts in a grid, one page at a time, and lets the user send
 * a tapped gift to the user whose UID came in the intent. initViews gives the adapter a doRequest
 * that runs PersonalGiftFetch for the adapter's PageIndex, appends the result and advances the
 * page. It then posts APPEND_DATA_TO_ADAPTER so mHandler can show or hide the "more" footer. A
 * send goes through a dialog and a separate network call, and success removes the gift at
 * mPosition. The adapter's image fetcher is paused, flushed and closed in step with the activity
 * lifecycle.
 */
package waco.citylife.android.ui.activity.more;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.util.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.UnScrollGridView;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;

//个人礼物
public class PersonalGiftActivity extends BaseActivity {

	/**
	 * Created in initViews; onResume, onPause and onDestroy cast it and use its image fetcher, so
	 * they rely on onCreate having run initViews.
	 */
	PersonalGiftAdapter mAdapter;

	/**
	 * Page size sent to the server; a page that comes back exactly this full is taken to mean more
	 * may follow.
	 */
	int PageSize = 16;
	/**
	 * Item count of the latest page, set before APPEND_DATA_TO_ADAPTER is posted so mHandler
	 * compares this page's size.
	 */
	int mFetchListSize = 0;
	String toUserName = "";
	LinearLayout footer;
	/**
	 * Message codes understood by mHandler.
	 */
	protected static final int APPEND_DATA_TO_ADAPTER = 1000;
	protected static final int SEND_PERSON_GIFT_SUCCESS = 1001;
	protected static final int SEND_PERSON_GIFT_FAIL = 1002;
	protected static final int FAIL_TO_LOAD = 1003;
	/**
	 * Recipient UID; 0, which is also the default when the extra is missing, means no recipient,
	 * so tapping a gift only shows a toast.
	 */
	private int UID;

	/**
	 * Pixel height of each grid cell, passed to the adapter as its width argument.
	 */
	int displayHight;
	/**
	 * The current send dialog; its button listener reads the message field from it and dismisses
	 * it.
	 */
	Dialog dlg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_gift_page);

		initTitle("我的私人礼物");

		UID = getIntent().getIntExtra("UID", 0);
		toUserName = getIntent().getStringExtra("toUserName");

		int unidDip = getResources().getDimensionPixelSize(
				R.dimen.image_detail_pager_margin);
		// Four rows fill the screen minus the margin, with 12 px off each; e.g. height 1280 and
		// margin 40 give 1240 / 4 - 12 = 298.
		displayHight = (getWindowManager().getDefaultDisplay().getHeight() - unidDip) / 4 - 12;

		initViews();
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.back_button);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button taskBtn = (Button) findViewById(R.id.to_task_hall);
		taskBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaskHallActivity.class);
				startActivity(intent);
			}
		});

		UnScrollGridView view = (UnScrollGridView) findViewById(R.id.grid);
		// Flag 0 makes the adapter show PopularityNum as each gift's price.
		mAdapter = new PersonalGiftAdapter(mContext, displayHight, 0) {

			@Override
			protected void doRequest() {
				final PersonalGiftFetch mFetcher = new PersonalGiftFetch();
				mFetcher.setParams(PageIndex, PageSize);
				mFetcher.request(new Handler() {
					@Override
					public void handleMessage(Message paramMessage) {
						// Re-enabled on success and on failure alike, since the footer click
						// disabled it to stop overlapping page requests.
						footer.setEnabled(true);
						// Any what other than 0 counts as failure; PageIndex is not advanced, so
						// the next footer tap asks for the same page again.
						if (paramMessage.what != 0) {
							mHandler.sendEmptyMessage(FAIL_TO_LOAD);
							return;
						}
						mFetchListSize = mFetcher.getList().size();

						mAdapter.appendData(mFetcher.getList());
						mAdapter.notifyDataSetChanged();
						// Advanced only after a page has been appended.
						PageIndex++;

						mHandler.sendEmptyMessage(APPEND_DATA_TO_ADAPTER);

					}
				});
			}
		};

		mAdapter.setImageFetcher(getSupportFragmentManager());
		view.setAdapter(mAdapter);

		// The spinner stays up until mHandler gets APPEND_DATA_TO_ADAPTER or FAIL_TO_LOAD.
		WaitingView.show(mContext);
		try {
			mAdapter.doRequest();
		} catch (Exception e) {
			mHandler.sendEmptyMessage(FAIL_TO_LOAD);//当request执行出现异常时，handle访问不会执行
		}

		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (UID == 0) {
					Toast.makeText(mContext, "礼物是用来送给别人滴。别自己藏着啦！赶快分享吧。",
							1000).show();
				} else {
					// Kept in a field because the send result arrives later through mHandler,
					// which removes the gift at this position.
					mPosition = position;
					SendGift(mAdapter.getList().get(position), mAdapter
							.getList().get(position).GiftsName);
				}
			}
		});

		// 更多按钮
		footer = (LinearLayout) findViewById(R.id.foot_ly);
		TextView textView_b = (TextView) footer.findViewById(R.id.textView_b);
		textView_b.setText("点击查看更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays disabled until the fetch callback re-enables it, so repeated taps cannot
				// request pages in parallel.
				footer.setEnabled(false);
				mAdapter.doRequest();
			}
		});
	}

	private void SendGift(final GiftBean bean, String GiftName) {
		String dlgMsg;

		dlgMsg = "你想对" + toUserName + "说:";

		dlg = MMAlert.showSendGiftAlert(mContext, dlgMsg, bean,
				mAdapter.mImageFetcher, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText mEdit = (EditText) dlg
								.findViewById(R.id.editText1);
						String msg = mEdit.getText().toString();
						if (msg.equals("")) {
						}
						UrlParse up = new UrlParse(
								"http://api.example/API/");

						// Sends the session, recipient ToUID, gift ID and typed message to the
						// UserSendGiftsByBackpack endpoint.
						FetcherParams params = new FetcherParams(
								up.appendRegion("User").appendRegion(
										"UserSendGiftsByBackpack"));
						params.put("SessionID", UserSessionManager.sessionID);
						params.put("ToUID", UID);
						params.put("ID", bean.GiftsID);
						params.put("Msg", msg);

						NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
							@Override
							public void sendSuccessMessage(String data) {
								JSONObject json;
								try {
									json = new JSONObject(data);
									// A response without Code yields -1 and takes the failure
									// branch, as does any other nonzero code.
									int Code = json.optInt("Code", -1);
									if (Code == 0) {
										// 可以显示成功
										mHandler.sendEmptyMessage(SEND_PERSON_GIFT_SUCCESS);
									} else {
										this.sendErrorMessage(null);
										mHandler.sendEmptyMessage(SEND_PERSON_GIFT_FAIL);
									}
								} catch (JSONException e) {
									// A response that is not JSON ends here and posts no message,
									// so neither toast appears.
									this.sendErrorMessage(e);
								}
							}

							@Override
							public void sendErrorMessage(Throwable paramThrowable) {
							}
						};
						NewNetFetcher f = new NewNetFetcher();
						f.request(params.toString(), fetchHandler);
						// Dismissed as soon as the request is issued; the outcome is reported
						// later only by toast.
						dlg.dismiss();
					}
				});

	}

	@Override
	public void onResume() {
		// Lets image loading tasks run again after onPause told them to exit early.
		super.onResume();
		((PersonalGiftAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		// While hidden, pending image tasks stop early and cached images are written out.
		super.onPause();
		((PersonalGiftAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((PersonalGiftAdapter) mAdapter).mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		// The image cache is closed only when the activity is destroyed.
		super.onDestroy();
		((PersonalGiftAdapter) mAdapter).mImageFetcher.closeCache();
	}

	/**
	 * Runs on the main thread; fetch and send callbacks route their UI changes through these
	 * codes.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == APPEND_DATA_TO_ADAPTER) {
				// A full page of 16 shows the footer, and 9 items hides it as the last page; an
				// exactly full last page keeps it until a later fetch returns fewer.
				if (mFetchListSize == PageSize) {
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.GONE);
				}
				WaitingView.hide();
			}
			if (msg.what == SEND_PERSON_GIFT_SUCCESS) {
				// Removes the sent gift from the shared list, which the activity and adapter both
				// use.
				mAdapter.getList().remove(mPosition);
				mAdapter.notifyDataSetChanged();
				
				Toast.makeText(mContext, "赠送成功。", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == SEND_PERSON_GIFT_FAIL) {
				Toast.makeText(mContext, "赠送失败。", Toast.LENGTH_SHORT).show();
			}
			if (msg.what == FAIL_TO_LOAD) {
				WaitingView.hide();
			}
		}
	};

	/**
	 * Index of the gift being sent, set when a gift is tapped.
	 */
	int mPosition = 0;
}
