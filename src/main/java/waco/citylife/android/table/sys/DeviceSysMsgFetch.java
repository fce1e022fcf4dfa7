package waco.citylife.android.table.sys;

import android.database.Cursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.bean.SysMsgBean;
import waco.citylife.android.sqlite.ISqliteCallback;

/**
 * 系统消息获取支持类
 */
public class DeviceSysMsgFetch
{

	List<SysMsgBean> mShopList = new ArrayList<SysMsgBean>();
	
	public List<SysMsgBean> getList()
	{
		return mShopList;
	}
	
	public void request(final Handler handler,String sql)
	{
		request(handler, sql, null);
	}
	
	/**
	 * Runs the query on a worker thread and posts only the status code to handler. The rows are
	 * then read through getList.
	 */
	public void request(final Handler handler,String sql,String[] dealtype)
	{

		SysSQLiteFetcherImp fetcher = new SysSQLiteFetcherImp();
		fetcher.addParam(sql, dealtype);
		fetcher.setType(true);
		fetcher.setCallback(new ISqliteCallback()
		{
			public void callback(int status, Cursor stream)
			{
				// The cursor must be read here, inside the callback, because the fetcher closes
				// the database as soon as the callback returns.
				if (status == 0 && stream != null)
				{
					initData(stream);
				}
				handler.sendEmptyMessage(status);
			}

		});
		fetcher.request();
	}
	
	void initData(Cursor cursor)
	{
		// Each load replaces the whole list, and an empty cursor leaves it empty. The cursor is
		// closed here.
		mShopList.clear();
		if (cursor.moveToFirst())
		{
			do
			{
				SysMsgBean sbean = new SysMsgBean();
				sbean.MsgID = cursor.getInt(cursor.getColumnIndex(SysMsgTable.FIELD_MSGID));
				sbean.Type = cursor.getInt(cursor.getColumnIndex(SysMsgTable.FIELD_MSG_TYPE));
				sbean.TypeName = cursor.getString(cursor.getColumnIndex(SysMsgTable.FIELD_TYPE_NAME));
				sbean.CreateDate = cursor.getLong(cursor.getColumnIndex(SysMsgTable.FIELD_TIME));
				sbean.Text = cursor.getString(cursor.getColumnIndex(SysMsgTable.FIELD_TEXT));
				sbean.Url = cursor.getString(cursor.getColumnIndex(SysMsgTable.FIELD_URL));
				mShopList.add(sbean);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
	}

}
