/*
 * Loads full shop records for a given set of shop IDs. setParams stores the ID list, setUrlParse
 * adds the Shop/GetShopList path for NewBaseFetch, and parse turns the ShopInfo object of each
 * ShopList entry into a ShopBean through ShopBean.get.
 */
package waco.citylife.android.fetch;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopBean;

public class GetShopDataByIDFetch extends NewBaseFetch {
    List<ShopBean> list = new ArrayList<>();

    public GetShopDataByIDFetch() {
    }

    @Override
    protected void setUrlParse(UrlParse urlParse) {
        urlParse.appendRegion("Shop").appendRegion("GetShopList");
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Clearing means the list reflects only the latest response. A missing ShopList or
        // ShopInfo makes the strict getters throw.
        list.clear();
        JSONArray array = object.getJSONArray("ShopList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject obj = array.getJSONObject(i);
            JSONObject mo = obj.getJSONObject("ShopInfo");
            ShopBean mBean = ShopBean.get(mo);
            list.add(mBean);
        }
    }

    @Override
    protected void solveErrorWithErorCode(int code) {
    }

    public List<ShopBean> getList() {
        return list;
    }

    /**
     * 按商户ID列表加载数据
     * 
     * @param shopIdList
     *            商户ID列表
     */
    public void setParams(String shopIdList) {
        mParam.clear();
        // The string is sent as given. It can be the comma-joined form that getShopIDString
        // produces in the list fetches.
        mParam.put("ShopIDList", shopIdList);
    }
}
