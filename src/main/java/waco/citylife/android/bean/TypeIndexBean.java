/*
 * Home-menu entries, read from JSON and written back to a JSON array string for caching.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页菜单项
 * */
public class TypeIndexBean {
	public int ItemID;
	public String ItemTitle;
	public String ItemInfo;// 副标题
	public String IconUrl;
	public String Url;// 不为空时打开网页
	public String State;// "Y"显示

	public static TypeIndexBean getData(JSONObject json) {
		TypeIndexBean bean = new TypeIndexBean();
		bean.ItemID = json.optInt("ItemID");
		bean.ItemTitle = json.optString("ItemTitle");
		bean.ItemInfo = json.optString("ItemInfo");
		bean.IconUrl = json.optString("IconUrl");
		bean.Url = json.optString("Url");
		bean.State = json.optString("State");
		return bean;
	}

	/**
	 * 解析ListToJSONString保存的缓存
	 */
	public static List<TypeIndexBean> getList(String info) {
		List<TypeIndexBean> list = new ArrayList<TypeIndexBean>();
		try {
			JSONArray array = new JSONArray(info);
			for (int i = 0; i < array.length(); i++) {
				// A parse error stops the loop and keeps the entries read so far.
				list.add(getData(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Writes the same six keys that getData reads, so getList(ListToJSONString(list)) gives back
	 * equal entries. The one exception is that a null string field is left out by put and comes
	 * back as "".
	 */
	public static String ListToJSONString(List<TypeIndexBean> list) {
		JSONArray array = new JSONArray();
		try {
			for (TypeIndexBean bean : list) {
				JSONObject obj = new JSONObject();
				obj.put("ItemID", bean.ItemID);
				obj.put("ItemTitle", bean.ItemTitle);
				obj.put("ItemInfo", bean.ItemInfo);
				obj.put("IconUrl", bean.IconUrl);
				obj.put("Url", bean.Url);
				obj.put("State", bean.State);
				array.put(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}
}
