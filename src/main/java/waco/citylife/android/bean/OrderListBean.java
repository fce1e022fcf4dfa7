/*
 * Holds one order as it appears in an order list, adding the points total Price and item count
 * Amount to the fields OrderBean has, and renders it as JSON object text in toString. Every value
 * is written as a JSON string, so Price 300 becomes "300", and no method here reads the text back.
 */
package waco.citylife.android.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.util.StringUtil;

public class OrderListBean implements Serializable{
	/**
	 * Java serialization checks this id when an OrderListBean is read back; changing it breaks
	 * reading copies stored earlier.
	 */
	private static final long serialVersionUID = 5L;
	

	/**
	 * Fully qualified class name, usable as a log tag.
	 */
	public static final String Tag = OrderListBean.class.getName();

	
	public String OrderID;						   // -         	订单ID
	public String Receiver;						   // -			收货人
	public int Price;							   // -            消费总积分
	public int Amount;							   // -            商品数量
	public int ReceiveType;						   // -			收货方式0：无效；1：自提2：快递
	public String ReceiverTel;					   // -			收货人手机
	public int UID;								   // -         	抽奖人
	public String PrizeID;						   // -         	奖品ID
	public String ReceiverAdd;					   // -			收货地址
	public String ReceiverPeriod;				   // -			收货时间
	public String PayDate;						   // -			支付时间
	public String Deadline;						   // -			截止时间
	public String AddDate;						   // -			添加时间                       
	public String PayCode;						   // -          支付码（财付通，支付宝）
	public String PayStatus;					   // -			支付状态：Y：已支付；N：未支付；D：已删除
	public String PayStatusDesc;				   // - 			支付状态描述     
	public String ShipmentsStatus;				   // -			发货状态：Y：已发货；N：未发货
	public String ShipmentsStatusDesc;			   // -          发货状态描述
	public String ZipCode;						   // -          邮政编码
	/**
	 * Product is not among the keys toString writes.
	 */
	public String Product;
	
	
	public OrderListBean() {
		super();
	}

	@Override
	public String toString(){
		JSONObject json = new JSONObject();
		try {
			// Numeric fields go through String.valueOf too, so an unset Amount is written as "0",
			// a string, rather than the number 0.
			json.put("Amount", String.valueOf(this.Amount));
			// A null String field becomes the text "null" through String.valueOf instead of being
			// omitted.
			json.put("OrderID", String.valueOf(this.OrderID));
			// Receiver is the one field passed through StringUtil.getFilterString rather than
			// String.valueOf.
			json.put("Receiver", StringUtil.getFilterString(this.Receiver));
			json.put("ReceiveType", String.valueOf(this.ReceiveType));
			json.put("ReceiverTel", String.valueOf(this.ReceiverTel));
			json.put("UID", String.valueOf(this.UID));
			json.put("PrizeID", String.valueOf(this.PrizeID));
			json.put("ReceiverAdd", String.valueOf(this.ReceiverAdd));
			json.put("Price", String.valueOf(this.Price));
			json.put("ReceiverPeriod", String.valueOf(this.ReceiverPeriod));
			json.put("PayDate", String.valueOf(this.PayDate));
			json.put("Deadline", String.valueOf(this.Deadline));
			json.put("AddDate", String.valueOf(this.AddDate));
			json.put("PayCode", String.valueOf(this.PayCode));
			json.put("PayStatus", String.valueOf(this.PayStatus));
			json.put("PayStatusDesc", String.valueOf(this.PayStatusDesc));
			json.put("ShipmentsStatus", String.valueOf(this.ShipmentsStatus));
			json.put("ShipmentsStatusDesc", String.valueOf(this.ShipmentsStatusDesc));
			json.put("ZipCode", String.valueOf(this.ZipCode));
			
		} catch (JSONException e) {
			// The exception is only printed; the text returned then holds just the keys put before
			// the failure.
			e.printStackTrace();
		}
		return json.toString();
	}
}
