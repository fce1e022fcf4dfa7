/*
 * Runs a local SQLite query for messages and turns every returned row into a MsgBean, including
 * review, picture, file, object and friend-stat fields. request hands the SQL to SQLiterFetcherImp
 * with a callback. On status 0 with a cursor, initData refills mShopList, and then the handler
 * always receives the status code as its message what. getList returns the same list object, which
 * is cleared and refilled on each successful load.
 */
package waco.citylife.android.fetch.sql;

import android.database.Cursor;
import android.os.Handler;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.sqlite.ISqliteCallback;
import waco.citylife.android.sqlite.SQLiterFetcherImp;
import waco.citylife.android.table.MsgTable;
import waco.citylife.android.util.SharePrefs;

public class MsgSearchFetch {
	List<MsgBean> mShopList = new ArrayList<MsgBean>();
	public List<MsgBean> getList() {
		return mShopList;
	}
	int UID;
	/**
	 * Binds the stored user UID to a single placeholder, so sql must contain exactly one ?
	 * parameter; it also sets the UID field used below for chatCount.
	 */
	public void request(final Handler handler, String sql){
		UID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		if(UserSessionManager.isLogin()){
		}
		request(handler, sql, new String[]{String.valueOf(UID)});
	}
	
	/**
	 * When called directly, this overload leaves UID at its previous value, 0 on a new instance,
	 * and that changes the UID used for chatCount.
	 */
	public void request(final Handler handler, String sql, String[] params){
		SQLiterFetcherImp fetcher = new SQLiterFetcherImp();
		fetcher.addParam(sql, params);
		fetcher.setType(true);
		fetcher.setCallback(new ISqliteCallback() {

			@Override
			public void callback(int statusCode, Cursor c) {
				if(statusCode==0 && c!=null){
					initData(c);
				}
				handler.sendEmptyMessage(statusCode);
			}
		});
		fetcher.request();
	}
	
	/**
	 * Unlike the dialogue list, this reads every row with no limit and never swaps sender fields.
	 * Each column named here must be in the cursor, since getColumnIndex gives -1 for a missing
	 * one and the getter throws. The cursor is closed at the end.
	 */
	void initData(Cursor c){
		mShopList.clear();
		if(c.moveToFirst()){
			do {
				MsgBean bean = new MsgBean();
				bean.ID = c.getInt(c.getColumnIndex("ID"));
				bean.MsgType = c.getInt(c.getColumnIndex("MsgType"));
				// The column name is spelled Frome_Uid, so the query must return a column with
				// exactly that name.
				bean.FromUID = c.getInt(c.getColumnIndex("Frome_Uid"));
				LogUtil.v("MsgSearchFetcher", "FromUID: "+bean.FromUID);
				
				bean.Nickname = c.getString(c.getColumnIndex("NickName"));
				bean.IconPicUrl = c.getString(c.getColumnIndex("Icon"));
				bean.ZoneID = c.getInt(c.getColumnIndex("ZoneID"));
				bean.Constellation = c.getInt(c.getColumnIndex("Constellation"));
				bean.CreateDate = c.getLong(c.getColumnIndex("CreateDate"));
				bean.Msg=c.getString(c.getColumnIndex("Content"));
				bean.Sex=c.getInt(c.getColumnIndex("Sex"));
				// Counts the conversation between the UID from preferences and this row's sender.
				bean.chatCount=MsgTable.getConversationCount(SystemConst.appContext, String.valueOf(UID),String.valueOf(bean.FromUID));
				bean.ExtensionsData = c.getString(c.getColumnIndex("ExtensionsData"));
				
				//附加信息
				bean.DynamicID=c.getInt(c.getColumnIndex("DynamicID"));
				bean.ReviewID=c.getInt(c.getColumnIndex("ReviewID"));
				bean.ReviewMsg=c.getString(c.getColumnIndex("ReviewMsg"));
				bean.ToReviewID=c.getInt(c.getColumnIndex("ToReviewID"));
				bean.ToReviewMsg=c.getString(c.getColumnIndex("ToReviewMsg"));
				
				// The SmallPicUrl value and the session ID must both be non-null, because
				// String.replace throws on a null target or replacement.
				String mSmallPicUrl=c.getString(c.getColumnIndex("SmallPicUrl"));
				// Every occurrence of the [SessionID] token is replaced. For example, with session
				// ID abc, "p/[SessionID]/s.jpg" becomes "p/abc/s.jpg".
				bean.SmallPicUrl= mSmallPicUrl.replace("[SessionID]", UserSessionManager.getSessionID());
				LogUtil.v("MsgSearchFetch", bean.SmallPicUrl);
				bean.BigPicUrl=c.getString(c.getColumnIndex("BigPicUrl"));
				bean.SmallPicHeight=c.getInt(c.getColumnIndex("SmallPicHeight"));
				bean.SmallPicWidth=c.getInt(c.getColumnIndex("SmallPicWidth"));
				bean.FileUrl=c.getString(c.getColumnIndex("FileUrl"));
				bean.FileLen=c.getInt(c.getColumnIndex("FileLen"));
				bean.ObjectID=c.getInt(c.getColumnIndex("ObjectID"));
				bean.ObjectPicID=c.getInt(c.getColumnIndex("ObjectPicID"));
				bean.ObjectType=c.getString(c.getColumnIndex("ObjectType"));
				bean.ObjectPicUrl=c.getString(c.getColumnIndex("ObjectPicUrl"));
				bean.FriendPointsNum=c.getInt(c.getColumnIndex("FriendPointsNum"));
				bean.FriendPopulatityNum=c.getInt(c.getColumnIndex("FriendPopulatityNum"));
				bean.FriendWealthNum=c.getInt(c.getColumnIndex("FriendWealthNum"));
				bean.TextPS=c.getString(c.getColumnIndex("TextPS"));
				mShopList.add(bean);
			} while (c.moveToNext());
		}
		c.close();
	}
}
