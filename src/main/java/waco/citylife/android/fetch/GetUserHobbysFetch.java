/*
 * Retrieves the hobby list from the User/GetHobbys service. There is no setter here, so request
 * sends whatever mParam already holds. parse replaces mlist with the list that
 * UserDefalutHobbyBean.get builds from the array text.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.UserDefalutHobbyBean;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserHobbysFetch extends BaseFetch {

	UserDefalutHobbyBean hobbybean;
	List<UserDefalutHobbyBean> mlist = new  ArrayList<UserDefalutHobbyBean>();
	@Override
	protected void parse(JSONObject object) throws Exception {
		JSONArray  hobbys=object.getJSONArray("UserInfoHobby");
	     // The old list object is emptied before being replaced, so a caller still holding an
	     // earlier getHobbylist result sees it become empty.
	     mlist.clear();
		 mlist=UserDefalutHobbyBean.get(hobbys.toString());
	}
	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("GetHobbys");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}
	public UserDefalutHobbyBean getUserHobbyInfo(){
		return hobbybean; 
		
		}
	public List<UserDefalutHobbyBean> getHobbylist(){
		return mlist; 
		
		}

}
