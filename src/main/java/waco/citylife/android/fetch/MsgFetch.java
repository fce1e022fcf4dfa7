/*
 * Fetches the logged-in user's pending message list, turns each JSON entry into a MsgBean, counts
 * unread system and chat messages, and stores the beans in SQLite. requestAync builds the session
 * request and hands the response to getCallback. On success that calls parse; on error -1 it logs
 * in once more and repeats the request, and otherwise it reports mList to the caller. parse clears
 * and refills mList and both counters under mLock, so they always describe only the latest
 * response. doTestPase runs parse and then broadcasts the new counts so listeners can refresh.
 */
package waco.citylife.android.fetch;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.INetCallback;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.sqlite.SQLiterSyncFetcherImp;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.friend.FriActivity;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

/**
 * ClassName：MsgFetch
 * Description:消息列表获取实现类
 */
public class MsgFetch extends BaseFetch {
    private static final String TAG = "MsgFetch";
    /**
     * Beans from the most recent parse. The same list instance is handed to FetchCallback and
     * returned by getList, and the next parse empties it.
     */
    List<MsgBean> mList = new ArrayList<MsgBean>();
    // 未读系统消息
    public int mSystemMsgCount = 0;
    // 未读聊天消息
    public int mChatMsgCount = 0;

    public String sameMsgBean;
    // 是否已经重新登录
    boolean hadLogin = false;
    /**
     * Guards parse so two responses cannot interleave their clearing and filling of mList and the
     * counters.
     */
    private final Object mLock = new Object();

