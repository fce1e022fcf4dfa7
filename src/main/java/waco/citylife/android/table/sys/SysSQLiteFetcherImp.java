package waco.citylife.android.table.sys;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabetix.util.LogUtil;

import waco.citylife.android.data.SystemConst;
import waco.citylife.android.sqlite.ISqliteCallback;

/**
 * 系统消息执行的简单类   
 */
public class SysSQLiteFetcherImp extends SystemDBHelper implements Runnable
{

	private String				mSqlStr;
	private String[]			mParams;
	private ISqliteCallback		mCallback;
	private boolean				mDoQuery	= false;

	protected String			TAG			= SysSQLiteFetcherImp.class.getSimpleName();

	/**
	 * Opens through SystemConst.appContext, which must be set before any instance is made.
	 */
	public SysSQLiteFetcherImp()
	{
		super(SystemConst.appContext);
	}

	public void addParam(String sql, String[] params)
	{
		mSqlStr = sql;
		mParams = params;
	}

	public void setType(boolean doQuery)
	{
		mDoQuery = doQuery;
	}

	public void setCallback(ISqliteCallback back)
	{
		mCallback = back;
	}

	/**
	 * 在新线程中执行SQL
	 */
	public void request()
	{
		// Each call starts a new thread, so the callback runs off the main thread and must hand
		// results over itself.
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run()
	{

		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase();
			printSearchCotnent();
			if (mDoQuery)
			{
				doExcuteQuery(db);
			}
			else
			{
				doExcuteSQL(db);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
			{
				db.close();
			}
		}
	}

	protected void doExcuteSQL(SQLiteDatabase sys) throws Exception
	{
		try
		{
			if (sys == null)
			{
				LogUtil.w(TAG, "can not get writable database");
				return;
			}
			// Callback status 0 means success and -100 means the statement threw; execSQL passes
			// no cursor.
			sys.execSQL(mSqlStr, mParams == null ? new String[0] : mParams);
			if (mCallback != null)
			{
				mCallback.callback(0, null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (mCallback != null)
			{
				mCallback.callback(-100, null);
			}
		}
		finally
		{
			if (sys != null)
			{
				sys.close();
			}
		}
	}

	protected void doExcuteQuery(SQLiteDatabase sys)
	{
		try
		{
			if (sys == null)
			{
				LogUtil.w(TAG, "can not get writable database");
				return;
			}
			// The cursor goes to the callback before the database is closed in finally, so it must
			// be consumed inside the callback.
			Cursor stream = sys.rawQuery(mSqlStr, mParams);
			if (mCallback != null)
			{
				mCallback.callback(0, stream);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (mCallback != null)
			{
				mCallback.callback(-100, null);
			}
		}
		finally
		{
			if (sys != null)
			{
				sys.close();
			}
		}
	}

	/**
	 * Logs the SQL text and then each parameter at verbose level.
	 */
	private void printSearchCotnent()
	{
		LogUtil.v(TAG, mSqlStr);
		
		if (mParams != null)
		{
			int count = mParams.length;
			for (int i = 0; i < count; i++)
			{
				LogUtil.v(TAG, mParams[i]);
			}
		}
	}

}
