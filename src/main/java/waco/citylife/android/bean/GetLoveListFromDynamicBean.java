/*
 * Parses the like list of a dynamic post. The count goes into the instance field LoverNum, and
 * each entry of "LoverList" is converted by GetLoveListFromDynamicdetailBean.get into the static
 * mlikelist. Because that list is static, all instances share it, each parse replaces its
 * contents, and get() reads it back.
 */
package waco.citylife.android.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞列表实体
 * */
public class GetLoveListFromDynamicBean {
	public static List<GetLoveListFromDynamicdetailBean> mlikelist = new ArrayList<GetLoveListFromDynamicdetailBean>();
	public int LoverNum;
	
	
	public GetLoveListFromDynamicBean(){
	
	}
	
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("LoverNum", LoverNum);
			jsonObject.put("LoveList", mlikelist);
		

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	
	/**
	 * 返回数据
	 */
	public static GetLoveListFromDynamicBean get(String info){
		// Never returns null: invalid JSON or a missing key is swallowed. LoverNum is left at 0 or
		// at its parsed value, and the list keeps the entries added before the failure.
		GetLoveListFromDynamicBean bean = new GetLoveListFromDynamicBean();
		GetLoveListFromDynamicdetailBean deatilbean = new GetLoveListFromDynamicdetailBean();
		try{
			bean = new GetLoveListFromDynamicBean();
			deatilbean = new GetLoveListFromDynamicdetailBean();
			// Clearing first stops entries from an earlier call mixing with this one.
			mlikelist.clear();
			JSONObject jsonobj = new JSONObject(info);
			bean.LoverNum=jsonobj.getInt("LoverNum");
			JSONArray jsonArray = jsonobj.getJSONArray("LoverList");
			if(jsonArray.length()>0){
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject do_json = jsonArray.getJSONObject(i);
					deatilbean=GetLoveListFromDynamicdetailBean.get(do_json);
					mlikelist.add(deatilbean);
				}
				return bean;
			}

		}catch(Exception e){

		}
		return bean;
	}
	/**
	 * 返回数据
	 */
	public GetLoveListFromDynamicBean get(JSONObject json){
		// The bean is created before anything that can throw, so this method also returns a
		// non-null bean.
		GetLoveListFromDynamicBean bean = null;

		try{
			bean = new GetLoveListFromDynamicBean();
			bean.LoverNum = json.getInt("LoverNum");
			mlikelist.clear();
			JSONArray jsonArray = json.getJSONArray("LoverList");
			for (int i = 0; i < jsonArray.length(); i++) {  
				JSONObject do_json = jsonArray.getJSONObject(i);  
				GetLoveListFromDynamicdetailBean detailBean = GetLoveListFromDynamicdetailBean.get(do_json);
				mlikelist.add(detailBean);
			}
			return bean;
		}catch(Exception e){

		}
		return bean;
	}


	public List<GetLoveListFromDynamicdetailBean> get() {
		return mlikelist;
	}
	
}
