/*
 * Asks the server for the Sina POI ids tied to one shop and keeps the count and the first id.
 * setParams must run before request, because request serializes whatever mParam holds into the
 * ReqMsg value.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;

public class GetShopSinaPOIIDFetch extends BaseFetch {

    public int counts = 0;
    public String poiID = "";
    
    public void setParams(int ShopID) {
        mParam.clear();
        mParam.put("ShopID", String.valueOf(ShopID));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        JSONArray temp = object.getJSONArray("ShopSinaPOIList");
        counts = temp.length();
        // When the list is empty, poiID is not touched, so it keeps its value from an earlier
        // parse or the initial empty string.
        if(counts > 0){
            poiID = temp.getJSONObject(0).getString("SinaPOIID");
        }
        
    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("Shop").appendRegion("GetShopSinaPOIID");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
    
}
