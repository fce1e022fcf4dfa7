/*
 * Holds one task and its rewards (popularity, gold, gift) as sent by the server. get fills every
 * field with the opt getters, so a missing key gives 0 or "" in place of the field's default.
 */
package waco.citylife.android.bean;

import org.json.JSONObject;

public class TaskBean {

    public String TaskName;
    public int TaskId = 0;
    public int TaskAwardPopularity = 0;
    public int TaskAwardGold = 0;
    public String ButtonText = "";
    public String IfYouCanGet = "";
    public String TaskDetail = "";
    public int TaskAwardGift = 0;
    public String TaskAwardGiftUrl = "";
    public String GiftName = "";
	
    public static TaskBean get(JSONObject obj)
    {
    	TaskBean bean = new TaskBean();
    	// The opt getters do not throw, so this catch only matters for a null obj. In that case
    	// the bean comes back with its field defaults, and TaskName is null.
    	try {
			bean.TaskName = obj.optString("TaskName");
			bean.TaskId = obj.optInt("TaskId");
			bean.TaskAwardPopularity = obj.optInt("TaskAwardPopularity");
			bean.TaskAwardGold = obj.optInt("TaskAwardGold");
			bean.ButtonText = obj.optString("ButtonText");
			bean.IfYouCanGet = obj.optString("IfYouCanGet");
			bean.TaskDetail = obj.optString("TaskDetail");
			bean.TaskAwardGift = obj.optInt("TaskAwardGift");
			bean.TaskAwardGiftUrl = obj.optString("TaskAwardGiftUrl");
			bean.GiftName = obj.optString("GiftName");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return bean;
    }
}
