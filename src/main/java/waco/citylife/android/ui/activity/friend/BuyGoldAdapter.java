/*
 * Lists payment card types as framed rows and can fetch them itself from User/CardTypeList. The
 * fetch callback clears mBeanList, appends one PayTypeBean per JSON entry and posts
 * ACTION_TO_REFRESH_ADAPTER_LIST to mHandler, which calls notifyDataSetChanged. Each row shows the
 * type name inside a top, middle or bottom frame, depending on its position.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.PayTypeBean;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;

/**
 * 购买金币适配器
 */
public class BuyGoldAdapter extends BaseListViewAdapter<BuyGoldViewHolder, PayTypeBean> {

	/**
	 * Must stay equal to BuyGoldActivity's ACTION_RESET_SYS_ALERT, because that activity posts its
	 * own 10001 code to mHandler to refresh this list.
	 */
	final int ACTION_TO_REFRESH_ADAPTER_LIST = 10001;
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_TO_REFRESH_ADAPTER_LIST) {

				notifyDataSetChanged();
			}
		}
	};

	public BuyGoldAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void setViewContent(BuyGoldViewHolder holder, final PayTypeBean bean, final int position) {
		holder.typeName.setText(bean.Name);

		// With 3 rows, row 0 gets frame_top, row 1 frame_middle and row 2 frame_bottom. With a
		// single row, position 0 is also lastItem, but the top check comes first, so it gets
		// frame_top.
		final int lastItem = getCount() - 1;
		if (position == 0) {
			holder.lyBg.setBackgroundResource(R.drawable.frame_top);
		} else if (position == lastItem) {
			holder.lyBg.setBackgroundResource(R.drawable.frame_bottom);
		} else {
			holder.lyBg.setBackgroundResource(R.drawable.frame_middle);
		}
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.pay_type_item, null);
	}

	@Override
	protected BuyGoldViewHolder initHolder(View view) {
		BuyGoldViewHolder holder = new BuyGoldViewHolder();
		holder.typeName = (TextView) view.findViewById(R.id.pay_type);
		holder.lyBg = (RelativeLayout) view.findViewById(R.id.buy_gold_ly);
		
		return holder;
	}

	@Override
	protected void doRequest() {

		FetcherParams params = new FetcherParams(new UrlParse("http://api.example/API/")
				.appendRegion("User")
				.appendRegion("CardTypeList"));

		NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
			
			@Override
			public void sendErrorMessage(Throwable able) {
			}
			
			@Override
			public void sendSuccessMessage(String data) {
				try {
					JSONObject object = new JSONObject(data);
					int code = object.optInt("Code", -1);

					// Any other Code leaves the list unchanged and sends no refresh.
					if (code == 0) {
						// getJSONArray throws if CardTypeList is missing. That lands in the catch
						// before clear(), so the old rows stay.
						JSONArray array = object.getJSONArray("CardTypeList");

						int count = array.length();
						
						// Clearing before appending makes each fetch replace the rows rather than
						// add to them.
						clear();
						for (int i = 0; i < count; i++) {
							JSONObject jsonBean = array.getJSONObject(i);

							// Beans are added exactly as getData returns them, with no null check.
							PayTypeBean bean = PayTypeBean.getData(jsonBean);

							mBeanList.add(bean);
						}
						
						Message popmsg = new Message();
						popmsg.what = ACTION_TO_REFRESH_ADAPTER_LIST;
						mHandler.sendMessage(popmsg);
						
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		NewNetFetcher fetcher = new NewNetFetcher();

		fetcher.request(params.toString(), fetchHandler);

	}

	public void clear() {
		mBeanList.clear();
	}

}
