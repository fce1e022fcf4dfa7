/*
 * Turns a JSON array of name/value pairs into config beans held in a static list.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSysConfigBean {
	public static List<GetSysConfigBean> mlist=new ArrayList<GetSysConfigBean>();
	public String ConfigName;
	public String ConfigValue;
	
	public GetSysConfigBean(){
		
	}
	
	
	public static List<GetSysConfigBean> getbean(String info)throws Exception{
		// The same static list is cleared and returned on each call, so a result from an earlier
		// call changes too; if parsing throws partway, the list keeps the entries added so far.
		mlist.clear();
		JSONArray jsonArray=new JSONArray(info);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject=jsonArray.getJSONObject(i);
			GetSysConfigBean bean=new GetSysConfigBean();
			bean.ConfigName=jsonObject.getString("ConfigName");
			bean.ConfigValue=jsonObject.getString("ConfigValue");
			mlist.add(bean);
		}
		return mlist;
	}
}
