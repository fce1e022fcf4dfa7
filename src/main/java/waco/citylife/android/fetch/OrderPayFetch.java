/*
 * Pays a mall order. setParamters stores SessionID, ValiCode and OrderId, and request sends them
 * as ReqMsg to user/MallPay with the default callback, so the outcome reaches the handler only as
 * a reply code.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import waco.citylife.android.bean.OrderBean;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 商城订单支付
 */

public class OrderPayFetch extends BaseUserFetch {
	
	private OrderBean bean;
	List<OrderBean> mList = new ArrayList<OrderBean>();
	
	public void setParamters(String SessionID,String ValiCode,String OrderId) {
		// Clearing first means only these three keys are sent.
		mParam.clear();
		mParam.put("SessionID", String.valueOf(SessionID));
		mParam.put("ValiCode", String.valueOf(ValiCode));
		mParam.put("OrderId", String.valueOf(OrderId));
	}

	/**
	 * Reads nothing from the reply; a zero code is the whole success result.
	 */
	@Override
	protected void parse(JSONObject json) throws Exception {
		
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("user").appendRegion("MallPay");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	public OrderBean getorderbean(){
		return bean;
	}
}
