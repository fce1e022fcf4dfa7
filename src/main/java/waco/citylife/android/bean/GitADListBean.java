/*
 * Holds one advertisement entry and converts it to and from a JSON object with the keys ID,
 * PicUrl, Url, Title and Note.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class GitADListBean {
  
	public GitADListBean(){
		
	}
	
	public int ID;
	public String PicUrl;
	public String Url;
	public String Title;
	public String Note;
   
	@Override
	public String toString(){
	    JSONObject obj = new JSONObject();
	    try {
			obj.put("ID", ID);
			obj.put("PicUrl", PicUrl);
			obj.put("Url", Url);
			obj.put("Title", Title);
			obj.put("Note", Note);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return obj.toString();
	}
	
	
	
	/**
	 * 把字符串转化成实体
	 * */
	public static GitADListBean coverfromString(String info){
		// Never returns null. A null info yields a bean with ID 0 and null strings, and a JSON
		// error leaves the fields after the failing key unset.
		GitADListBean adlistbean = new GitADListBean();
		
		try {
			if(info!=null){
			JSONObject obj = new JSONObject(info);
			adlistbean.ID = obj.getInt("ID");
			adlistbean.PicUrl = obj.getString("PicUrl");
			adlistbean.Url = obj.getString("Url");
			adlistbean.Title = obj.getString("Title");
			adlistbean.Note = obj.getString("Note");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    
	    
		return adlistbean;
	}
	
	
}
