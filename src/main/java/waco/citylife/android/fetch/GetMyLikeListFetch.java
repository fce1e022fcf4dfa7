/*
 * Loads a user list for the session and `Action`, then serves it for an alphabetically indexed
 * view. `parse` builds a `FriendChatBean` per `UserList` entry with a sort key from the nickname.
 * `getShopList` and `getStrArray` both sort `mList` with the same comparator, so position i in the
 * list matches entry i in the section array.
 */
package waco.citylife.android.fetch;

import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.util.PinYinUtil;

public class GetMyLikeListFetch extends BaseUserFetch {
    public void setParams(int Acction) { 
        mParam.clear();
        mParam.put("SessionID", UserSessionManager.getSessionID());
        mParam.put("Action", String.valueOf(Acction));
    }

    List<FriendChatBean> mList = new ArrayList<FriendChatBean>();

    @Override
    protected void parse(JSONObject object) throws Exception {
        // Cleared first, so only the latest reply is kept.
        mList.clear();
        JSONArray userlist = object.getJSONArray("UserList");
        JSONObject jsob = new JSONObject();
        int len = userlist.length();
        for (int i = 0; i < len; i++) {
            jsob = new JSONObject();
            jsob = userlist.getJSONObject(i);
            FriendChatBean bean = new FriendChatBean();
            bean.UID = jsob.getInt("UID");
            bean.Nickname = jsob.getString("Nickname");
            bean.IconPicUrl = jsob.getString("IconPicUrl");
            bean.Signature = jsob.getString("Signature");
            bean.Sex = jsob.getInt("Sex");
            // The key is `PinYinUtil.getFirstSpell` of the nickname, upper-cased, so sorting does
            // not depend on the case of the letters it returns.
            bean.sortKey = PinYinUtil.getFirstSpell(bean.Nickname)
                    .toUpperCase();
            mList.add(bean);
        }

    }

    public List<FriendChatBean> getShopList() {
       // Sorts `mList` in place on each call and returns that same list, not a copy.
       Collections.sort(mList, new MyComparator());
        return mList;
    }

    String[] sections;

    /**
     * Gives one entry per bean, not one per distinct letter. For example, three beans give three
     * entries even when two share a letter, so index i lines up with the sorted list.
     */
    public String[] getStrArray() {
        Collections.sort(mList, new MyComparator());
        ArrayList<String> sectionList = new ArrayList<String>();
        int count = mList.size();
        for (int i = 0; i < count; i++) {
            String sortKey = mList.get(i).sortKey;
            String sortChar = PinYinUtil.getAlpha(mList.get(i).sortKey);
            sectionList.add(sortChar);
        }
        // The array is rebuilt on every call and is also kept in `sections`.
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
        return sections;
    }

    class MyComparator implements Comparator<FriendChatBean> {
        @Override
        public int compare(FriendChatBean lhs, FriendChatBean rhs) {
            // Orders by `String.compareTo`, which compares the UTF-16 code units of the keys.
            return lhs.sortKey.compareTo(rhs.sortKey);
        }
    }

    @Override
    public void request(Handler handle) {
        // Encodes `mParam` into `ReqMsg` when called, so `setParams` must come first.
        NetFetcherImp transfer = new NetFetcherImp();
        UrlParse parse = new UrlParse("http://api.service.example/API/");
        parse.appendRegion("User").appendRegion(
                "GetMyLikeList");
        parse.putValue("ReqMsg", getParams(mParam) + "");
        transfer.setUrl(parse.toString());
        transfer.setCallBack(getDefaultCallback(handle));
        transfer.request();
    }
}
