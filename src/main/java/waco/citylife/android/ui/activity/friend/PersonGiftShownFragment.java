/*
 * Shows a gift grid and sends a chosen gift, with a typed message, to the user given in the
 * arguments. newinstance packs uid, nickname, flag and isNeedToTask into arguments that onCreate
 * reads back. onCreateView builds the grid and loads the first page when flag is 1. Each page
 * arrives through the adapter's request override, which appends rows, advances PageIndex and posts
 * to mHandler; mHandler then toggles the footer and the waiting view. A successful send removes
 * the tapped row through mPosition and finishes the activity. The placeholder row instead opens
 * the task hall, and a matching result reloads the list.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.util.LogUtil;
import com.brabetix.util.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetUserGiftsFetch;
import waco.citylife.android.net.FetcherParams;
import waco.citylife.android.net.NewNetFetcher;
import waco.citylife.android.ui.activity.more.PersonalGiftAdapter;
import waco.citylife.android.ui.activity.more.PersonalGiftFetch;
import waco.citylife.android.ui.activity.more.TaskHallActivity;
import waco.citylife.android.ui.activity.newview.UnScrollGridView;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;

public class PersonGiftShownFragment extends Fragment {
	
	/**
	 * Codes handled by mHandler: a page appended, a gift sent, a send failure and a load failure.
	 */
	protected static final int APPEND_DATA_TO_ADAPTER = 1000;
	protected static final int SEND_PERSON_GIFT_SUCCESS = 1001;
	protected static final int SEND_PERSON_GIFT_FAIL = 1002 ;
	protected static final int FAIL_TO_LOAD = 1003;
	
	View mView;
	/**
	 * Recipient id. When it is 0, tapping an item only shows a toast and nothing is sent.
	 */
	private int mUID = 0;
	private String mToUserName = "", TAG = "PersonGiftShownFragment";
	
	private Context mContext;
	
	Dialog dlg;
	protected ImageCache.ImageCacheParams cacheParams;
	protected int mImageThumbSize;

	private GetUserGiftsFetch fetch = new GetUserGiftsFetch();


	int disWidth = 0;
	int displayHight = 100;

	private View emptyview;
	
	/**
	 * mFlag 1 loads the first page on creation. isNeedToTask 1 adds the task hall placeholder
	 * after the last page.
	 */
	int mFlag = 0, isNeedToTask = 0;
	
	int PageSize = 16, mFetchListSize =0;
	

	LinearLayout footer;
	
	/**
	 * Fragment arguments survive recreation, so onCreate reads all four values from the bundle
	 * rather than relying on fields set here.
	 */
	public static PersonGiftShownFragment newinstance(int uid, String name, int flag, int isNeedToTask) {
		PersonGiftShownFragment gf = new PersonGiftShownFragment();

		Bundle bd = new Bundle();
		bd.putInt("uid", uid);
		bd.putString("nickname", name);
		bd.putInt("flag", flag);
		bd.putInt("isNeedToTask", isNeedToTask);
		gf.setArguments(bd);
		
		return gf;

	}	
	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		
		mUID = getArguments().getInt("uid");
		mToUserName = getArguments().getString("nickname");
		mFlag = getArguments().getInt("flag");
		isNeedToTask = getArguments().getInt("isNeedToTask");
		int unidDip = getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		// Row height for the adapter. For a 1920 px screen and a 40 px margin this gives (1920 -
		// 40) / 4 - 12 = 458.
		displayHight = (getActivity().getWindowManager().getDefaultDisplay().getHeight()-unidDip)/4 - 12;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.personal_gift_fragment_page, container, false);
		mContext = getActivity();
		
		initViews();
		
		return mView;
		
	}

	private void initViews() {
		
		UnScrollGridView view = (UnScrollGridView) mView.findViewById(R.id.grid);
		
		// PageIndex belongs to the adapter and advances only after a successful page, so a failed
		// load asks for the same page again on the next request.
		mAdapter = new PersonalGiftAdapter(mContext, displayHight, isNeedToTask){
			@Override
			public void request() {
				PersonalGiftFetch mFetcher = new PersonalGiftFetch();
				mFetcher.setParams(PageIndex, PageSize);
				mFetcher.request(new Handler(){

					@Override
					public void handleMessage(Message msg) {
						// Re-enables the footer on both success and failure, closing the window in
						// which its click kept repeated taps from stacking requests.
						footer.setEnabled(true);
						if(0 == msg.what) {
							// With PageSize 16, a page of 10 rows is short and so treated as the
							// last: the placeholder is appended and mHandler hides the footer. A
							// page of exactly 16 keeps the footer visible.
							mFetchListSize = mFetcher.getList().size();
							mAdapter.appendData(mFetcher.getList());
							// 已到最后一页时追加“获取更多”项
							if(isNeedToTask == 1 && mFetchListSize < PageSize) {
								mAdapter.getList().add(addToTaskHallBean());
							}							
							mAdapter.notifyDataSetChanged();
							PageIndex++;
							mHandler.sendEmptyMessage(APPEND_DATA_TO_ADAPTER);
						} else {
							mHandler.sendEmptyMessage(FAIL_TO_LOAD);
						}
					}
					
				});			
			}
		};
		mAdapter.setImageFetcher(getFragmentManager());
		view.setAdapter(mAdapter);	
		// Hidden again by mHandler on APPEND_DATA_TO_ADAPTER or FAIL_TO_LOAD.
		WaitingView.show(mContext);
		try {
			if(mFlag == 1) {
				mAdapter.request();
			}
		} catch(Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(FAIL_TO_LOAD);
		}
		
		
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mUID == 0){
					Toast.makeText(mContext, "礼物是用来送给别人滴。别自己藏着啦！赶快分享吧。", 1000).show();
					return;
				}
				
				// Saved so the success message can remove this exact row. A second tap before the
				// reply arrives overwrites it.
				mPosition = position;
				GiftBean mBean = (GiftBean) (mAdapter.getList()).get(position);
				
				// GiftsID 为 -123 的是“获取更多”项，跳转任务大厅
				if(mBean.GiftsID == -123) {
					UserSessionManager.isLogin();
					Intent tohall = new Intent(mContext, TaskHallActivity.class);
					tohall.putExtra("FromPerGift", true);
					// onActivityResult reloads only when the task hall returns result code 1003,
					// one above this request code.
					startActivityForResult(tohall, To_TaskHall_RequestCode);
				} else {
					SendGift(mBean, mBean.GiftsName);					
				}
			}

			
			
		});
		
		footer = (LinearLayout)mView.findViewById(R.id.foot_ly);  
		TextView textview_b = (TextView) footer.findViewById(R.id.textView_b);
		textview_b.setText("点击查看更多");
		footer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Stays disabled until the page callback re-enables it.
				footer.setEnabled(false);
				mAdapter.request();
			}
		});
		
}
	
	/**
	 * Runs on the looper of the thread that created the fragment. All view and toast work
	 * triggered by network callbacks goes through here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == APPEND_DATA_TO_ADAPTER) {
				if(mFetchListSize == PageSize) {
					footer.setVisibility(View.VISIBLE);
				} else {
					footer.setVisibility(View.GONE);
				}
				WaitingView.hide();
			} 
			if(msg.what == SEND_PERSON_GIFT_SUCCESS) {
				// Removes the row chosen by the tap that opened the dialog, then closes the
				// hosting activity.
				mAdapter.getList().remove(mPosition);
				mAdapter.notifyDataSetChanged();

				Toast.makeText(mContext, "赠送成功。", Toast.LENGTH_SHORT).show();
				getActivity().finish();
			}
			if(msg.what == SEND_PERSON_GIFT_FAIL) {
				Toast.makeText(mContext, "赠送失败。", Toast.LENGTH_SHORT).show();
			}
			if(msg.what == FAIL_TO_LOAD) {
				WaitingView.hide();
			}
		};
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.v(TAG, requestCode+" result: "+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only the task hall reply with result 1003 clears the adapter and requests again.
		if (requestCode == To_TaskHall_RequestCode && resultCode == To_TaskHall_RequestCode+1) {
			mAdapter.clean();
			ReSetAdapterData(1);
		} 
	}
	
	/**
	 * Requests whatever page the adapter's PageIndex currently names.
	 */
	public void ReSetAdapterData(int flag) {
		mAdapter.request();
	}
	
	/**
	 * Builds the placeholder row. GiftsID -123 is the marker the click listener checks to open the
	 * task hall instead of sending; all counts are zeroed.
	 */
	private GiftBean addToTaskHallBean() {
		GiftBean bean = new GiftBean();
		bean.GiftsID = -123;
		bean.PicUrl = "";
		bean.WealthNum = 0;
		bean.GiftsName = "获取更多";
		bean.PopularityNum = 0;
		bean.PointsNum = 0;
		bean.ID = 0;
		return bean;
		
	}

	
	PersonalGiftAdapter mAdapter;
	final int To_TaskHall_RequestCode = 1002;
	int mPosition = 0;
	/**
	 * Shows the send dialog using the adapter's image fetcher. Its confirm button posts SessionID,
	 * ToUID, the backpack item ID and the typed Msg, then dismisses the dialog at once without
	 * waiting for the reply.
	 */
	private void SendGift(final GiftBean bean, String GiftName) {
		String dlgMsg = "你想对"+mToUserName+"说:";
		dlg = MMAlert.showSendGiftAlert(mContext, dlgMsg, bean, ((PersonalGiftAdapter)mAdapter).mImageFetcher, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText mEdit = (EditText) dlg.findViewById(R.id.editText1);
				String msg = mEdit.getText().toString();
				msg.equals("");
				FetcherParams params = new FetcherParams(new UrlParse("http://api.host.example/API/").appendRegion("User").appendRegion("UserSendGiftsByBackpack"));
				params.put("SessionID", UserSessionManager.sessionID);
				params.put("ToUID", mUID);
				params.put("ID", bean.ID);
				params.put("Msg", msg);
				
				NewNetFetcher.INetFetcher fetchHandler = new NewNetFetcher.INetFetcher() {
					
@Override
public void sendSuccessMessage(String dataJson) {
	try {
		JSONObject obj = new JSONObject(dataJson);

		int code=   obj.optInt("Code", -1); 
		// Code 0 means the gift was sent. Any other value, including a missing Code read as -1,
		// posts the failure toast.
		if (code == 0) {
			mHandler.sendEmptyMessage(SEND_PERSON_GIFT_SUCCESS);
		} else {
			sendErrorMessage(null);
			mHandler.sendEmptyMessage(SEND_PERSON_GIFT_FAIL);

		}

	} catch (JSONException e) {
		sendErrorMessage(e);
		
	}
}
@Override
public void sendErrorMessage(Throwable error) {
}};

				new NewNetFetcher().request(params.toString(), fetchHandler);

			
				dlg.dismiss();
			}
		});
	}
	
	@Override
	public void onResume() {
        // Lets the shared image fetcher run tasks again, then redraws so thumbnails are requested
        // anew.
        super.onResume();
        ((PersonalGiftAdapter)mAdapter).mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // While hidden, pending image work exits early and the cache is flushed.
        super.onPause();
        ((PersonalGiftAdapter)mAdapter).mImageFetcher.setExitTasksEarly(true);
        ((PersonalGiftAdapter)mAdapter).mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's image cache once the fragment is gone.
        super.onDestroy();
        ((PersonalGiftAdapter)mAdapter).mImageFetcher.closeCache();
    }
	

}
