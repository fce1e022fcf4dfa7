/*
 * Pages through system ads from the User/GetSysAd endpoint and maps each AdList entry to a
 * GitADListBean. setParams fixes the page and ad type before request, and getAdList returns the
 * beans that parse collected.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.GitADListBean;
import waco.citylife.android.net.NetFetcherImp;

public class GitAdListFetch extends BaseFetch{
	/**
	 * PageIndex and PageSize are sent as given with no range check, and a null AdType is sent as
	 * the text "null".
	 */
	public void setParams(int PageIndex,int PageSize,String AdType){
		mParam.clear();
		mParam.put("PageIndex", String.valueOf(PageIndex));
		mParam.put("PageSize", String.valueOf(PageSize));
		mParam.put("AdType",String.valueOf(AdType));
}
	

	@Override
	protected void parse(JSONObject object) throws Exception {
		// maddList is never cleared, so parsing successive pages on one instance builds a single
		// list that grows across pages.
		JSONArray array = object.getJSONArray("AdList");
		int count = array.length();
		 for(int i = 0; i < count; i++){
		JSONObject temp = array.getJSONObject(i);
		GitADListBean b = new GitADListBean();
			b.ID = temp.getInt("ID");
			b.Title = temp.getString("Title");
			b.PicUrl = temp.getString("PicUrl");
			b.Url = temp.getString("Url");
			b.Note = temp.getString("Note");
			maddList.add(b);
		}
	}

	List<GitADListBean> maddList = new ArrayList<GitADListBean>();
	@Override
	public void request(Handler handle) {
		NetFetcherImp request = new NetFetcherImp();
		String url = "http://api.service.example/API/";
		UrlParse mURL = new UrlParse(url);
		mURL.appendRegion("User").appendRegion("GetSysAd");
		mURL.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		request.setUrl(mURL.toString());
		request.setCallBack(getDefaultCallback(handle));
		request.request();
	}
	public List<GitADListBean> getAdList() {
		return maddList;
	}
}
