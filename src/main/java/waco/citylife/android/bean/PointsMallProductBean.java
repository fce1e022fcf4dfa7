/*
 * Describes one points-mall item and turns it into JSON object text in toString; nothing here
 * parses it back. Text fields go through StringUtil.getFilterString and numeric ones through
 * String.valueOf, so every value in the output is a JSON string, e.g. NeedPoints 500 becomes
 * "500".
 */
package waco.citylife.android.bean;

import java.io.Serializable;

import org.json.JSONObject;

import waco.citylife.android.util.StringUtil;

/*
 * 功能描述：          积分商场物品
*/

public class PointsMallProductBean implements Serializable{
	public int ID;                 // - *      礼物ID
	public String Name;            // - *   	      礼物名称
	public String PicUrl;          // - *       礼物Logo URL
	public int NeedPoints;         // - *       需要的积分点数
	public int Type;               // - *       礼物类型（0：非折扣，1：折扣）
	public String Identifier;      // - *       折扣识别码
	/**
	 * Held as a long number; this class does not fix its unit.
	 */
	public long BeginTime;             // - *       开始时间
	public long EndTime;               // - *       结束时间
	public String Note;            // - *       描述
	public int Amount;             // - *       总共数量
	public int Balance;            // - *       剩余数量（有效的数量，即可抽奖的数量）
	
	
	public PointsMallProductBean(){
	}
	
	@Override
	public String toString(){
		JSONObject json = new JSONObject();
		try {
			json.put("ID", String.valueOf(ID));
			json.put("Name", StringUtil.getFilterString(Name));
			json.put("PicUrl", StringUtil.getFilterString(PicUrl));
			json.put("NeedPoints", String.valueOf(NeedPoints));
			json.put("Type", String.valueOf(Type));
			json.put("Identifier", StringUtil.getFilterString(Identifier));
			json.put("BeginTime", String.valueOf(BeginTime));
			json.put("EndTime", String.valueOf(EndTime));
			json.put("Note", StringUtil.getFilterString(Note));
			json.put("Amount", String.valueOf(Amount));
			json.put("Balance", String.valueOf(Balance));
		} catch (Exception e) {
		}
		// Any exception in the puts above is swallowed without a trace, so the text returned then
		// holds only the keys put before it.
		return json.toString();
	}
	
}