    @Override
    protected void parse(JSONObject object) throws Exception {

        synchronized (mLock) {
            LogUtil.e(TAG, "Doing   Parse");

            // Resetting here means each parse reports only this response; without it, counts from
            // earlier fetches would accumulate.
            mList.clear();
            mSystemMsgCount = 0;
            mChatMsgCount = 0;
            // When no session is logged in, nothing is parsed and mList and both counters stay at
            // their just-cleared empty values.
            if (UserSessionManager.isLogin()) {
                JSONArray array = object.getJSONArray("MsgList");

                String cs = array.toString();
                String ss = SharePrefs.get(SystemConst.appContext, "key_msg_keep_unique", "a");
                // 与上次的消息列表比较，结果未使用
                ss.equals(cs);
                // The serialized array replaces the previous response's copy under
                // key_msg_keep_unique on every logged-in parse.
                SharePrefs.set(SystemConst.appContext, "key_msg_keep_unique", cs);

                int leng = array.length();

                for (int i = 0; i < leng; i++) {
                    JSONObject json = array.getJSONObject(i);

                    LogUtil.i(TAG, "json = " + json);
                    MsgBean msgBean = new MsgBean();
                    // optInt and optString give 0 or an empty string for missing keys, so absent
                    // fields never throw here.
                    msgBean.FromUID = json.optInt("FromUID");
                    msgBean.Msg = json.optString("Msg");
                    msgBean.CreateDate = json.optLong("CreateDate");
                    msgBean.MsgType = json.optInt("MsgType");
                    msgBean.MsgID = json.optInt("MsgID");
                    msgBean.Nickname = json.optString("Nickname");
                    msgBean.IconPicUrl = json.optString("IconPicUrl");
                    msgBean.Constellation = json.optInt("Constellation");
                    msgBean.Age = json.optInt("Age");
                    msgBean.Sex = json.optInt("Sex");
                    msgBean.PopularityNum = json.optInt("PopularityNum");
                    msgBean.WealthNum = json.optInt("WealthNum");
                    // ToUID is the current user's id from preferences, or 0 if none is stored; it
                    // is set again after the profile merge below.
                    msgBean.ToUID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);

                    // Types 1, 6, 7, 9 and 10 take their profile from the local friend table:
                    // nickname and icon only where the server left them empty, sex and age always.
                    if (msgBean.MsgType == 1 || msgBean.MsgType == 6 || msgBean.MsgType == 7 || msgBean.MsgType == 9 || msgBean.MsgType == 10) {


                        // Type 9 entries are attributed to the fixed sender id 10000 before the
                        // lookup, so the table row for that id supplies their profile.
                        if (msgBean.MsgType == 9) {
                            msgBean.FromUID = 10000;
                        }


                        // The lines below read mInfo without a null check, so they rely on
                        // searchFriendInfo returning a bean even for a uid it does not know.
                        FriendChatBean mInfo = UserTable.searchFriendInfo(SystemConst.appContext, String.valueOf(msgBean.FromUID));

                        if (StringUtil.isEmpty(msgBean.Nickname)) {
                            msgBean.Nickname = mInfo.Nickname;
                        }
                        if (StringUtil.isEmpty(msgBean.IconPicUrl)) {
                            msgBean.IconPicUrl = mInfo.IconPicUrl;
                        }
                        // Unlike nickname and icon, sex and age overwrite the server values
                        // unconditionally.
                        msgBean.Sex = mInfo.Sex;
                        msgBean.Age = mInfo.Age;

                        LogUtil.e("MsgFetch", "nickname = " + msgBean.Nickname + " iconpicUrl = " + msgBean.IconPicUrl + " sex = " + msgBean.Sex + "age = " + msgBean.Age + "单前id =" + SharePrefs.get(SystemConst.appContext, "key_user_uid", 0));

                    }

                    msgBean.ToUID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);

                    // Types 0, 2, 3, 4, 5, 9 and 11 feed mSystemMsgCount, and 1, 6, 7, 8 and 10
                    // feed mChatMsgCount. Other types are still added to mList but counted
                    // nowhere.
                    switch (msgBean.MsgType) {
                        case 0:
                            mSystemMsgCount++;
                            break;
                        case 1:
                            // 已成为好友的提示语不计入未读
                            if ("我们已经是好友了，现在我们可以开始对话啦！".equals(msgBean.Msg)) {
                                msgBean.read = true;
                            } else {
                                mChatMsgCount++;
                            }
                            break;
                        case 2:
                            // For type 2, Msg holds a nested JSON object. A Msg that is not valid
                            // JSON throws out of parse, abandoning the rest of the array and the
                            // database insert, and getCallback then never calls mCallback.
                            JSONObject fobject2 = new JSONObject(msgBean.Msg);
                            msgBean.Age = fobject2.optInt("FriendAge");
                            // The sender is replaced by the friend described in the payload, and
                            // Msg by its Text field, so the raw JSON is not kept.
                            msgBean.FromUID = fobject2.optInt("FriendID");
                            msgBean.IconPicUrl = fobject2.optString("FriendIconUrl");
                            msgBean.Nickname = fobject2.optString("FriendNickName");
                            msgBean.PopularityNum = fobject2.optInt("FriendPopulatityNum");
                            msgBean.Sex = fobject2.optInt("FriendSex");
                            msgBean.WealthNum = fobject2.optInt("FriendWealthNum");
                            msgBean.Msg = fobject2.optString("Text");
                            msgBean.TextPS = fobject2.optString("TextPS");
                            msgBean.FriendPointsNum = fobject2.optInt("FriendPointsNum");
                            mSystemMsgCount++;
                            break;
                        case 3:
                            JSONObject fCompleteObj = new JSONObject(msgBean.Msg);
                            // Same payload layout as type 2, plus ReviewState.
                            msgBean.Age = fCompleteObj.optInt("FriendAge");
                            msgBean.FromUID = fCompleteObj.optInt("FriendID");
                            msgBean.IconPicUrl = fCompleteObj.optString("FriendIconUrl");
                            msgBean.Nickname = fCompleteObj.optString("FriendNickName");
                            msgBean.PopularityNum = fCompleteObj.optInt("FriendPopulatityNum");
                            msgBean.Sex = fCompleteObj.optInt("FriendSex");
                            msgBean.WealthNum = fCompleteObj.optInt("FriendWealthNum");
                            msgBean.ReviewState = fCompleteObj.optInt("ReviewState");
                            msgBean.Msg = fCompleteObj.optString("Text");
                            msgBean.FriendPointsNum = fCompleteObj.optInt("FriendPointsNum");
                            msgBean.TextPS = fCompleteObj.optString("TextPS");
                            mSystemMsgCount++;

                            // 审核通过时把对方存入好友表
                            if (msgBean.ReviewState == 1 && !UserTable.isFriends(SystemConst.appContext, String.valueOf(msgBean.FromUID))) {
                                // Only uid, nickname, icon and sex are copied into the new friend
                                // row.
                                FriendChatBean bean = new FriendChatBean();
                                bean.UID = msgBean.FromUID;
                                bean.Nickname = msgBean.Nickname;
                                bean.IconPicUrl = msgBean.IconPicUrl;
                                bean.Sex = msgBean.Sex;

                                UserTable.insert(SystemConst.appContext, bean);
                            }
                            break;
                        case 4:
                            //接受礼物提示
                            JSONObject giftObj = new JSONObject(msgBean.Msg);
                            msgBean.FromUID = giftObj.optInt("FriendID");
                            msgBean.IconPicUrl = giftObj.optString("FriendIconUrl");
                            msgBean.Nickname = giftObj.optString("FriendNickName");
                            msgBean.Sex = giftObj.optInt("FriendSex");
                            msgBean.Msg = giftObj.optString("Text");
                            msgBean.TextPS = giftObj.optString("TextPS");
                            mSystemMsgCount++;
                            break;
                        case 5:
                            //评论消息
                            JSONObject commentObj = new JSONObject(msgBean.Msg);
                            // Msg becomes the comment text, while the id and text of the comment
                            // being answered go to ToReviewID and ToReviewMsg.
                            msgBean.DynamicID = commentObj.optInt("DynamicID");
                            msgBean.FromUID = commentObj.optInt("FriendID");
                            msgBean.IconPicUrl = commentObj.optString("FriendIconUrl");
                            msgBean.Nickname = commentObj.optString("FriendNickName");
                            msgBean.Sex = commentObj.optInt("FriendSex");
                            msgBean.ReviewID = commentObj.optInt("ReviewID");
                            msgBean.Msg = commentObj.optString("ReviewMsg");
                            msgBean.ToReviewID = commentObj.optInt("ToReviewID");
                            msgBean.ToReviewMsg = commentObj.optString("ToReviewMsg");
                            mSystemMsgCount++;
                            break;
                        case 6:
                            // 图片
                            JSONObject msgObj = new JSONObject(msgBean.Msg);
                            // Picture messages keep Msg as the raw JSON; only the URLs and
                            // thumbnail size are copied out.
                            msgBean.SmallPicUrl = msgObj.optString("SmallPicUrl");
                            msgBean.BigPicUrl = msgObj.optString("BigPicUrl");
                            msgBean.SmallPicHeight = msgObj.optInt("SmallPicHeight");
                            msgBean.SmallPicWidth = msgObj.optInt("SmallPicWidth");
                            mChatMsgCount++;
                            break;
                        case 7:
                            // 语音
                            JSONObject voiceMsgObj = new JSONObject(msgBean.Msg);
                            // Voice messages also keep the raw JSON in Msg, with the file URL and
                            // length copied out.
                            msgBean.FileUrl = voiceMsgObj.optString("FileUrl");
                            msgBean.FileLen = voiceMsgObj.optInt("FileLen");
                            mChatMsgCount++;
                            break;
                        case 8:
                            mChatMsgCount++;
                            break;
                        case 9:
                            // 小秘书消息
                            msgBean.Nickname = "夜都市小秘书";
                            JSONObject Obj = new JSONObject(msgBean.Msg);
                            msgBean.Msg = Obj.optString("Text");
                            mSystemMsgCount++;
                            break;
                        case 10:
                            // 地图单聊
                            JSONObject ojbj = new JSONObject(msgBean.Msg);
                            msgBean.Lat = ojbj.optDouble("Lat");
                            msgBean.Lng = ojbj.optDouble("Lng");
                            msgBean.LocationDesc = ojbj.optString("LocationDesc");

                            // Msg is rewritten as one text line; for example Lat 1.5, Lng 2.0 and
                            // LocationDesc X give lat:1.5lng:2.0locades:X.
                            msgBean.Msg="lat:"+msgBean.Lat+"lng:"+msgBean.Lng+"locades:"+msgBean.LocationDesc;
                            mChatMsgCount++;
                            break;
                        case 11:

                            JSONObject objlikeobj = new JSONObject(msgBean.Msg);
                            // Same sender fields as type 4, plus the liked object's id, type and
                            // picture id.
                            msgBean.FromUID = objlikeobj.optInt("FriendID");
                            msgBean.IconPicUrl = objlikeobj.optString("FriendIconUrl");
                            msgBean.Nickname = objlikeobj.optString("FriendNickName");
                            msgBean.Sex = objlikeobj.optInt("FriendSex");
                            msgBean.ObjectID = objlikeobj.optInt("ObjectID");
                            msgBean.Msg = objlikeobj.optString("Text");
                            msgBean.TextPS = objlikeobj.optString("TextPS");
                            msgBean.ObjectType = objlikeobj.optString("ObjectType");
                            msgBean.ObjectPicID = objlikeobj.optInt("ObjectPicID");
                            mSystemMsgCount++;
                            break;
                    }
                    // ExtensionsData is copied from the outer entry for every type after the
                    // switch, so the type-specific rewrites never touch it.
                    msgBean.ExtensionsData = json.optString("ExtensionsData");

                    // Every entry is added whatever its type, and the whole list is written to
                    // SQLite in one pass after the loop.
                    mList.add(msgBean);
                }
                // 插入消息到数据库中
                insertDataToSQLite();

                LogUtil.i(TAG, "收到消息执行数据库完成------------------------");
            } else {
                // The full response, not only MsgList, is saved, replacing any response parked
                // earlier.
                SharePrefs.set(SystemConst.appContext, "key_again_receive_msg", object.toString());
            }
        }
    }

    /**
     * Intentionally empty: this fetcher is driven through requestAync rather than the
     * Handler-based request.
     */
    @Override
    public void request(Handler handle) {
    }

    /**
     * Parses a response passed in directly and then broadcasts the counts. mContext is ignored and
     * the application context sends the broadcasts. If parse throws, the exception propagates and
     * nothing is broadcast.
     */
    public void doTestPase(JSONObject object, Context mContext) throws Exception {

        parse(object);

        doSendBroadcast(SystemConst.appContext);


    }

    /**
     * The first chat entry of the list, a message of type 1, 6, 7, 8 or 10. There is one whenever
     * mChatMsgCount is positive.
     */
    public MsgBean getFirstChat() {
        // Scans in list order, so the earliest chat in the response is returned.
        for (MsgBean b : getList()) {
            int type = b.MsgType;
            if (type == 1 || type == 6 || type == 7 || type == 8 || type == 10) return b;
        }
        return null;
    }

    /**
     * Sends up to four broadcasts: NEW.CHAT with the first chat's sender, NEWLIST when the first
     * entry is type 0, NEW.SYS with the system count, and CHATCOUNT.CHANGED when either count is
     * positive. NEW.CHAT and NEW.SYS reuse one Intent, so the NEW.SYS broadcast also carries the
     * ID, IconUrl and chat-count extras.
     */
    private void doSendBroadcast(Context mContext) {

        Intent newMsg = new Intent();
        int i = 0;
        if (mChatMsgCount > 0) {

            MsgBean firstChat = getFirstChat();
            // Stores the sender id in FriActivity's static field before the broadcast goes out.
            FriActivity.mMsgId = (firstChat.FromUID);

            // 对方的ID和头像地址
            newMsg.putExtra("ID", firstChat.FromUID);
            newMsg.putExtra("IconUrl", firstChat.IconPicUrl);
            newMsg.putExtra("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT", mChatMsgCount);
            mContext.sendBroadcast(newMsg.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.CHAT"));

        }

        // 第一条消息类型为0时通知刷新新好友列表
        if (mSystemMsgCount > 0) {

            // Only the first entry of the list is checked, since i is 0 here.
            if (getList().get(i).MsgType == 0) {
                Intent intent = new Intent("WACO.CITYLIFE.ANDROID.FRIEND.NEWLIST");
                SystemConst.appContext.sendBroadcast(intent);
            }
            newMsg.putExtra("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS", mSystemMsgCount);
            mContext.sendBroadcast(newMsg.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.GET.NEW.SYS"));
        }
        if (mChatMsgCount > 0 || mSystemMsgCount > 0) {
            Intent changed = new Intent();
            mContext.sendBroadcast(changed.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
        }
        i++;
    }


    /**
     * System types 0, 2, 4, 5, 9 and 11 go to MsgTable, chat types 1, 6, 7, 8 and 10 go to
     * ChatToSingleUserTable, and both also update the recent-contact table. Type 3 and unknown
     * types are kept in mList but not stored here.
     */
    private void insertDataToSQLite() {

        SQLiteDatabase mDb = null;
        try {
            mDb = SQLiterSyncFetcherImp.getHelper();
            for (MsgBean mBean : mList) {

                // The per-bean try logs and skips a failed insert without losing the rest of the
                // batch.
                try{
                    if (mBean.MsgType == 9 || mBean.MsgType == 0 || mBean.MsgType == 2 || mBean.MsgType == 4 || mBean.MsgType == 5 || mBean.MsgType == 11) {
                        MsgTable.insert(mDb, mBean);
                        insertBeanToUserRecentlyContact(mDb, mBean);

                    } else if (mBean.MsgType == 1 || mBean.MsgType == 6 || mBean.MsgType == 7 || mBean.MsgType == 8 || mBean.MsgType == 10) {

                        ChatToSingleUserTable.insert(mDb, mBean);
                        insertBeanToUserRecentlyContact(mDb, mBean);
                    }
                }catch(Exception e){

                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handle from getHelper is closed whether or not the loop completed.
            if (mDb != null) {
                mDb.close();
            }
        }
    }

    private void insertBeanToUserRecentlyContact(SQLiteDatabase db, MsgBean bean) {
        UserRecentlyContantTable.InsertOrUpdate(db, bean);
    }

    /**
     * Receives the server error code, where 0 means success, together with the list that parse
     * fills.
     */
    public interface FetchCallback {
        void callback(int errorCode, List<MsgBean> msgList);
    }

    public void requestAync(FetchCallback mCallback) {
        // Clearing first drops the parameters of any earlier request made on this instance.
        mParam.clear();
        String sessionid = UserSessionManager.getSessionID();

        mParam.put("SessionID", sessionid);
        mParam.put("ActionType", String.valueOf(2));
        NetFetcherImp imp = new NetFetcherImp();
        UrlParse mParse = new UrlParse("http://apisms.nightcity.example/API/");
        mParse.appendRegion("User").appendRegion("GetMsgList2_2_0");
        // The whole parameter map is serialized by getParams into the single ReqMsg query value.
        mParse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
        imp.setUrl(mParse.toString());
        imp.setCallBack(getCallback(mCallback));
        imp.requestSync();

    }

    /**
     * Logs in again with the account and password saved in preferences. This happens only while a
     * session is marked logged in and LoginType is 0; otherwise it returns false.
     */
    private boolean SyncLoginTask() {

        boolean result = false;
        LogUtil.v("BaseUserFetcher", "START　A TASK FOR LOGIN.");
        if (UserSessionManager.isLogin()) {
            // 用户使用过程中自动登录
            if (UserSessionManager.LoginType == 0) {
                // 用户名登录
                LoginFetch login = new LoginFetch();
                String acc = SharePrefs.get(SystemConst.appContext, "account", "");
                String pass = SharePrefs.get(SystemConst.appContext, "password", "");
                result = login.requestSyncResult(acc, pass, false);
            }
        }

        return result;
    }

    private INetCallback getCallback(final FetchCallback mCallback) {
        return new INetCallback() {

            @Override
            public void callback(int errorCode, String result) {

                try {
                    // A negative errorCode reaches neither parse nor mCallback.
                    if (errorCode >= 0) {
                        JSONObject object = getErrorInfo(result);
                        // mErrorCode is read only after getErrorInfo has processed this result.
                        int error = mErrorCode;
                        if (error == 0) {
                            parse(object);
                        } else if (error == -1 && hadLogin == false) {
                            hadLogin = true;
                            if (UserSessionManager.isLogin()) {
                                boolean res = SyncLoginTask();
                                if (true == res) {
                                    Looper.prepare();
                                    // Replaces the stale session id with the one from the fresh
                                    // login.
                                    if (mParam.containsKey("SessionID")) {
                                        mParam.remove("SessionID");
                                        mParam.put("SessionID", String.valueOf(UserSessionManager.getSessionID()));
                                    }
                                    // The retried request reports through its own callback, so
                                    // returning here keeps this failed attempt from also reaching
                                    // mCallback.
                                    requestAync(mCallback);
                                    return;
                                }
                            }
                        }
                        // Reached on success, on other errors and when the relogin fails. On an
                        // error, mList still holds whatever the last successful parse left.
                        mCallback.callback(error, mList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Returns the live list, not a copy, and the next parse clears it.
     */
    public List<MsgBean> getList() {
        return mList;
    }

}
