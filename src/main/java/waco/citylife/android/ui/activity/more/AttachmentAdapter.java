/*
 * Feeds the plugin list: doRequest parses the server reply into mBeanList, and each row shows a
 * name, a switch and a group label. Flipping a switch sets the bean's Status to Y or N and sends
 * it with ModStatus. Server replies are handed to mHandler, which sorts mBeanList with
 * MyComparator and redraws, or shows errorInfo as a toast. The label above a row is visible only
 * where its Status differs from the previous row's, so it marks where each status group starts in
 * the sorted list.
 */
package waco.citylife.android.ui.activity.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.AttachmentBean;
import waco.citylife.android.fetch.GetUserAttachmentFetch;
import waco.citylife.android.fetch.UserPluginChangeStatusFetch;
import waco.citylife.android.ui.activity.newview.SlipSwitchBtn;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.tools.WaitingView;

public class AttachmentAdapter extends
		BaseListViewAdapter<AttachmentViewHolder, AttachmentBean> {
	boolean isFirst = true;
	/**
	 * Message code for showing errorInfo as a toast; errorInfo must be set before this message is
	 * sent.
	 */
	final int ACTION_TOAST_ERRORINFO = 6;
	String errorInfo = "";

	public AttachmentAdapter(Context ctx) {
		super(ctx);

		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_detail_pager_margin);

	}

	/**
	 * Sorting and notifyDataSetChanged run here, on the thread that created the adapter, rather
	 * than in the fetch callbacks. Code 7 follows the list load; SECOND_REFRESH_MBEANLIST follows
	 * a status change and also clears isFirst.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 7) {
				getSortBeanList();
				notifyDataSetChanged();
			}
			if (msg.what == SECOND_REFRESH_MBEANLIST) {
				isFirst = false;
				getSortBeanList();
				notifyDataSetChanged();
			}
			if (msg.what == ACTION_TOAST_ERRORINFO) {
				Toast.makeText(context, errorInfo, Toast.LENGTH_SHORT).show();
			}
		}
	};

	protected static final int SECOND_REFRESH_MBEANLIST = 10002;

	@Override
	protected void setViewContent(AttachmentViewHolder holder,
			final AttachmentBean bean, final int position) {

		holder.name.setText(bean.PluginName);

		if (bean.Status.equals("Y")) {
			holder.slipBtn.setSwitchState(true);
		} else {
			holder.slipBtn.setSwitchState(false);
		}

		holder.slipBtn.setOnSwitchListener(new SlipSwitchBtn.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					// Status changes locally before the request is sent. A successful reply
					// triggers a re-sort; a refused one puts the status back first.
					mBeanList.get(position).Status = "Y";
				} else {
					mBeanList.get(position).Status = "N";
				}
				ModStatus(mBeanList.get(position).Id,
						mBeanList.get(position).Status);
			}
		});
		
		String currentStr = bean.Status;
		
		String previewStr;
		
		// The first row compares against a blank, so it always shows its label. Example: statuses
		// Y, Y, N show labels on rows 0 and 2.
		if(position-1>=0)
			previewStr = mBeanList.get(position-1).Status;
		else
			previewStr = " ";
		if (currentStr.equals("Y")) {
			holder.indexTv.setText("已开启插件");
		} else {
			holder.indexTv.setText("未开启插件");
		}
		if (!previewStr.equals(currentStr)) {
			holder.indexTv.setVisibility(View.VISIBLE);
		} else {
			holder.indexTv.setVisibility(View.GONE);
		}
	}

	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}

	/**
	 * 提交插件开启状态的修改
	 * 
	 * @param PrivacyId
	 * @param status
	 */

	protected void ModStatus(int PrivacyId, String status) {
		WaitingView.show(context);

		UserPluginChangeStatusFetch modFetcher = new UserPluginChangeStatusFetch() {

			@Override
			public void sendSuccessMessage(String data) {
				WaitingView.hide();
				try {
					JSONObject obj = new JSONObject(data);

					int code = obj.optInt("Code", -1);

					// On a refusal the status is flipped back on the bean matched by Id, not by
					// position, because the list may have been re-sorted since the switch was
					// flipped.
					if (code != 0) {
						errorInfo = obj.optString("ErrorDesc");
						mHandler.sendEmptyMessage(ACTION_TOAST_ERRORINFO);
						for (AttachmentBean bean : mBeanList)
							if (bean.Id == PrivacyId) bean.Status = status.equals("Y") ? "N" : "Y";
						mHandler.sendEmptyMessage(SECOND_REFRESH_MBEANLIST);
					} else {
						Message msg = new Message();
						msg.what = SECOND_REFRESH_MBEANLIST;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A reply that is not JSON leaves the local status changed and posts no
					// refresh.
					e.printStackTrace();
				}
			}
		};

		modFetcher.requestSync(PrivacyId, status);
	}

	@Override
	protected AttachmentViewHolder initHolder(View view) {
		AttachmentViewHolder holder = new AttachmentViewHolder();
		holder.name = (TextView) view.findViewById(R.id.text_name);
		holder.rly = (RelativeLayout) view.findViewById(R.id.privacy_ly);
		holder.slipBtn = (SlipSwitchBtn) view.findViewById(R.id.slip_btn);
		holder.indexTv = (TextView) view.findViewById(R.id.attchment_text);
		return holder;
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.slip_attachment_item, null);
	}

	@Override
	protected void doRequest() {
		GetUserAttachmentFetch fetcher = new GetUserAttachmentFetch() {

			@Override
			public void sendSuccessMessage(String data) {

				JSONObject obj;
				try {
					obj = new JSONObject(data);
					int code = obj.optInt("Code", -1);

					// On an error code no beans are added, but the refresh message below is still
					// sent.
					if (code != 0) {
						errorInfo = obj.optString("ErrorDesc");
						mHandler.sendEmptyMessage(ACTION_TOAST_ERRORINFO);
					} else {
						JSONArray arr = obj.getJSONArray("UserPluginList");
						int size = arr.length();

						// Beans are appended to whatever mBeanList already holds, and null results
						// from AttachmentBean.get are skipped; clearn empties the list.
						for (int i = 0; i < size; i++) {
							JSONObject bak_obj = arr.getJSONObject(i);

							AttachmentBean bean = AttachmentBean.get(bak_obj);

							if (bean != null) {
								mBeanList.add(bean);
							}
						}
					}

					Message msg = new Message();
					msg.what = 7;
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					// A missing UserPluginList array or a malformed reply lands here and posts no
					// refresh.
					e.printStackTrace();
				}
			}

			@Override
			public void sendErrorMessage(Throwable error) {
			}
		};

		fetcher.requestSync();
	}

	protected List<AttachmentBean> getBeanList() {
		return mBeanList;
	}

	public void clearn() {
		mBeanList.clear();
	}

	public List<AttachmentBean> getSortBeanList() {
		// Sorts in place and returns the same list instance.
		Collections.sort(mBeanList, new MyComparator());
		return mBeanList;
	}
}
