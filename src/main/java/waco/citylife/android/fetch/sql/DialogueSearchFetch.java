/*
 * Runs a local SQLite query for conversations and turns at most ten rows into MsgBean entries that
 * name the other party of each conversation. request passes the SQL to SQLiterFetcherImp with a
 * callback. On status 0 with a cursor, initData refills mShopList, and then the handler always
 * receives the status code as its message what. getList returns that same list, so callers should
 * read it after the message arrives.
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

public class DialogueSearchFetch {
	List<MsgBean> mShopList = new ArrayList<MsgBean>();
	public List<MsgBean> getList() {
		return mShopList;
	}
	int UID;
	/**
	 * Binds the stored user UID to three placeholders, so sql must contain exactly three ?
	 * parameters; it also sets the UID field that initData compares against.
	 */
	public void request(final Handler handler, String sql){
		UID = SharePrefs.get(SystemConst.appContext, "key_user_uid", 0);
		request(handler, sql, new String[]{String.valueOf(UID), String.valueOf(UID), String.valueOf(UID)});
	}

	/**
	 * When called directly, this overload leaves UID at its previous value, 0 on a new instance,
	 * and that changes which rows initData treats as sent by the current user.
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
	 * Every column named below must be in the cursor, because getColumnIndex gives -1 for a
	 * missing column and the getter then throws. The cursor is closed here, so the caller must not
	 * use it afterward.
	 */
	void initData(Cursor c){
		mShopList.clear();
		if(c.moveToFirst()){
			int index=0;
			do {
				// The check comes before a row is read, so rows 0 to 9 are kept and an eleventh
				// row ends the loop.
				if(index>=10){
					break;
				}
				MsgBean bean = new MsgBean();
				bean.ID = c.getInt(c.getColumnIndex("ID"));
				bean.MsgType = c.getInt(c.getColumnIndex("MsgType"));
				bean.FromUID = c.getInt(c.getColumnIndex("Frome_Uid"));
				LogUtil.v("DialogueSearchFetcher", "FromUID: "+bean.FromUID);
				//换用户数据
				if(bean.FromUID==UID){
					bean.Nickname = c.getString(c.getColumnIndex("ToNickName"));
					bean.IconPicUrl = c.getString(c.getColumnIndex("ToIcon"));
					bean.FromUID = c.getInt(c.getColumnIndex("UID"));
				}else{
					bean.Nickname = c.getString(c.getColumnIndex("NickName"));
					bean.IconPicUrl = c.getString(c.getColumnIndex("Icon"));
				}
				bean.ZoneID = c.getInt(c.getColumnIndex("ZoneID"));
				bean.Constellation = c.getInt(c.getColumnIndex("Constellation"));
				bean.CreateDate = c.getLong(c.getColumnIndex("CreateDate"));
				bean.Msg=c.getString(c.getColumnIndex("Content"));
				bean.Sex=c.getInt(c.getColumnIndex("Sex"));
				// The count pairs the session user's UID with the partner, not the UID read from
				// preferences.
				bean.chatCount=MsgTable.getConversationCount(SystemConst.appContext, String.valueOf(UserSessionManager.getUserInfo().UID),String.valueOf(bean.FromUID));
				bean.ExtensionsData = c.getString(c.getColumnIndex("ExtensionsData"));
				mShopList.add(bean);
				index++;
			} while (c.moveToNext());
		}
		c.close();
	}
}
