/*
 * Converts shop types, each with a list of child types, to and from JSON using the keys CodeID,
 * CodeName, IconUrl and ChildList. ListToString and toJSON write the data, and initDataFromString
 * and initDataFromJSONObject read it back. Each child goes through ShopTypeChildBean.toJSON and
 * getBean, so both directions use the same child format.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopTypeBean {

	public int TypeCode = 0;
	public String TypeName = "";
	public String IconUrl = "";
	public List<ShopTypeChildBean> childList = new ArrayList<ShopTypeChildBean>();
	
	/**
	 * The list must not be null. An empty list gives "[]".
	 */
	public static String ListToString(List<ShopTypeBean> list)
	{
		JSONArray array = new JSONArray();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			ShopTypeBean bean = list.get(i);
			JSONObject obj = bean.toJSON();
			array.put(obj);
		}
		return array.toString();
	}
	
	/**
	 * Only a malformed outer array throws here. Errors inside an element are caught in
	 * initDataFromJSONObject, which still returns a bean.
	 */
	public static List<ShopTypeBean> initDataFromString(String info) throws JSONException
	{
		JSONArray array = new JSONArray(info);
		List<ShopTypeBean> mList = new ArrayList<ShopTypeBean>();
		int count = array.length();
		for (int i = 0; i < count; i++) {
			ShopTypeBean bean = initDataFromJSONObject(array.getJSONObject(i));
			mList.add(bean);
		}
		return mList;
	}
	
	
	public static ShopTypeBean initDataFromJSONObject(JSONObject temp){
		ShopTypeBean bean = new ShopTypeBean();
		// getInt, getString and getJSONArray throw when a key is missing, and the catch ends the
		// filling there. If "IconUrl" is absent, for example, TypeCode and TypeName are set, but
		// IconUrl stays "" and childList stays empty. The bean is returned either way, never null.
		try {
			bean.TypeCode = temp.getInt("CodeID");
			bean.TypeName = temp.getString("CodeName");
			bean.IconUrl = temp.getString("IconUrl");
			JSONArray array = temp.getJSONArray("ChildList");
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject tObj = array.getJSONObject(i);
				ShopTypeChildBean mBean = ShopTypeChildBean.getBean(tObj);
				bean.childList.add(mBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Gives the same JSON text that toJSON builds, so the result can be parsed back with
	 * initDataFromJSONObject.
	 */
	public String toString()
	{
		JSONObject obj = toJSON();
		return obj.toString();
	}
	
	public JSONObject toJSON()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("CodeID", TypeCode);
			obj.put("CodeName", TypeName);
			obj.put("IconUrl", IconUrl);
			JSONArray array = new JSONArray();
			int count = childList.size();
			for (int i = 0; i < count; i++) {
				ShopTypeChildBean tBean = childList.get(i);
				array.put(tBean.toJSON());
			}
			obj.put("ChildList", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
}
