/*
 * Builds a plugin entry from JSON, with every key required.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件实体
 * */
public class AttachmentBean {
	public int Id;
	public String PluginName;
	public String Status;// "Y"开启 "N"关闭

	public static AttachmentBean get(JSONObject json) {
		AttachmentBean bean = null;
		try {
			bean = new AttachmentBean();
			// Unlike the optInt-based beans, getInt and getString throw when a key is missing, so
			// a bean missing any field becomes null.
			bean.Id = json.getInt("Id");
			bean.PluginName = json.getString("PluginName");
			bean.Status = json.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
}
