/*
 * Loads one page of replies to a dynamic post from User/GetUserDynamicReviewMsgList and turns each
 * MsgList entry into a DynamicReviewBean. setParams sets the post id, page index and page size,
 * and request sends them as ReqMsg with the handler's default callback. parse refills mList, which
 * GetFetchList returns.
 */
package waco.citylife.android.ui.weibotrends;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.DynamicReviewBean;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.NetFetcherImp;

public class GetUserDynamicReviewFetch extends BaseFetch {
    List<DynamicReviewBean> mList = new ArrayList<DynamicReviewBean>();

    public void setParams(String DynamicID, int PageIndex, int PageSize) {
        mParam.clear();
        // A null DynamicID is sent as the text "null".
        mParam.put("DynamicID", String.valueOf(DynamicID));
        mParam.put("PageIndex", String.valueOf(PageIndex));
        mParam.put("PageSize", String.valueOf(PageSize));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Each parse replaces the previous page instead of adding to it; a missing key throws
        // mid-loop and leaves only the entries parsed so far.
        mList.clear();
        JSONArray array = object.getJSONArray("MsgList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject temp = array.getJSONObject(i);
            DynamicReviewBean bean = new DynamicReviewBean();
            bean.ID = temp.getInt("ID");
            bean.UID = temp.getInt("UID");
            bean.Nickname = temp.getString("Nickname");
            bean.IconPicUrl = temp.getString("IconPicUrl");
            bean.BigPicUrl = temp.getString("BigPicUrl");
            bean.Sex = temp.getInt("Sex");
            bean.LikeNum = temp.getInt("LikeNum");
            bean.Mood = temp.getInt("Mood");
            bean.PopularityNum = temp.getInt("PopularityNum");
            bean.WealthNum = temp.getInt("WealthNum");
            bean.PointsNum = temp.getInt("PointsNum");
            // ToReviewID and DynamicID are read as ints, while the id passed to setParams is a
            // String.
            bean.ToReviewID = temp.getInt("ToReviewID");
            bean.DynamicID = temp.getInt("DynamicID");
            bean.Msg = temp.getString("Msg");
            bean.CreateDate = temp.getLong("CreateDate");
            mList.add(bean);
        }

    }

    @Override
    public void request(Handler handle) {
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("GetUserDynamicReviewMsgList");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
    
    /**
     * Returns the list object itself, so holders see it cleared and refilled by the next parse.
     */
    public List<DynamicReviewBean> GetFetchList(){
        return this.mList;
    }
    
}
