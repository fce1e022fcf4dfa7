/*
 * Shows one user's photos in a grid and, when the viewer owns the profile, lets them delete
 * photos. onCreate reads the arguments and sets up an ImageFetcher. onCreateView then calls
 * initview, which attaches mygridadapter and starts initdata. initdata fetches the photos into the
 * shared `lists` field, which the adapter reads and the delete path shrinks. Tapping a photo opens
 * either an own-profile manage dialog or PhotoGalleryActivity. onResume, onPause and onDestroy
 * keep the fetcher's background work and cache in step with the fragment.
 */
package waco.citylife.android.ui.activity.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.DelePhotoFetch;
import waco.citylife.android.fetch.GetUserPicFetch;
import waco.citylife.android.ui.shops.PhotoGalleryActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;

public class MyDetailGalleryFragments extends Fragment {
	private Context mContext;
	private GridView mGridView;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	protected ImageCache.ImageCacheParams cacheParams;
	private List<UserPicBean> list;
	private mygridadapter madapter;
	private LayoutInflater mInflater;
	private int muid;
	private String TAG;
	private String mnickname;
	private boolean isShowGift = false;
	private int imageWidth = 0;
	private View empytview;
	TextView emptyMsgTv;
	int disWidth = 0;
	String AlertMsg = "";

	View photoview;
	DelePhotoFetch deleFetcher = new DelePhotoFetch();
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	LinearLayout footer;
	List<UserPicBean> lists = new ArrayList<UserPicBean>();
	/**
	 * Packs the uid, display name and flag into the arguments bundle; onCreate reads them back by
	 * the same keys "uid", "username" and "flag", so the keys must stay in sync.
	 */
	public static MyDetailGalleryFragments newinstance(int uid, String name,
			boolean isHidePhoto) {
		final MyDetailGalleryFragments pf = new MyDetailGalleryFragments();
		Bundle bd = new Bundle();
		bd.putInt("uid", uid);
		bd.putString("username", name);
		bd.putBoolean("flag", isHidePhoto);
		pf.setArguments(bd);
		return pf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		TAG = getClass().getSimpleName();
		muid = getArguments().getInt("uid");
		isShowGift = getArguments().getBoolean("flag");
		LogUtil.v(TAG, "oncreate uid" + muid);
		mnickname = getArguments().getString("username");
		// Falls back to 100 pixels when the display width was never stored in preferences.
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
		int padingWidth = getResources().getDimensionPixelSize(
				R.dimen.five_dimen_hight);
		// Sizes a cell to a third of the screen after 4 gaps of 15 and the padding; e.g. disWidth
		// 720 and padding 10 gives (720 - 60) / 3 - 10 = 210.
		imageWidth = (disWidth - 4 * 15) / 3 - padingWidth;

		mImageThumbSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_trends_size);
		cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		// A transparent 1x1 bitmap serves as the loading placeholder, so cells look blank until
		// their image arrives.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.setImageFadeIn(false); // 把渐变给消除掉
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		photoview = inflater.inflate(R.layout.mydetail_gallery_fragments,
				container, false);

		mInflater = inflater;
		AlertMsg = getActivity().getResources().getString(R.string.no_pic);
		empytview = (RelativeLayout) photoview.findViewById(R.id.list_empty);
		emptyMsgTv = (TextView) photoview.findViewById(R.id.empty_msg_tv);

