/*
 * Holds one user's privacy setting and converts it to and from JSON; toString writes Id and UserId
 * as numbers under the same keys the get overloads read.
 */
package waco.citylife.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：          隐私设置
*/
public class PrivacyBean {
	/**
	 * A bean built by the constructor alone keeps these defaults, so its Status is "Y".
	 */
	public int Id = 0;         	             // - *      主键
	public int UserId= 0;           	     // - *      用户ID  
	public String PrivacyName="";       	 // - *      属性名
	public String Status= "Y";               // - *      Y：显示，N：隐藏
	
	public PrivacyBean() {
	}
	
	@Override
	public String toString(){
		JSONObject json = new JSONObject();
		try {
			json.put("Id", this.Id);
			json.put("PrivacyName", this.PrivacyName);
			json.put("Status", this.Status);
			json.put("UserId", this.UserId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * Requires all four keys; a parse error or a missing key prints the exception and yields null.
	 */
	public static PrivacyBean get(String jsonStr){
		PrivacyBean bean = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			bean = new PrivacyBean();
			bean.Id = json.getInt("Id");
			bean.UserId = json.getInt("UserId");
			bean.PrivacyName = json.getString("PrivacyName");
			bean.Status = json.getString("Status");
		} catch (JSONException e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	
	
	/** Integer                 Id                   - *    Id   
	 *  Integer                 UserId               - *    用户ID
	 *  String                  PrivacyName          - *    隐私项目名
	 *  String                  Status               - *    状态 (Y-显示,N-不显示)
	 */
	public static  PrivacyBean get(JSONObject json)throws JSONException{
		// An absent Id or UserId becomes 0, but a missing PrivacyName or Status throws
		// JSONException to the caller rather than yielding null.
		PrivacyBean infoBean = new PrivacyBean();
			infoBean.Id = json.optInt("Id");
			infoBean.UserId = json.optInt("UserId");
			infoBean.PrivacyName = json.getString("PrivacyName");
			infoBean.Status= json.getString("Status");
		return infoBean;
	}
}
