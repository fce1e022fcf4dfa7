/*
 * Sends a chat message to one user and records it locally before any network call. setParams fills
 * mParam and, for msgType 10, packs location data into the message text. Through createCurrentBean
 * it then saves the outgoing MsgBean to the chat table, updates the recent-contact table and
 * broadcasts a change. request later posts that same mParam to SendMsg, so setParams must come
 * first.
 */
package waco.citylife.android.fetch;

import android.content.Intent;
import android.os.Handler;

import com.brabetix.util.UrlParse;

import org.json.JSONObject;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.UserBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.table.ChatToSingleUserTable;
import waco.citylife.android.table.UserRecentlyContantTable;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.util.TimeUtil;

public class SendMsgFetch extends BaseUserFetch {

	/**
	 * Recipient nickname, icon and message type are kept from setParams for createCurrentBean to
	 * copy into the bean.
	 */
	String mToNick;
	String mToIcon = "";
	int mMsgType = 0;
	public MsgBean setParams(int uid, String msg,String toNick,String toIcon,String locaDesc,double lat,double lng,int msgType,boolean isResend) {
		mParam.clear();
		mMsgType = msgType;
		mParam.put("ToUID",String.valueOf(uid));
		mParam.put("SessionID",String.valueOf(UserSessionManager.getSessionID()));
		mParam.put("MsgType",String.valueOf(msgType));
		// For msgType 10 the coordinates and description are sent as separate keys and also packed
		// into Msg; for example, lat 1.5, lng 2.0 and description "A" give
		// "lat:1.5lng:2.0locades:A".
		if ( msgType == 10 ) {
			mParam.put("Lat",String.valueOf(lat));
			mParam.put("Lng",String.valueOf(lng));
			mParam.put("LocationDesc",locaDesc);
			String mMsg = "lat:"+lat+"lng:"+lng+"locades:"+locaDesc;
			mParam.put("Msg",String.valueOf(mMsg));
		} else {
			// String.valueOf turns a null msg into the text "null".
			mParam.put("Msg",String.valueOf(msg));
		}
		mToNick = toNick;
		mToIcon = toIcon;
		
		// The returned bean is the locally stored copy, so the caller can show the message before
		// the server replies.
		return createCurrentBean(isResend);
	}
	
	private MsgBean createCurrentBean(boolean isResend){
		UserSessionManager.isLogin();
		
		MsgBean bean = new MsgBean();
		bean.FromUID = UserSessionManager.getUserInfo().UID;
		// Parsed back from mParam, which setParams filled with String.valueOf(uid), so the number
		// always parses.
		bean.ToUID = Integer.valueOf(mParam.get("ToUID"));
		bean.IconPicUrl = UserSessionManager.getUserInfo().IconPicUrl;
		bean.Nickname = UserSessionManager.getUserInfo().Nickname;
		// The cast throws ClassCastException if the session's user info is not a UserBean.
		bean.Sex = ((UserBean)UserSessionManager.getUserInfo()).Sex;
		bean.CreateDate = TimeUtil.getCurrentTime();
		bean.Msg = mParam.get("Msg");
		bean.MsgType = mMsgType;
		bean.ToIconPicUrl = mToIcon;
		bean.ToNickname = mToNick;
		bean.read = true;
		bean.isSend = 1;
		// On a resend no new chat row is inserted and bean.ID keeps its default, so the existing
		// row is not duplicated.
		if  ( !isResend){
			bean.ID = ChatToSingleUserTable.insert(SystemConst.appContext,bean);
		}
		
		// The recent-contact entry is looked up by recipient, type, time and text. It is stored
		// only for a first send, but the broadcast below goes out in both cases, so listeners
		// refresh either way.
		MsgBean mBean = UserTable.GetUserMessageBean(
				Integer.valueOf(mParam.get("ToUID")),mMsgType,bean.CreateDate,bean.Msg);
		if  ( !isResend){
			UserRecentlyContantTable.InsertOrUpdate(SystemConst.appContext, mBean);
		}
		SystemConst.appContext.sendBroadcast(new Intent()
		.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.RECETENTL.CONTANT.CHANGED"));
		return bean;
	}

	@Override
	public void request(Handler handle) {
		NetFetcherImp transfer = new NetFetcherImp();
		UrlParse parse = new UrlParse("http://apisms.service.example/API/");
		parse.appendRegion("User").appendRegion("SendMsg");
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getDefaultCallback(handle));
		transfer.request();
	}

	@Override
	protected void parse(JSONObject obj) throws Exception {
		if ( mErrorCode != 0 ){}
	}

}
