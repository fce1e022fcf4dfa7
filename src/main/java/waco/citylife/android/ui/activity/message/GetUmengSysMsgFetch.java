/*
 * Fetches a page of system messages keyed by a stored MinID, parses them into SysMsgBean objects
 * and inserts them into the local system-message database. requestAync reads the saved MinID,
 * builds the request URL and sends it. Its callback checks the reply's error code and, on 0, calls
 * parse. parse saves the last message's MsgID as the next MinID, so each request starts from where
 * the previous page ended. The caller receives the error code together with the shared mList.
 */
package waco.citylife.android.ui.activity.message;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.brabetix.util.UrlParse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import waco.citylife.android.bean.SysMsgBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.fetch.BaseFetch;
import waco.citylife.android.net.INetCallback;
import waco.citylife.android.net.NetFetcherImp;
import waco.citylife.android.table.sys.SysMsgTable;
import waco.citylife.android.table.sys.SysSQLiterSyncFetcherImp;
import waco.citylife.android.util.SharePrefs;

public class GetUmengSysMsgFetch extends BaseFetch{
	/**
	 * The same list object is reused for every reply: parse clears it first, and this object is
	 * what the caller receives.
	 */
	List<SysMsgBean> mList=new ArrayList<SysMsgBean>();
	public int mSystemMsgCount=0;
	public int mChatMsgCount=0;
	/**
	 * Sent as PageIndex and PageSize; with these defaults the first page of 10 messages is
	 * requested.
	 */
	int mPageIndex=1;
	int mPageSize=10;
	int MinID=0;
	boolean hadLogin=false;
	@Override
	protected void parse(JSONObject result) throws Exception {
		mList.clear();
		mSystemMsgCount=0;
		mChatMsgCount=0;
		// A reply without a MsgList array makes getJSONArray throw, and the callback turns that
		// into error -1.
		JSONArray tempArray=result.getJSONArray("MsgList");
		int count=tempArray.length();
		for(int i=0;i<count;i++){
			JSONObject temp=tempArray.getJSONObject(i);
			SysMsgBean bean=new SysMsgBean();
			SysMsgBean data = bean.getData(temp);
			mSystemMsgCount++;
			mList.add(data);
		}
		//保存最后一条消息的MsgID作为MinID。
		int listSize=mList.size();
		// With an empty page the stored MinID stays unchanged, so the next request sends the same
		// MinID.
		if(listSize>0){
			SysMsgBean mLastBean=mList.get(listSize-1);
			SharePrefs.set(SystemConst.appContext, "key_umeng_sys_minid", mLastBean.MsgID);
		}
		insertDataToSQLite();
	}

	public SysMsgBean getLastestBean() {
		SysMsgBean bean=new SysMsgBean();
		int listSize=mList.size();
		SysMsgBean mLastBean=null;
		if(listSize>0){
			mLastBean=mList.get(listSize-1);
		}
		return mLastBean;
	}
	
	/**
	 * Each bean is inserted on its own, so a failed insert is logged and the rest still go in. The
	 * database is closed in finally whenever it was obtained.
	 */
	private void insertDataToSQLite(){
		SQLiteDatabase sqlite=null;
		try {
			sqlite= SysSQLiterSyncFetcherImp.getHelper();
			for(SysMsgBean bean:mList){
				try {
					SysMsgTable.insert(sqlite,bean);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(sqlite!=null){
				sqlite.close();
			}
		}
	}
	@Override
	public void request(Handler handle) {
	}

	public void requestAync(String url,final FetchCallback callback){
		// 0 when no MinID has been saved yet, as before the first successful parse.
		MinID=SharePrefs.get(SystemConst.appContext, "key_umeng_sys_minid", 0);
		mParam.clear();
		mParam.put("PageIndex", String.valueOf(mPageIndex));
		mParam.put("PageSize", String.valueOf(mPageSize));
		mParam.put("MinID", String.valueOf(MinID));
		NetFetcherImp transfer=new NetFetcherImp();
		UrlParse parse=new UrlParse(url);
		parse.putValue("ReqMsg", String.valueOf(getParams(mParam)));
		transfer.setUrl(parse.toString());
		transfer.setCallBack(getCallback(callback));	
		// The parameters are serialized by getParams and sent as the single ReqMsg value of the
		// URL.
		transfer.requestSync();
	}
	private INetCallback getCallback(final FetchCallback callback) {
		return new INetCallback() {
			@Override
			public void callback(int errorCode, String stream) {
				int error = errorCode;
				// A negative errorCode, or an exception while parsing, is passed on to the callback
				// as a negative error.
				if(error>=0){
				try {
					JSONObject result = getErrorInfo(stream);
					// getErrorInfo sets mErrorCode from the reply. Only 0 leads to parse; any
					// other code reaches the caller with mList as the last successful parse left
					// it.
					error=mErrorCode;
					if(error==0){
						parse(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(error>=0){
						error=-1;
					}
				}
				}
				// Reached on every path, so the caller gets exactly one callback per reply.
				callback.callback(error,mList);
			}
		};
	}
	
	public List<SysMsgBean> getList(){
		return mList;
	}

	public interface FetchCallback{
		public void callback(int errorCode, List<SysMsgBean> list);
	}
	
}
