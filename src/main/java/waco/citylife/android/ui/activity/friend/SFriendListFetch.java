/*
 * Runs a SQL query on the local SQLite store through SQLiterFetcherImp and turns each cursor row
 * into a FriendChatBean whose sortKey is the uppercased result of PinYinUtil.getFirstSpell on the
 * nickname. The caller calls request first and waits for the Handler message whose what is the
 * error code. Only after that do getShopList or getStrArray return data. Both of those sort the
 * shared mList in place by sortKey, so their results line up index for index. A successful query
 * clears mList before refilling it.
 */
package waco.citylife.android.ui.activity.friend;

import android.database.Cursor;
import android.os.Handler;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import waco.citylife.android.bean.FriendChatBean;
import waco.citylife.android.sqlite.ISqliteCallback;
import waco.citylife.android.sqlite.SQLiterFetcherImp;
import waco.citylife.android.util.PinYinUtil;

/**
 * 查询本地sqlite，获取好友列表
 * 
 */
public class SFriendListFetch{
	String[] sections;
	List<FriendChatBean> mList = new ArrayList<FriendChatBean>();
	
	/**
	 * Returns mList itself after sorting it, so a later successful request that clears and refills
	 * the list also changes what earlier callers hold.
	 */
	public List<FriendChatBean> getShopList(){
		Collections.sort(mList, new MyComparator());
		return mList;
	}
	
	class MyComparator implements Comparator<FriendChatBean> {

		@Override
		public int compare(FriendChatBean lhs, FriendChatBean rhs) {
			return lhs.sortKey.compareTo(rhs.sortKey);
		}
	}

	/**
	 * Builds one entry per bean, in the same sorted order, so sections[i] belongs to
	 * getShopList().get(i). Duplicates are kept, so two beans whose sortKey maps to the same value
	 * give two equal entries.
	 */
	public String[] getStrArray() {
		
		Collections.sort(mList, new MyComparator());
		ArrayList<String> sectionList = new ArrayList<String>();
		int count = mList.size();
		for(int i = 0; i < count; i++)
		{
			String sortKey = mList.get(i).sortKey;
			
			String sortChar = PinYinUtil.getAlpha(mList.get(i).sortKey);
			
			sectionList.add(sortChar);
			
		}
		
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		
		return sections;
	}

	public void request(Handler handler, String sql) {
		request(handler, sql, null);
	}
	
	/**
	 * The callback fills mList only when errorCode is 0 and the cursor is non-null. The handler
	 * still receives errorCode as msg.what in every case, and on failure mList keeps the rows from
	 * the previous query.
	 */
	public void request(final Handler handler, String sql, String[] args) {
		SQLiterFetcherImp fetcher = new SQLiterFetcherImp();
		fetcher.addParam(sql, args);
		fetcher.setType(true); //have return
		fetcher.setCallback(new ISqliteCallback() {

			@Override
			public void callback(int errorCode, Cursor stream) {
				if(errorCode == 0 && stream != null ){
					initData(stream);
				}
				handler.sendEmptyMessage(errorCode);
			}
		});
		
		fetcher.request();
		
	}

	void initData(Cursor c){
		
		mList.clear();
        // Rows are read only when the cursor has rows and is not already on its first row.
        // Otherwise mList stays empty after the clear above.
        if (c.getCount() > 0 && !c.isFirst()) {
    	   c.moveToFirst();
    	   // The do-while reads the current row before calling moveToNext, which is why
    	   // moveToFirst must run first. Without it the first row would be skipped or read from an
    	   // invalid position.
    	   do{
    		   FriendChatBean bean = new FriendChatBean();
    		   bean.UID = c.getInt(c.getColumnIndex("UID"));
    		   bean.Nickname = c.getString(c.getColumnIndex("NickName"));
    		   bean.Signature = c.getString(c.getColumnIndex("Signature"));
    		   bean.IconPicUrl = c.getString(c.getColumnIndex("Icon"));
    		   bean.Sex = c.getInt(c.getColumnIndex("Sex"));
    		   bean.ChatCount = c.getInt(c.getColumnIndex("ChatCount"));
    		   bean.LastestTime = c.getLong(c.getColumnIndex("LastestTime"));
    		   // Uppercasing makes MyComparator order letters regardless of case.
    		   bean.sortKey = PinYinUtil.getFirstSpell(bean.Nickname).toUpperCase();
    		   mList.add(bean);
    	   }while(c.moveToNext());
    	   
    	   LogUtil.v("search my  frindlist ","Cursor  move to first" );
        }
        // The cursor is closed here whether or not it had rows, so the SQLite callback must not
        // use it afterwards.
        c.close();
        
	}
	
}
