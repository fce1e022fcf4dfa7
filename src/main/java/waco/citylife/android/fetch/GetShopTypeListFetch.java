/*
 * Loads the shop type categories, the zones with their sub-zones, and an ad entry for a zone.
 * setParams sets ZoneID, and request sends it to Shop/GetShopTypeList with BaseFetch's default
 * callback. parse appends to three lists, fills shopad and saves the raw type array in
 * preferences. getShopTypeList reorders a selection of the types, and clearn is the only way to
 * empty the lists before the instance is reused.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopADBean;
import waco.citylife.android.bean.ShopTypeBean;
import waco.citylife.android.bean.ShopTypeListBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.SharePrefs;

/**
 * 类别选择
 * 
 */
public class GetShopTypeListFetch extends BaseFetch {

    List<ShopTypeBean> mShopTypeList = new ArrayList<>();// 店铺类型列表服务器返回的列表
    List<ShopTypeListBean> mZoneList = new ArrayList<>();// 商圈及其子类对象列表
    List<ShopTypeBean> mChildList = new ArrayList<>();// 商圈下的自类
    /**
     * clearn replaces this object with a new one, and parse fills whichever instance is current at
     * that time.
     */
    ShopADBean shopad = new ShopADBean();// 周边广告

    public GetShopTypeListFetch() {
    }

    /**
     * 设置参数
     * 
     * @param zoneID
     *            商圈ID
     */
    public void setParams(int zoneID) {
        mParam.clear();
        mParam.put("ZoneID", String.valueOf(zoneID));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Icon, IconUrl and ADUrl are read with strict getters at the top level, so if any is
        // missing the parse stops before the type list is read.
        JSONArray array = object.getJSONArray("ShopTypeList");
        shopad.Icon = object.getInt("Icon");
        shopad.IconUrl = object.getString("IconUrl");
        shopad.ADUrl = object.getString("ADUrl");
        int count = array.length();
        // Types are appended, not replaced, so calling clearn before a repeated request keeps
        // results from accumulating.
        for (int i = 0; i < count; i++) {
            JSONObject temp = array.getJSONObject(i);
            ShopTypeBean bean = ShopTypeBean.initDataFromJSONObject(temp);
            mShopTypeList.add(bean);
        }
        // 保存店铺类别列表
        SharePrefs.set(SystemConst.appContext, "key_shop_type_list",
                array.toString());
        // 添加商圈数据
        JSONArray zoneArray = object.getJSONArray("ZoneList");
        int zoneCount = zoneArray.length();
        for (int i = 0; i < zoneCount; i++) {
            JSONObject temp = zoneArray.getJSONObject(i);
            ShopTypeListBean bean = new ShopTypeListBean();
            // 获取子商圈数据
            JSONArray childlist = temp.getJSONArray("ChildList");
            if (childlist != null) {
                for (int j = 0; j < childlist.length(); j++) {
                    JSONObject temp1 = childlist.getJSONObject(j);
                    ShopTypeBean childbean = new ShopTypeBean();
                    childbean.TypeCode = temp1.getInt("CodeID");
                    childbean.TypeName = temp1.getString("CodeName");
                    // Children are added to the zone's own ChildList in the order they appear.
                    bean.ChildList.add(j, childbean);
                    // Inserting at index j puts each zone's children ahead of those from earlier
                    // zones. For example, zones with children [a,b] and then [c] produce
                    // mChildList [c,a,b].
                    mChildList.add(j, childbean);
                }
            } else {
                bean.ChildList = null;
            }
            bean.TypeCode = temp.getInt("CodeID");
            bean.TypeName = temp.getString("CodeName");
            // 添加到集合中去
            mZoneList.add(bean);
        }

    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("Shop").appendRegion("GetShopTypeList");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }

    /**
     * 按照规则返回店铺类别列表
     * 
     * @return 店铺类别列表
     */
    public List<ShopTypeBean> getShopTypeList() {
        // The result depends on the number of types. Up to 5 are copied as they are, and with 4 or
        // 5 the third and fourth entries are swapped. 6 or 7 give an empty list. With 8 or more,
        // indices 0, 1, 2, 5 and 7 are taken and then swapped. For example, t0..t9 gives
        // [t0,t1,t2,t5,t7], which becomes [t0,t1,t5,t2,t7].
        List<ShopTypeBean> shoptypeList = new ArrayList<>();
        int count = mShopTypeList.size();
        if (count <= 5) {
            shoptypeList.addAll(mShopTypeList);
            if (count >= 4) {
                resortShopTypeList(shoptypeList);
            }
        }
        if (count >= 8) {
            for (int i = 0; i < count; i++) {
                ShopTypeBean mBean = mShopTypeList.get(i);
                // 取前3项及第6、8项
                if (i < 3) {
                    // The list starts empty, so inserting at i for i below 3 is the same as
                    // appending.
                    shoptypeList.add(i, mBean);
                }
                if (i == 5 || i == 7) {
                    shoptypeList.add(mBean);
                }
            }
            resortShopTypeList(shoptypeList);
            return shoptypeList;
        }
        return shoptypeList;
    }

    private void resortShopTypeList(List<ShopTypeBean> shoptypeList) {
        // 调换第三项和第四项的顺序
        ShopTypeBean mBean = shoptypeList.get(2);
        ShopTypeBean mBean3 = shoptypeList.get(3);
        shoptypeList.set(2, mBean3);
        shoptypeList.set(3, mBean);
    }

    /**
     * 店铺商圈的子商圈
     * 
     * @return 子商圈列表
     */
    public List<ShopTypeBean> getChildList() {
        return mChildList;
    }

    /**
     * 商圈列表
     * 
     * @return 商圈列表
     */
    public List<ShopTypeListBean> getZoneList() {
        return mZoneList;
    }

    /**
     * 周边广告
     * 
     * @return 广告信息
     */
    public ShopADBean getAD() {
        return shopad;
    }

    /**
     * 清除
     */
    public void clearn() {
        // The lists are cleared in place, but shopad is replaced, so callers holding the old ad
        // bean keep the old data.
        mShopTypeList.clear();
        mZoneList.clear();
        mChildList.clear();
        shopad = new ShopADBean();
    }

}
