/*
 * Requests one page of dynamic posts for a zone, a shop or a user from User/GetUserDynamicMsgList,
 * bounded above or below by a post id. parse stores the total record count and turns each MsgList
 * entry into a UserDynamicBean, including LoverNum and its picture list. The results stay in
 * fields until the next parse.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Handler;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserDynamicMsgListFetch extends BaseFetch {
    List<UserDynamicBean> mList = new ArrayList<UserDynamicBean>();
    int totalCount = 0;
    /**
     * mAction picks the filter key: 1 sends ZoneID, 2 sends ShopID, and 3 sends UID plus SessionID
     * when a user is logged in; any other value sends no filter. DIDFlag 0 sends maxOminDID as
     * MaxID, 1 sends it as MinID, and anything else sends neither. Example: setParams(5, 2, 1, 20,
     * 300, 0) sends ShopID=5, PageIndex=1, PageSize=20 and MaxID=300.
     */
    public void setParams(int mID, int mAction, int PageIndex, int PageSize, int maxOminDID, int DIDFlag) {
        mParam.clear();
        if(mAction == 1){
            mParam.put("ZoneID", String.valueOf(mID));
        }
        if(mAction == 2){
            mParam.put("ShopID", String.valueOf(mID));
        }
        if(mAction == 3){
         mParam.put("UID", String.valueOf(mID));
         if (UserSessionManager.isLogin())
            mParam.put("SessionID", UserSessionManager.getSessionID());
        }
        mParam.put("PageIndex", String.valueOf(PageIndex));
        mParam.put("PageSize", String.valueOf(PageSize));
        if(DIDFlag == 0){
            mParam.put("MaxID", String.valueOf(maxOminDID));
        }
        if(DIDFlag == 1){
            mParam.put("MinID", String.valueOf(maxOminDID));
        }
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        mList.clear();
        // TotalRecords is read before the list, so a reply without it throws before any entry is
        // added, leaving mList empty after the clear.
        totalCount = object.getInt("TotalRecords");
        LogUtil.v("", "totalCount: "+totalCount);
        JSONArray array = object.getJSONArray("MsgList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject temp = array.getJSONObject(i);
            UserDynamicBean bean = new UserDynamicBean();
            bean.ID = temp.getInt("ID");
            bean.UID = temp.getInt("UID");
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
            // Entries from this endpoint also carry LoverNum; like the other getInt calls, a
            // missing key makes the parse throw.
            bean.LoverNum = temp.getInt("LoverNum");
            JSONArray picArray = temp.getJSONArray("PicList");
            int pCount = picArray.length();
            for (int j = 0; j < pCount; j++) {
                JSONObject picobject = picArray.getJSONObject(j);
                PicBean mBean = new PicBean();
                mBean.PicID = picobject.getInt("ID");
                mBean.SmallPicUrl = picobject.getString("SmallPicUrl");
                mBean.BigPicUrl = picobject.getString("BigPicUrl");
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

    /**
     * Holds the value from the latest parse, or 0 before any parse.
     */
    public int getTotalDynamicCount(){
        return this.totalCount;
    }
    
    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("GetUserDynamicMsgList");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
    
    /**
     * Returns the live list, which is cleared and refilled on each parse.
     */
    public List<UserDynamicBean> GetFetchList(){
        return this.mList;
    }
}
