/*
 * Shows the gold purchase page: a list of payment card types fetched from User/CardTypeList, a tip
 * button that opens a web page, and a message line. An anonymous BuyGoldAdapter overrides
 * doRequest to fill itself. It then signals the activity's handler when the list is empty and its
 * own mHandler otherwise. Tapping a row routes by the card type code: "000001" opens
 * GetGoldIconActivity, and any other code opens ToPayGoldActivity with the code as CardType.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.PayTypeBean;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;

/**
 * 购买金币
 */
public class BuyGoldActivity extends BaseActivity {

	BuyGoldAdapter mAdapter;

	TextView msgTv;
	/**
	 * Holds the no-channel message text. It is filled from text_choose_alert in onCreate, before
	 * initViews starts the request.
	 */
	String mStr = "";// 没有支付渠道消息
	/**
	 * This shares the value 10001 with BuyGoldAdapter's ACTION_TO_REFRESH_ADAPTER_LIST. The
	 * success path relies on that when it posts this code to the adapter's mHandler.
	 */
	final int ACTION_RESET_SYS_ALERT = 10001;// 没有支付渠道消息

	/**
	 * Bound to the thread that created the activity, so the TextView is updated on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_RESET_SYS_ALERT) {
				msgTv.setText(mStr);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buy_gold_page);

		initTitle("购买金币");

		// Must be loaded before initViews, whose request can post ACTION_RESET_SYS_ALERT and write
		// mStr into msgTv.
		mStr = getResources().getString(R.string.text_choose_alert);

		initViews();
	}

	private void initViews() {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button tipBtn = (Button) findViewById(R.id.tip_btn);
		tipBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mUrl = "http://web.example/m/wap/jbxts.htm";
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "小提示");
				intent.putExtra("mUrl", mUrl);
				startActivity(intent);
			}
		});
		
		// Must be assigned before doRequest below, because the handler writes to it.
		msgTv = (TextView) findViewById(R.id.msg_tv);

		ListView list = (ListView) findViewById(R.id.list);

		View emptyView = findViewById(R.id.list_empty);

		// The empty view replaces the list whenever the adapter has no rows.
		list.setEmptyView(emptyView);
		list.setDivider(null);

		// Replaces the adapter's own doRequest with a version that also reports an empty result to
		// this activity.
		mAdapter = new BuyGoldAdapter(mContext) {
			@Override
			protected void doRequest() {

				FetcherParams params = new FetcherParams(new UrlParse(
						"http://api.example/API/").appendRegion("User").appendRegion(
						"CardTypeList"));

				NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
					
					@Override
					public void sendSuccessMessage(String data) {
						try {
							JSONObject object = new JSONObject(data);
							int code = object.optInt("Code", -1);

							if (code == 0) {
								JSONArray array = object
										.getJSONArray("CardTypeList");

								int count = array.length();
								// Old rows are removed before the list is refilled, so repeated
								// requests do not duplicate entries.
								clear();
								for (int i = 0; i < count; i++) {
									JSONObject jsonBean = array
											.getJSONObject(i);

									PayTypeBean bean = PayTypeBean
											.getData(jsonBean);

									mBeanList.add(bean);
								}
								
								// With zero card types, only the activity handler is notified and
								// it shows mStr. No refresh message goes to the adapter.
								if (count == 0) {
									handler.sendEmptyMessage(ACTION_RESET_SYS_ALERT);
									return;
								}
								// Because ACTION_RESET_SYS_ALERT is 10001, the adapter's mHandler
								// reads this message as its refresh code and calls
								// notifyDataSetChanged. The message line is not touched on this
								// path.
								Message popmsg = new Message();
								popmsg.what = ACTION_RESET_SYS_ALERT;
								mHandler.sendMessage(popmsg);

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Errors are ignored: the list stays as it was and no message is shown.
					@Override
					public void sendErrorMessage(Throwable able) {
					}
				};

				NewNetFetcher fetcher = new NewNetFetcher();

				fetcher.request(params.toString(), fetchHandler);
			}
		};

		list.setAdapter(mAdapter);

		mAdapter.doRequest();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes the adapter's mBeanList.
				PayTypeBean mBean = mAdapter.getItem(position);

				// Type must not be null, because equals is called on it.
				if (mBean.Type.equals("000001")) {
					startActivity(new Intent(mContext, GetGoldIconActivity.class));
				} else {
					Intent intent = new Intent(mContext, ToPayGoldActivity.class);
					// The target page receives the card type code under the key CardType.
					intent.putExtra("CardType", mBean.Type);

					startActivity(intent);
				}

			}
		});
	}

}
