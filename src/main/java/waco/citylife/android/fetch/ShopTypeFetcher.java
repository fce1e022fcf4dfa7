/*
 * Parses shop types, each a numeric code and a name, from the "ShopType" array into mList.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopTypeBean;

public class ShopTypeFetcher extends BaseFetch {
	
	
	List<ShopTypeBean> mList = new ArrayList<ShopTypeBean>();
	
	
	
	@Override
	public void request(Handler handle) {
		
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception {
		// Each element needs both TypeCode and TypeName; a missing key throws and leaves earlier
		// elements in mList. The list is not cleared, so repeated parses append.
		JSONArray array = object.getJSONArray("ShopType");
		int count = array.length();
		for(int i=0;i<count;i++) {
			ShopTypeBean bean = new ShopTypeBean();
			JSONObject temp = array.getJSONObject(i);
			bean.TypeCode = temp.getInt("TypeCode");
			bean.TypeName = temp.getString("TypeName");
			mList.add(bean);
		}	
	}
	
	
	
}
