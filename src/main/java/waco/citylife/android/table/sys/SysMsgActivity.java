package waco.citylife.android.table.sys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import waco.citylife.android.R;
import waco.citylife.android.bean.SysMsgBean;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.TextShowActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.util.StringUtil;

/**
 *系统消息的页面
 */
public class SysMsgActivity extends BaseActivity
{
	//系统消息的列表
	ListView listview;
	//系统消息列表的适配器
	DeviceSysMsgAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_sys_msg_page);

		Button backBtn = (Button) findViewById(R.id.back_btn);

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		initTitle("系统消息");
		// Every stored system message is marked read as soon as the page opens, before the list
		// loads.
		SysMsgTable.UpdateALLMsgRead(mContext);
		initViews();
	}

	private void initViews()
	{
		listview = (ListView) findViewById(R.id.msg_list);
		listview.setEmptyView(findViewById(R.id.list_empty));
		adapter = new DeviceSysMsgAdapter(mContext);
		adapter.setImageFetcher(getSupportFragmentManager());
		adapter.mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
		listview.setDivider(getResources().getDrawable(R.drawable.list_hr));
		listview.setAdapter(adapter);
		adapter.clear();
		adapter.doRequest();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SysMsgBean temp = (SysMsgBean) adapter.getItem(position);
				// Messages with a Url open in the web view; the rest show their Text as plain
				// text.
				if (!StringUtil.isEmpty(temp.Url))
				{
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.putExtra("Title", temp.TypeName);
					intent.putExtra("mUrl", temp.Url);
					startActivity(intent);
				}
				else
				{
					Intent intent2 = new Intent(mContext, TextShowActivity.class);
					intent2.putExtra("ToTitle", temp.TypeName);
					intent2.putExtra("ShopDesc", temp.Text);
					startActivity(intent2);

				}
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				final SysMsgBean temp = (SysMsgBean) adapter.getItem(position);
				ShowDeleDialog(temp);
				// Returning true consumes the long press.
				return true;
			}
		});
	}

	private void ShowDeleDialog(final SysMsgBean bean)
	{

		new AlertDialog.Builder(SysMsgActivity.this.mContext).setMessage("确认删除该信息？")//
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Deletes every row with this MsgID, then reloads the whole list from the
						// database instead of removing the item in place.
						SysMsgTable.DeleteMsg(mContext, bean.MsgID);
						adapter.doRequest();
					}
				})//
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		adapter.mImageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// While paused, pending image tasks stop early and the cache is flushed; the cache is
		// closed only in onDestroy.
		adapter.mImageFetcher.setExitTasksEarly(true);
		adapter.mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		adapter.mImageFetcher.closeCache();
	}

}
