/*
 * Holds one daily-task reward row (day count, gold, popularity and gift) and fills it from a JSON
 * object in get. The opt getters turn a missing key into 0 or "".
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

public class TaskEveryDaysBean {
	
	public int Id;
	public int Days;
	public int TaskID;
	public int Golds;
	public int Popularitys;
	public int Gifts;
	public String GiftUrl = "";
	public String GiftName = "";

	public static TaskEveryDaysBean get(JSONObject obj) {
		TaskEveryDaysBean bean = new TaskEveryDaysBean();
		// Only a null obj lands in the catch. The bean is then returned with its defaults.
		try {
			bean.Id = obj.optInt("Id");
			bean.Days = obj.optInt("Days");
			bean.TaskID = obj.optInt("TaskID");
			bean.Golds = obj.optInt("Golds");
			bean.Popularitys = obj.optInt("Popularitys");
			bean.Gifts = obj.optInt("Gifts");
			bean.GiftUrl = obj.optString("GiftUrl");
			bean.GiftName = obj.optString("GiftName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

}
