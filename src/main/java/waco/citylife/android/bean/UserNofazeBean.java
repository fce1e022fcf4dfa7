/*
 * Do-not-disturb setting read from JSON, with "" and 0 for absent keys.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

/**
 * 免打扰时段
 * */
public class UserNofazeBean {
	public String Status;// "Y"开启
	public int StartTime;
	public int EndTime;

	public static UserNofazeBean get(JSONObject json) {
		UserNofazeBean bean = new UserNofazeBean();
		bean.Status = json.optString("Status");
		bean.StartTime = json.optInt("StartTime");
		// StartTime and EndTime are copied exactly as the reply sends them.
		bean.EndTime = json.optInt("EndTime");
		return bean;
	}
}
