/*
 * Loads the list of pay card types and shows one row per type. doRequest fetches the list; on a
 * Code of 0 it replaces mBeanList with beans parsed from CardTypeList, then sends a message to
 * mHandler, which calls notifyDataSetChanged.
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
import waco.citylife.android.bean.PayCardInfoBean;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;

/** 充值中心  item_adapter  */
public class OfPayInfoAdapter extends BaseListViewAdapter<PayInfoHolder, PayCardInfoBean> {
	
	/**
	 * Message code that mHandler treats as a request to redraw the list.
	 */
	final int ACTION_TO_REFRESH_ADAPTER_LIST = 10001;
	
	/**
	 * Built with no Looper, so it runs on the thread that creates the adapter, whatever thread the
	 * fetch callback uses.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == ACTION_TO_REFRESH_ADAPTER_LIST){
				// 刷新数据...
				notifyDataSetChanged();
			}
			
		}
	};
	
	public OfPayInfoAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	protected void setViewContent(PayInfoHolder holder, PayCardInfoBean bean, int position) {
		
	}

	@Override
	protected View createItem() {
		return  View.inflate(context, R.layout.pay_type_item, null);
	}

	@Override
	protected PayInfoHolder initHolder(View view) {
		PayInfoHolder holder = new PayInfoHolder();
		// Caches the row's views so they are looked up once per row view.
		holder.typeName = (TextView) view.findViewById(R.id.pay_type);
		holder.lyBg = (RelativeLayout) view.findViewById(R.id.buy_gold_ly);
		return holder;
	}

	@Override
	protected void doRequest() {
		FetcherParams params = new FetcherParams(new UrlParse("http://api.host.example/API/").appendRegion("User").appendRegion("CardTypeList"));
		// 请求回调...
		NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
					
					@Override
					public void sendSuccessMessage(String dataJson) {
						try {
							JSONObject state = new JSONObject(dataJson);
							// A reply without Code gives -1, so it counts as a failure and the
							// list is left as it was.
							int code = state.optInt("Code", -1);
							if (code == 0) {
								JSONArray array = state.getJSONArray("CardTypeList");
								int length = array.length();
								// 清空集合
								clear();
								for (int i = 0; i < length; i++) {
									JSONObject dataObj = array.getJSONObject(i);
									// If an element fails to parse, the list keeps the entries
									// added so far and no refresh is sent.
									mBeanList.add(PayCardInfoBean.getData(dataObj));
								}
								Message popmsg = new Message();
								popmsg.what = ACTION_TO_REFRESH_ADAPTER_LIST;
								mHandler.sendMessage(popmsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void sendErrorMessage(Throwable error) {
						
					}
				};
		new NewNetFetcher().request(params.toString(), fetchHandler);
	}
	
	private void clear() {
		mBeanList.clear();
	}

}
