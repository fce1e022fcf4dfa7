package waco.citylife.android.table.sys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import waco.citylife.android.R;
import waco.citylife.android.bean.MsgBean;
import waco.citylife.android.bean.SysMsgBean;
import waco.citylife.android.fetch.AddFriToBlackList;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.TimeUtil;

/**
 * 系统消息列表适配器  
 */
public class DeviceSysMsgAdapter extends BaseListViewAdapter<LikeMsgViewHold, SysMsgBean>
{
	TextView			view;
	DeviceSysMsgFetch	mFetcher	= new DeviceSysMsgFetch();

	public DeviceSysMsgAdapter(Context ctx)
	{
		super(ctx);
	}

	@Override
	protected View createItem()
	{
		return View.inflate(context, R.layout.like_msg_item, null);
	}

	@Override
	protected View createFooter()
	{
		return null;
	}

	@Override
	protected void doRequest()
	{

		// The waiting view is hidden in the handler for any status, or in the catch if the request
		// cannot be started.
		WaitingView.show(context);
		try
		{
			// This Handler uses the calling thread's looper, so the list is rebuilt on that
			// thread. The fetcher fills its list on a worker thread before it posts the status.
			mFetcher.request(new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					WaitingView.hide();
					switch (msg.what)
					{
					// Status 0 means the query ran. Old rows are dropped only then, so any other
					// status keeps the current list.
					case 0:
						mBeanList.clear();
						appendData(mFetcher.getList());
						notifyDataSetChanged();

						break;
					default:

						break;
					}
				}
			}, SysTableSQL.SEARCHE_SYS_MSG);
		}
		catch (Exception e)
		{

			WaitingView.hide();
		}
	}

	@Override
	protected LikeMsgViewHold initHolder(View view)
	{
		LikeMsgViewHold hold = new LikeMsgViewHold();
		hold.icon = (ImageView) view.findViewById(R.id.icon);
		hold.name = (TextView) view.findViewById(R.id.name);
		hold.content = (TextView) view.findViewById(R.id.content);
		hold.time = (TextView) view.findViewById(R.id.time);

		return hold;
	}

	@Override
	protected void setViewContent(LikeMsgViewHold holder, SysMsgBean bean, int position)
	{
		holder.icon.setImageResource(R.drawable.logo);
		// String.valueOf shows a null TypeName as the text "null".
		holder.name.setText(String.valueOf(bean.TypeName));
		holder.time.setText(TimeUtil.getTimeStr(bean.CreateDate));
		holder.content.setText(bean.Text);
	}

	/**
	 * Asks for confirmation first; only the positive button sends the blacklist request.
	 */
	protected void addFriToBlackList(final MsgBean bean)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示")//
				.setMessage("确定要将该(" + bean.Nickname + ")加入黑名单?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				doAddFriToBlackList(bean);
			}
		}) //
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	private void doAddFriToBlackList(final MsgBean bean)
	{
		final AddFriToBlackList blackListFetch = new AddFriToBlackList();
		blackListFetch.setParams(bean.FromUID, true);
		blackListFetch.request(new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				// 0 is success; -1 adds a retry hint to the error text; any other code shows the
				// error text alone.
				if (msg.what == 0)
				{
					Toast.makeText(context, "已成功加入黑名单", android.widget.Toast.LENGTH_SHORT).show();
					deleteMsg(bean);
				}
				else if (msg.what == -1)
				{
					Toast.makeText(context, blackListFetch.getErrorDes() + ",请重试。", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(context, blackListFetch.getErrorDes(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void deleteMsg(MsgBean bean)
	{
		SQLiteDatabase sql = SysSQLiterSyncFetcherImp.getHelper();
		int count = 0;
		try
		{
			count = sql.delete("T_MSG", "ID = ?", new String[]
			{
				String.valueOf(bean.ID)
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The item is removed and the count broadcast is sent only when a row was actually
			// deleted. The database is closed either way.
			if (count != 0)
			{
				mBeanList.remove(bean);
				notifyDataSetChanged();
				Intent intent = new Intent();
				context.sendBroadcast(intent.setAction("WACO.CITYLIFE.ANDROID.MESSAGE.CHATCOUNT.CHANGED"));
			}
			sql.close();
		}
	}

	public void clear()
	{
		mBeanList.clear();
	}
}
