/*
 * Loads a filtered, paged list of shops. setParams sets zone, type, tag, group, sort and keyword
 * filters, and setUrlParse adds the Shop/GetShopListByType path for NewBaseFetch. parse builds a
 * ShopBean from each ShopInfo and writes it to ShopTable. It also produces the comma-joined ID
 * string that getShopIDString returns alongside getList.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopBean;
import waco.citylife.android.table.ShopTable;

/**
 * 获取类别列表
 * 
 */
public class GetShopListByTypeFetch extends NewBaseFetch {

    List<ShopBean> mShopList = new ArrayList<>();
    /**
     * Holds the comma-joined IDs of the last parsed page; it is empty when that page had no shops.
     */
    String ShopIDStr = "";

    public GetShopListByTypeFetch() {
    }

    @Override
    protected void setUrlParse(UrlParse urlParse) {
        urlParse.appendRegion("Shop").appendRegion("GetShopListByType");
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Both outputs are reset so they reflect only this response.
        mShopList.clear();
        ShopIDStr = "";
        StringBuffer buffer = new StringBuffer();
        JSONArray array = object.getJSONArray("ShopList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = array.getJSONObject(i);
            // Each shop is stored in ShopTable inside the loop. Shops parsed before an entry that
            // throws are already saved, even though the parse fails.
            ShopBean bean = parseBean(obj);
            mShopList.add(bean);
            buffer.append(String.valueOf(bean.ShopID)).append(",");
            // 进行入库操作
            ShopTable.InsertOrUpdate(bean);
        }
        // The trailing comma is removed. For example, "5,9," becomes "5,9"; with no shops the
        // string stays empty.
        String mStr = buffer.toString();
        if (mStr.length() > 0) {
            ShopIDStr = mStr.substring(0, mStr.length() - 1);
        }
    }

    private ShopBean parseBean(JSONObject obj) throws JSONException {
        // Absent fields fall back to the opt defaults. The ZoneID is kept as a string, so a
        // missing one becomes "0".
        JSONObject json = obj.optJSONObject("ShopInfo");
        ShopBean bean = new ShopBean();
        bean.ShopID = json.optInt("ShopID");
        // 添加商圈ID
        bean.ZoneId = String.valueOf(json.optInt("ZoneID"));
        bean.SmallPicUrl = json.optString("SmallPicUrl");
        bean.Keyword = json.optString("Keyword");
        bean.ShopName = json.optString("ShopName");
        bean.Address = json.optString("Address");
        bean.AvgPrice = json.optInt("AvgPrice");
        bean.StarNum = json.optInt("StarNum");
        // 添加经纬度
        bean.Lat = json.optDouble("lat");
        bean.Lng = json.optDouble("lng");
        bean.RecommendedLevel = json.optInt("RecommendedLevel");

        // The tag and type ID lists are stored as the raw strings the server sends.
        bean.ShopTagIDList = json.optString("ShopTagIDList");
        bean.ShopTypeIDList = json.optString("ShopTypeIDList");

        return bean;
    }

    @Override
    protected void solveErrorWithErorCode(int code) {
    }

    public String getShopIDString() {
        return ShopIDStr;
    }

    public List<ShopBean> getList() {
        return mShopList;
    }

    /**
     * 加载数据
     * 
     * @param zoneid
     *            商户区域ID
     * @param typeid
     *            商户类型ID 0：全部
     * @param pageIndex
     *            翻页索引
     * @param pageSize
     *            每页总数
     * @param ShopTagID
     *            商户的属性ID 0:全部
     * @param groupID
     *            商户分组ID 0：全部
     * @param content
     *            排序方式
     * @param keyword
     *            搜索关键字
     */
    public void setParams(int zoneid, int typeid, int pageIndex, int pageSize,
            int ShopTagID, int groupID, String content, String keyword) {
        // Clearing first means each request carries exactly these eight keys. content and keyword
        // are put unchanged.
        mParam.clear();
        mParam.put("ZoneID", String.valueOf(zoneid));
        mParam.put("ShopTypeID", String.valueOf(typeid));
        mParam.put("PageIndex", String.valueOf(pageIndex));
        mParam.put("PageSize", String.valueOf(pageSize));
        mParam.put("ShopTagID", String.valueOf(ShopTagID));
        mParam.put("GroupID", String.valueOf(groupID));
        mParam.put("Content", content);
        mParam.put("KeyWord", keyword);
    }
}
