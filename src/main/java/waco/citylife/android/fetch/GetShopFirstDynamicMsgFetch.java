/*
 * Fetches the newest user post for a shop. addParams sets ShopID, and request sends it to
 * User/GetShopFirstDynamicMsg with BaseFetch's default callback. parse maps each MsgList entry
 * into a UserDynamicBean, including its nested pictures and shop details. getDynamicList returns
 * the result after the handler is notified.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.PicBean;
import waco.citylife.android.bean.UserDynamicBean;
import waco.citylife.android.net.NetFetcherImp;

/**
 * 获取商户下的最新一条动态
 * 
 */
public class GetShopFirstDynamicMsgFetch extends BaseFetch {

    /**
     * Replaced on every parse. Callers read it through getDynamicList.
     */
    List<UserDynamicBean> mList = new ArrayList<>();

    /**
     * 添加参数
     * 
     * @param ShopID
     *            商户ID
     */
    public void addParams(int ShopID) {
        mParam.clear();
        mParam.put("ShopID", String.valueOf(ShopID));
    }

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Emptied first so a repeated request does not append to the previous result.
        mList.clear();

        JSONArray array = object.getJSONArray("MsgList");
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject temp = array.getJSONObject(i);
            UserDynamicBean bean = new UserDynamicBean();

            // Every field is read with a strict getter, so one missing key throws and stops the
            // parse. Beans added before the failing entry remain in mList.
            bean.ID = temp.getInt("ID");
            bean.UID = temp.getInt("UID");
            // longID carries the same value as the int ID, widened to long.
            bean.longID = bean.ID;
            bean.Nickname = temp.getString("Nickname");
            bean.IconPicUrl = temp.getString("IconPicUrl");
            bean.BigPicUrl = temp.getString("BigPicUrl");
            bean.Sex = temp.getInt("Sex");
            bean.LikeNum = temp.getInt("LikeNum");
            bean.Mood=temp.getInt("Mood");
            bean.PopularityNum=temp.getInt("PopularityNum");
            bean.WealthNum=temp.getInt("WealthNum");
            bean.PointsNum=temp.getInt("PointsNum");
            // The JSON key and the field share this exact spelling; changing either one breaks the
            // mapping.
            bean.ReviewNUm=temp.getInt("ReviewNUm");
            bean.Msg = temp.getString("Msg");
            bean.LoverNum = temp.getInt("LoverNum");

            // Each picture becomes a PicBean appended to this post's own PicList, in the order the
            // response lists them.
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

    @Override
    public void request(Handler handle) {
        // Each call builds a new fetcher and a new callback bound to the given handler, so
        // concurrent requests do not share transport state. They do share mParam and mList.
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.example/API/");
        parse.appendRegion("User").appendRegion("GetShopFirstDynamicMsg");
        parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }

    public List<UserDynamicBean> getDynamicList() {
        return mList;
    }
}
