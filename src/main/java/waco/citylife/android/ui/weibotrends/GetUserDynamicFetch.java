/*
 * Fetches one user dynamic post by its id from the User/GetUserDynamicMsg endpoint and turns each
 * entry of the reply's MsgList into a UserDynamicBean with its pictures. setParams fills mParam,
 * and request sends it as the ReqMsg value with the handler's default callback. parse fills mList,
 * which GetFetchList hands out.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserDynamicFetch extends BaseFetch {
    List<UserDynamicBean> mList = new ArrayList<UserDynamicBean>();

    public void setParams(String DynamicID) {
        mParam.clear();
        // String.valueOf on a null id yields the text "null" rather than failing.
        mParam.put("DynamicID", String.valueOf(DynamicID));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Clearing first makes each parse replace the list instead of appending to it. Because
        // fields are read with getInt and getString, a missing key throws mid-loop and leaves only
        // the entries parsed so far.
        mList.clear();
        JSONArray array = object.getJSONArray("MsgList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject temp = array.getJSONObject(i);
            UserDynamicBean bean = new UserDynamicBean();
            bean.ID = temp.getInt("ID");
            bean.UID = temp.getInt("UID");
            // longID carries the same value as the int ID.
            bean.longID=bean.ID;
            bean.Nickname = temp.getString("Nickname");
            bean.IconPicUrl = temp.getString("IconPicUrl");
            bean.BigPicUrl = temp.getString("BigPicUrl");
            bean.Sex = temp.getInt("Sex");
            bean.LikeNum = temp.getInt("LikeNum");
            bean.Mood = temp.getInt("Mood");
            bean.PopularityNum = temp.getInt("PopularityNum");
            bean.WealthNum = temp.getInt("WealthNum");
            bean.PointsNum = temp.getInt("PointsNum");
            bean.ReviewNUm = temp.getInt("ReviewNUm");
            bean.Msg = temp.getString("Msg");
            JSONArray picArray = temp.getJSONArray("PicList");
            int pCount = picArray.length();
            for (int j = 0; j < pCount; j++) {
                JSONObject picobject = picArray.getJSONObject(j);
                PicBean mBean = new PicBean();
                mBean.PicID = picobject.getInt("ID");
                mBean.SmallPicUrl = picobject.getString("SmallPicUrl");
                mBean.BigPicUrl = picobject.getString("BigPicUrl");
                // Pictures are kept in the order the server lists them.
                bean.PicList.add(mBean);
            }
            bean.ShopID = temp.getInt("ShopID");
            bean.ShopZoneID = temp.getInt("ShopZoneID");
            bean.ShopName = temp.getString("ShopName");
            bean.Address = temp.getString("Address");
            bean.CreateDate = temp.getLong("CreateDate");
            
            mList.add(bean);
        }

    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("GetUserDynamicMsg");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
    
    /**
     * Returns the live list, which the next parse clears and refills.
     */
    public List<UserDynamicBean> GetFetchList(){
        return this.mList;
    }
    
}
