/*
 * Fetches one page of the user's mall orders. setParamters fills SessionID, PageIndex and
 * PageSize, and request sends them as ReqMsg to User/MallGetOrderList. parse then adds one
 * OrderListBean per UserOrderList element to mList for getlist. Nothing here clears mList, so
 * successive pages are appended after earlier ones.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.OrderListBean;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 获取订单列表信息
 */

public class OrderListFetch extends BaseUserFetch {
	
	private OrderListBean bean;
	List<OrderListBean> mList = new ArrayList<OrderListBean>();
	
	public void setParamters(String SessionID,int PageIndex,int PageSize) {
		mParam.clear();
		mParam.put("SessionID", SessionID);
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("PageSize", String.valueOf(PageSize));
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		// getJSONArray throws when UserOrderList is missing, and an empty array adds nothing. A
		// missing field in element i throws after elements 0 to i-1 are already added; for
		// example, a bad third element leaves two new beans in the list.
		JSONArray jsonList = json.getJSONArray("UserOrderList");
		for(int i = 0;i<jsonList.length();i++)
		{
			JSONObject jsonMsg = jsonList.getJSONObject(i);
			
			// bean serves as the loop variable, so after the loop it holds only the last element
			// while the list holds all of them.
			bean = new OrderListBean();
			bean.Amount = jsonMsg.getInt("Amount");
			bean.Price = jsonMsg.getInt("Price");
			bean.OrderID = jsonMsg.getString("OrderID");
			bean.ReceiveType = jsonMsg.getInt("ReceiveType");
			bean.Receiver = jsonMsg.getString("Receiver");
			bean.ReceiverAdd = jsonMsg.getString("ReceiverAdd");
			bean.ReceiverTel = jsonMsg.getString("ReceiverTel");
			bean.ReceiverPeriod = jsonMsg.getString("ReceiverPeriod");
			bean.UID = jsonMsg.getInt("UID");
			bean.PayCode = jsonMsg.getString("PayCode");
			bean.PayStatus = jsonMsg.getString("PayStatus");
			bean.PrizeID = jsonMsg.getString("PrizeID");
			bean.Product = jsonMsg.getString("Product");
			bean.PayDate = jsonMsg.getString("PayDate");
			bean.Deadline = jsonMsg.getString("Deadline");
			bean.AddDate = jsonMsg.getString("AddDate");
			bean.ShipmentsStatus = jsonMsg.getString("ShipmentsStatus");
			bean.ZipCode = jsonMsg.getString("ZipCode");
			bean.PayStatusDesc = jsonMsg.getString("PayStatusDesc");
			bean.ShipmentsStatusDesc = jsonMsg.getString("ShipmentsStatusDesc");
			mList.add(bean);
		}
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("User").appendRegion("MallGetOrderList");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	
	public List<OrderListBean> getlist(){
		return mList;
	}
}
