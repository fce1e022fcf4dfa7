/*
 * Requests a page of QR-code gifts for a shop from the shop API and turns the JSON reply into
 * ShopQRCodeGiftsBean objects. setParams fills the shared parameter map, and request, which reads
 * that map, encodes it into the ReqMsg query value and sends it with the default callback bound to
 * the given Handler. parse then rebuilds the list that getList returns.
 */
package waco.citylife.android.ui.shops;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.ShopQRCodeGiftsBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseUserFetch;
import waco.citylife.android.net.NetFetcherImp;

public class ShopQRCodeGiftsFetch extends BaseUserFetch {
    List<ShopQRCodeGiftsBean> mFetchList = new ArrayList<ShopQRCodeGiftsBean>();

    public ShopQRCodeGiftsFetch() {
    }

    public void setParams(int PageIndex,int PageSize,int shopID,String deviceID) {
        // Clearing first keeps parameters from an earlier call from carrying over; the session ID
        // is read at call time.
        mParam.clear();
        mParam.put("SessionID", UserSessionManager.sessionID);
        mParam.put("PageIndex", String.valueOf(PageIndex));
        mParam.put("PageSize", String.valueOf(PageSize));
        mParam.put("ShopID", String.valueOf(shopID));
        mParam.put("DeviceID", deviceID);
    }
    
    @Override
    protected void parse(JSONObject object) throws Exception {
        // Each reply replaces the list; a reply without ShopQRCodeGiftsList makes getJSONArray
        // throw, and that exception leaves parse.
        mFetchList.clear();
        JSONArray array = object.getJSONArray("ShopQRCodeGiftsList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject jsonBean = array.getJSONObject(i);
            ShopQRCodeGiftsBean bean = ShopQRCodeGiftsBean.getBean(jsonBean);
            mFetchList.add(bean);
        }
    }

    public List<ShopQRCodeGiftsBean> getList() {
        // Returns the field itself, so holders of it see the contents of the next parse.
        return mFetchList;
    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse urlParam = (new UrlParse("http://api.shops.example/API/")).appendRegion(
                "Shop").appendRegion("ShopQRCodeGifts");
        urlParam.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(urlParam.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
}
