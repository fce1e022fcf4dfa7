/*
 * Requests a shop's activity data from the path built from the regions Shop and ShopActivity,
 * sending only the shop id as ShopID; the parse and error hooks do nothing with the response.
 */
package waco.citylife.android.ui.shops;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.fetch.NewBaseFetch;

public class ShopIndentFetch extends NewBaseFetch {

    @Override
    protected void setUrlParse(UrlParse urlParse) {
	urlParse.appendRegion("Shop").appendRegion("ShopActivity");
    }

    @Override
    protected void parse(JSONObject json) throws Exception {
	
    }

    @Override
    protected void solveErrorWithErorCode(int code) {
	
    }

    public void setParams(int ShopID) {
	mParam.put("ShopID", String.valueOf(ShopID));
    }

}
