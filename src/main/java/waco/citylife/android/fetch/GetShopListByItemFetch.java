/*
 * Loads one page of shops for a zone, sorted by an action code. setParams fills mParam, and
 * setUrlParse adds the Shop/GetShopListByItem path used by NewBaseFetch. parse builds lightweight
 * ShopBeans from each ShopInfo object and also produces a comma-joined string of their IDs, which
 * getShopIDString returns next to getList.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopBean;

public class GetShopListByItemFetch extends NewBaseFetch {
    List<ShopBean> mList = new ArrayList<>();
    /**
     * Holds the comma-joined IDs of the shops in the last parsed page; it is empty when the page
     * had none.
     */
    String ShopIDStr = "";

    public GetShopListByItemFetch() {
    }

    /**
     * 获取类别列表参数设置
     * 
     * @param zoneid
     *            商圈ID
     * @param action
     *            0 默认 1 距离近 2 星级数量多 3 人气数值高 4 消费价格低 5 消费价格高
     * @param pageindex
     * @param pagesize
     * @param deviceid
     *            设备ID
     */
    public void setParams(int zoneid, int action, int pageindex, int pagesize,
            String deviceid) {
        // Every value is sent as a string; deviceid is put unchanged.
        mParam.clear();
        mParam.put("ZoneID", String.valueOf(zoneid));
        mParam.put("Action", String.valueOf(action));
        mParam.put("PageIndex", String.valueOf(pageindex));
        mParam.put("PageSize", String.valueOf(pagesize));
        mParam.put("DeviceID", deviceid);
    }

    @Override
    protected void setUrlParse(UrlParse urlParse) {
        urlParse.appendRegion("Shop").appendRegion("GetShopListByItem");
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Both outputs are reset so they describe only this response.
        mList.clear();
        ShopIDStr = "";
        StringBuffer buffer = new StringBuffer();
        JSONArray array = object.getJSONArray("ShopList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = array.getJSONObject(i);
            ShopBean bean = parseBean(obj);
            mList.add(bean);
            // A comma follows each ID, and the last comma is cut below. For example, IDs 12 and 34
            // give "12,34," and then "12,34". An empty ShopList leaves ShopIDStr empty.
            buffer.append(String.valueOf(bean.ShopID)).append(",");
        }
        String mStr = buffer.toString();
        if (mStr.length() > 0) {
            ShopIDStr = mStr.substring(0, mStr.length() - 1);
        }

    }

    private ShopBean parseBean(JSONObject obj) throws JSONException {

        JSONObject json = obj.optJSONObject("ShopInfo");
        ShopBean bean = new ShopBean();
        // The shop fields use opt getters, so an absent key becomes 0, an empty string or NaN (for
        // the coordinates) instead of failing.
        bean.ShopID = json.optInt("ShopID");
        bean.SmallPicUrl = json.optString("SmallPicUrl");
        bean.Keyword = json.optString("Keyword");
        bean.ShopName = json.optString("ShopName");
        bean.Address = json.optString("Address");
        bean.AvgPrice = json.optInt("AvgPrice");
        // Coordinates are read from the lowercase keys lat and lng.
        bean.Lat = json.optDouble("lat");
        bean.Lng = json.optDouble("lng");
        bean.StarNum = json.optInt("StarNum");
        bean.RecommendedLevel = json.optInt("RecommendedLevel");
        return bean;
    }

    @Override
    protected void solveErrorWithErorCode(int code) {
    }

    public List<ShopBean> getList() {
        return mList;
    }

    public String getShopIDString() {
        return ShopIDStr;
    }
}
