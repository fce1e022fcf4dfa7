/*
 * Requests the list of payment card types and turns each CardTypeList entry into a PayTypeBean
 * through PayTypeBean.getData. The request carries no parameters, since setParamters only empties
 * the map, and results are read from getList after the handler has been notified.
 */
package waco.citylife.android.ui.activity.friend;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PayTypeBean;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class OfPayCardListFetch extends BaseUserFetch
{
	List<PayTypeBean> mList = new ArrayList<PayTypeBean>();
	
	public void setParamters()
	{
		mParam.clear();
	}
	
	@Override
	protected void parse(JSONObject object) throws Exception
	{
		// Each parse replaces earlier results; a malformed entry stops parsing and keeps only the
		// entries read before it.
		mList.clear();
		
		JSONArray array = object.getJSONArray("CardTypeList");
		int count = array.length();
		for (int i = 0; i < count; i++)
		{
			JSONObject jsonBean = array.getJSONObject(i);
			PayTypeBean bean = PayTypeBean.getData(jsonBean);
			mList.add(bean);
		}
	}
	
	public List<PayTypeBean> getList()
	{
		return mList;
	}
	
	@Override
	public void request(Handler handle)
	{
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://service.example/API/");
		parse.appendRegion("User").appendRegion("CardTypeList");
		// Even the empty map is sent as the ReqMsg value.
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

}
