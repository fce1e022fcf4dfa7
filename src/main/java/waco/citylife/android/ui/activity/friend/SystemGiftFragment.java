/*
 * Shows a four-column grid of gifts supplied by GiftFragmentAdapter and lets the user send one to
 * the user whose uid and nickname came in the arguments. Tapping a cell opens a dialog, and
 * confirming it posts the typed message with the gift ID through SendGiftsFetch, then reports the
 * server's description in a toast. Loading is started at view creation only when flag is 1;
 * otherwise the host must call ReSetAdapterData. The adapter's image fetcher follows the
 * lifecycle: tasks run while resumed, stop early and flush on pause, and the cache closes on
 * destroy.
 */
package waco.citylife.android.ui.activity.friend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBean;
import waco.citylife.android.fetch.SendGiftsFetch;
import waco.citylife.android.ui.tools.EditContentDailog;
import waco.citylife.android.util.MMAlert;

public class SystemGiftFragment extends Fragment {

	private Context mContext;
	private int UID;
	Button backButton;
	GiftFragmentAdapter mAdapter;
	Dialog dlg;
	String toUserName = "";
	Button mButton;
	View mView;
	int mFlag = 0;
	int displayHight;
	EditContentDailog mEditDialog;

	/**
	 * Stores uid, flag and nickname in the arguments bundle under the keys that onCreate reads
	 * back, so the values are also kept when the system recreates the fragment.
	 */
	public static SystemGiftFragment newinstance(int uid, String nickname,
			int flag) {
		SystemGiftFragment gf = new SystemGiftFragment();
		Bundle bd = new Bundle();
		bd.putInt("uid", uid);
		bd.putInt("flag", flag);
		bd.putString("nickname", nickname);
		gf.setArguments(bd);
		return gf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		UID = getArguments().getInt("uid");
		mFlag = getArguments().getInt("flag");
		toUserName = getArguments().getString("nickname");

		int unidDip = getResources().getDimensionPixelSize(
				R.dimen.image_detail_pager_margin);

		// Gives the adapter a quarter of the screen height left after the pager margin, less 12;
		// e.g. height 1280 and margin 40 give (1280 - 40) / 4 - 12 = 298.
		displayHight = (getActivity().getWindowManager().getDefaultDisplay()
				.getHeight() - unidDip) / 4 - 12;
		mAdapter = new GiftFragmentAdapter(getActivity(), displayHight);

		// onResume, onPause, onDestroy and the send dialog all use mAdapter.mImageFetcher, so it
		// is set up here in onCreate, before any of them run.
		mAdapter.setImageFetcher(getFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.sys_gift_fragment_page, container,
				false);
		initGridView(mView);
		return mView;
	}

	/**
	 * Switches the adapter to another gift type and reloads it; this is the way to fill the grid
	 * when flag is not 1.
	 */
	public void ReSetAdapterData(int giftType) {
		mAdapter.ResetGiftType(giftType);
		mAdapter.doRequest();
	}

	public void initGridView(View view) {

		GridView appPage = (GridView) view.findViewById(R.id.gifts_gridview);
		appPage.setAdapter(mAdapter);
		appPage.setNumColumns(4);
		appPage.setVerticalSpacing(10);
		appPage.setHorizontalSpacing(10);
		
		appPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The click position indexes the adapter's own list, so the grid must show that
				// list in the same order.
				SendGift(mAdapter.getList().get(position),
						mAdapter.getList().get(position).GiftsName);
			}

		});
		// Only flag 1 loads gifts as soon as the view exists.
		if (mFlag == 1) {
			mAdapter.doRequest();
		}
	}

	private void SendGift(final GiftBean bean, String GiftName) {
		String dlgMsg = "你想对" + toUserName + "说:";
		// dlg is assigned from this call's return value; the click listener runs later, by which
		// time dlg is set and can be searched for the edit box.
		dlg = MMAlert.showSendGiftAlert(mContext, dlgMsg, bean,
				mAdapter.mImageFetcher, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText mEdit = (EditText) dlg
								.findViewById(R.id.editText1);
						String msg = mEdit.getText().toString();
						if (msg.equals("")) {
						}

						final SendGiftsFetch sendGiftFetch = new SendGiftsFetch();
						sendGiftFetch.setParams(UID, bean.GiftsID, msg);
						// The request is asynchronous, so the dialog is dismissed right away and
						// the toast appears whenever the result arrives.
						sendGiftFetch.request(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 0) {
									Toast.makeText(mContext,
											"" + sendGiftFetch.getErrorDes(), 0)
											.show();
								} else {
									Toast.makeText(mContext,
											"" + sendGiftFetch.getErrorDes(), 0)
											.show();
								}
							}
						});

						dlg.dismiss();
					}

				});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtil.v("", "initGridView();");
				break;
			}
		};
	};

	/**
	 * Pages are the given views themselves: each view is its own key, so isViewFromObject compares
	 * by identity, and a null list counts as zero pages.
	 */
	public class ViewPagerAdapter extends PagerAdapter { // 适配器
		private List<View> views;

		// 赋值
		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Keeps no state across recreation; restoreState likewise ignores its input.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets image loading tasks run again after a pause.
		mAdapter.mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Makes pending image tasks exit early and writes the cache out while the fragment is not
		// visible.
		mAdapter.mImageFetcher.setExitTasksEarly(true);
		mAdapter.mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the image cache for good; the adapter's fetcher is not used after this.
		mAdapter.mImageFetcher.closeCache();
	}
}
