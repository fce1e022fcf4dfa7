/*
 * Places a mall order. One of two setParamters overloads fills mParam, and request sends it as the
 * encoded ReqMsg to User/MallPlaceOrder through NetFetcherImp. On a zero reply code, parse turns
 * the UserOrder object into an OrderBean that getorderbean returns. setParamters must run before
 * request, because request reads mParam when it builds the URL.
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
 * 提交商城订单
 */

public class OrderFetch extends BaseUserFetch {
	
	private OrderBean bean;
	List<OrderBean> mList = new ArrayList<OrderBean>();
	
	/**
	 * Full order form with delivery details. mParam is cleared first so that keys from the shorter
	 * overload or an earlier order are not sent along.
	 */
	public void setParamters(int ReceiveType,String Tel,int Amount,String ReceiverPeriod,String SessionID,
			String Receiver,String ZipCode,int ID,String Address) {
		mParam.clear();
		mParam.put("ReceiveType", String.valueOf(ReceiveType));
		mParam.put("Tel", Tel);
		mParam.put("Amount", String.valueOf(Amount));
		mParam.put("ReceiverPeriod", ReceiverPeriod);
		mParam.put("SessionID", String.valueOf(SessionID));
		mParam.put("Receiver", Receiver);
		mParam.put("ZipCode", ZipCode);
		mParam.put("ID", String.valueOf(ID));
		mParam.put("Address", Address);
	}
	
	/**
	 * Shorter form carrying only the item ID, phone, session and amount; it also clears mParam
	 * first.
	 */
	public void setParamters(int ID,String Tel,String SessionID,int Amount) {
		mParam.clear();
		mParam.put("ID", String.valueOf(ID));
		mParam.put("Tel", Tel);
		mParam.put("SessionID", String.valueOf(SessionID));
		mParam.put("Amount", String.valueOf(Amount));
	}

	@Override
	protected void parse(JSONObject json) throws Exception {
		
		JSONObject jsonList = json.getJSONObject("UserOrder");
		
		// The bean is replaced before its fields are read. If any getString or getInt throws on a
		// missing key, getorderbean is left returning a partly filled bean.
		bean = new OrderBean();
		
		bean.OrderID = jsonList.getString("OrderID");
		bean.ReceiveType = jsonList.getInt("ReceiveType");
		bean.Receiver = jsonList.getString("Receiver");
		bean.ReceiverAdd = jsonList.getString("ReceiverAdd");
		bean.ReceiverTel = jsonList.getString("ReceiverTel");
		bean.ReceiverPeriod = jsonList.getString("ReceiverPeriod");
		bean.UID = jsonList.getInt("UID");
		bean.PayCode = jsonList.getString("PayCode");
		bean.PayStatus = jsonList.getString("PayStatus");
		bean.PrizeID = jsonList.getString("PrizeID");
		bean.Product = jsonList.getString("Product");
		bean.PayDate = jsonList.getString("PayDate");
		bean.Deadline = jsonList.getString("Deadline");
		bean.AddDate = jsonList.getString("AddDate");
		bean.ShipmentsStatus = jsonList.getString("ShipmentsStatus");
		bean.ZipCode = jsonList.getString("ZipCode");
		bean.PayStatusDesc = jsonList.getString("PayStatusDesc");
		bean.ShipmentsStatusDesc = jsonList.getString("ShipmentsStatusDesc");
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://backend.example/API/");
		parse.appendRegion("User").appendRegion("MallPlaceOrder");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	/**
	 * Returns null until a reply has reached parse.
	 */
	public OrderBean getorderbean(){
		return bean;
	}
}
