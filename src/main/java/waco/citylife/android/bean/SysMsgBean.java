/*
 * Represents a system message with text, link and type, plus a local read flag. Both getData
 * overloads build it from JSON, the string form going through the object form, and toString writes
 * it back with the read flag included.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgBean {

	public int MsgID;
	public String Text;
	public String Url;
	public int Type;
	public String TypeName;
	public long CreateDate;
	/**
	 * Set only on the client. getData never reads it, so parsing toString output brings it back as
	 * false.
	 */
	public boolean read = false;
	
	/**
	 * Missing keys give 0 or "" because opt getters are used, so this overload never fails on
	 * absent fields.
	 */
	public static SysMsgBean getData(JSONObject obj)
	{
		SysMsgBean bean = new SysMsgBean();
		bean.MsgID = obj.optInt("MsgID");
		bean.Text = obj.optString("Text");
		bean.Url = obj.optString("Url");
		bean.Type = obj.optInt("Type");
		bean.TypeName = obj.optString("TypeName");
		bean.CreateDate = obj.optLong("CreateDate");
		return bean;
	}
	
	/**
	 * Malformed text gives null, so callers must check the result.
	 */
	public static SysMsgBean getData(String info)
	{
		SysMsgBean bean = null;
		try {
			JSONObject obj = new JSONObject(info);
			bean = SysMsgBean.getData(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	public String toString()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("MsgID", MsgID);
			obj.put("Text", Text);
			obj.put("Url", Url);
			obj.put("Type", Type);
			obj.put("TypeName", TypeName);
			obj.put("CreateDate", CreateDate);
			obj.put("read",read);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