		// The grid is set up and loaded only for the signed-in user's own profile or when the
		// "flag" argument is true; otherwise the layout is returned without an adapter or a fetch.
		if (muid == UserSessionManager.getUserInfo().UID) {
			WaitingView.show(mContext);
			initview(photoview);
		} else {
			if (isShowGift) {
				WaitingView.show(mContext);
				initview(photoview);
			}

		}
		return photoview;
	}

	private void initview(View v) {
		footer = (LinearLayout) v.findViewById(R.id.foot_ly);
		TextView footerTv = (TextView) footer.findViewById(R.id.textView_b);
		footerTv.setText("点击查看更多");
		mGridView = (GridView) v.findViewById(R.id.gridView_photo);
		madapter = new mygridadapter();
		mGridView.setAdapter(madapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (muid == UserSessionManager.getUserInfo().UID) {
					// 需要进行删除和查看大图
					ManagerMyPhoto(position);
				} else {
					Intent intent = new Intent(mContext,
							PhotoGalleryActivity.class);
					intent.putExtra("User_ID", muid);
					// Passes how many photos are loaded, at most 25 from initdata, so the gallery
					// knows the total.
					intent.putExtra("UserTotalPage", madapter.getCount());
					intent.putExtra("UPositionId", position);
					intent.putExtra("NickName", mnickname);
					mContext.startActivity(intent);
				}
			}
		});
		initdata();
	}

	/**
	 * picId is a position in `lists`, not a server ID; the ID is read from the bean. The same
	 * position is removed when the reply arrives, so `lists` must not change while the request is
	 * pending.
	 */
	protected void DeleteMyPhoto(final int picId) {
		deleFetcher.addParams(lists.get(picId).ID);
		deleFetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 0 is success, -1 is an error shown with a retry hint, and any other code shows
				// the error code alone.
				if (msg.what == 0) {
					lists.remove(picId);
					madapter.notifyDataSetChanged();
					// Removing the last photo brings back the empty view.
					if (lists.size() == 0) {
						empytview.setVisibility(View.VISIBLE);
					}
					// A duration of 0 is the same as Toast.LENGTH_SHORT.
					Toast.makeText(mContext, "删除成功", 0).show();
				}else if (msg.what == -1) {
					Toast.makeText(mContext,
							deleFetcher.getErrorCode() + ",请重试。", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, deleFetcher.getErrorCode(),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void ManagerMyPhoto(final int picId) {
		final String[] items = { "删除图片", "查看大图" };
		MMAlert.showAlert(mContext, "相册管理", items, null,
				new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// whichButton is the index into `items`: 0 deletes and 1 opens the large
						// view.
						switch (whichButton) {
						case 0:
							DeleteMyPhoto(picId);
							break;
						case 1:
							Intent intent = new Intent(mContext,
									PhotoGalleryActivity.class);
							intent.putExtra("User_ID", muid);
							intent.putExtra("UPositionId", picId);
							mContext.startActivity(intent);
							break;
						}
					}
				}, 0, -1000);
	}

	public void initdata() {
		// Clearing first keeps a reload from appending duplicates to the list the adapter shows.
		lists.clear();
		final GetUserPicFetch picfetcher = new GetUserPicFetch();
		picfetcher.setParams(muid, 0, 25);
		picfetcher.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					int count = picfetcher.getList().size();
					// With no photos only the empty message is shown, and the adapter is not
					// notified.
					if (count <= 0) {
						empytview.setVisibility(View.VISIBLE);
						emptyMsgTv.setText(AlertMsg);
					} else {
						empytview.setVisibility(View.GONE);
						list = picfetcher.getList();
						lists.addAll(list);
						madapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mContext, "加载失败，请重试。",
							Toast.LENGTH_SHORT).show();
				}
				// The waiting view is hidden on every reply.
				WaitingView.hide();
			}

		});
	}

	public class ViewHolder {
		ImageView image;
	}

	/**
	 * Reads the fragment's `lists` directly, so changes there need notifyDataSetChanged to appear;
	 * getItem returns the position, not the bean.
	 */
	class mygridadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View covertView, ViewGroup parent) {
			// Reuses a recycled cell when one is given and inflates a new one only when there is
			// none.
			if (covertView == null) {
				covertView = mInflater
						.inflate(R.layout.my_detail_photo_item, null);
			}
			UserPicBean bean = lists.get(pos);
			ImageView image = (ImageView) covertView
					.findViewById(R.id.image_item);

			mImageFetcher.loadImage(bean.BigPicUrl, image, 0);
			int i = disWidth / 3 - 22; 
			// Making width and height both imageWidth keeps every cell square, whatever the
			// image's proportions.
			image.getLayoutParams().width = imageWidth;
			image.getLayoutParams().height = imageWidth;
			return covertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher's queued loads run again after onPause told them to stop early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops pending image work and writes the cache to disk while the fragment is not visible;
		// onDestroy then closes it.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}
}
