/*
 * Shows up to nine of a user's photos as a three-column grid, with a footer link to the full
 * album. newinstance packs the uid, name and a flag into the arguments, and onCreate reads them
 * back. onCreate also sizes the cells from the stored display width and sets up an ImageFetcher
 * with a thumbnail cache. onCreateView inflates the page, and initGiftTable requests the photos.
 * The callback toggles the empty view, and CreateGiftTable rebuilds the TableLayout row by row,
 * filling missing cells with blank views. The fetcher is paused, flushed and closed along with the
 * fragment's lifecycle.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.UserPicBean;
import waco.citylife.android.fetch.GetUserPicFetch;
import waco.citylife.android.ui.activity.friend.FriphotoActivity;
import waco.citylife.android.util.SharePrefs;

public class MyDetailGalleryFragment extends Fragment {
	private String TAG;
	private int muid;
	private Context mContext;
	private boolean isShowGift = false;
	private String mnickname;
	View photoview;
	
	private int imageWidth=0;

	protected ImageCache.ImageCacheParams cacheParams;
	protected int mImageThumbSize;
	public ImageFetcher mImageFetcher;

	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FP = ViewGroup.LayoutParams.FILL_PARENT;

	// 宽高值
	int disWidth = 0;

	private View empytview;
	LinearLayout footer;
	TextView emptyMsgTv;

	String AlertMsg = "";

	public static MyDetailGalleryFragment newinstance(int uid, String name,
			boolean isHidePhoto) {
		MyDetailGalleryFragment pf = new MyDetailGalleryFragment();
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
		LogUtil.v(TAG, "oncreate uid" + muid);
		// The boolean stored under "flag" by newinstance is read back into isShowGift.
		isShowGift = getArguments().getBoolean("flag");
		mnickname = getArguments().getString("username");

		// 获取宽高
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
		final int padingWidth = getResources().getDimensionPixelSize(
				R.dimen.five_dimen_hight);
		// Example: disWidth 1080 gives (1080 - 60) / 3 = 340 minus the padding dimension; with the
		// 100 fallback it is only 13 minus the padding.
		imageWidth=(disWidth-60)/3 - padingWidth;

		mImageThumbSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		cacheParams = new ImageCache.ImageCacheParams(mContext, "thumbs");

		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);

		// A blank 1x1 bitmap is shown in each cell while its photo loads.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);

		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

		disWidth = SharePrefs.get(mContext, "key_display_width", 100);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		photoview = inflater.inflate(
				R.layout.mydetail_gallery_fragment, container, false);
		AlertMsg = getActivity().getResources().getString(R.string.no_pic);

		empytview = (RelativeLayout) photoview.findViewById(R.id.list_empty);
		emptyMsgTv = (TextView) photoview.findViewById(R.id.empty_msg_tv);
		initview(photoview);
		return photoview;
	}

	private void initview(View v) {
		footer = (LinearLayout) v.findViewById(R.id.foot_ly);
		// 底部加载更多
		TextView bextview = (TextView) footer.findViewById(R.id.textView_b);
		bextview.setText("点击查看更多");
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriphotoActivity.class);
				intent.putExtra("ID", muid);
				intent.putExtra("NickName", mnickname);
				// Started through the activity, so the result for request code 178 goes to the
				// activity's onActivityResult, not to this fragment's.
				getActivity().startActivityForResult(intent, 178);
			}
		});
		initGiftTable();
	}

	// 初始化表格
	public void initGiftTable() {

		emptyMsgTv.setText("加载中...");

		final GetUserPicFetch picfetcher = new GetUserPicFetch();
		// CreateGiftTable treats exactly nine results as a full page when deciding whether to show
		// the footer.
		picfetcher.setParams(muid, 0, 9);

		picfetcher.request(new Handler() {

			public void handleMessage(Message msg) {

				// Only what == 0 rebuilds the grid; any other result leaves the loading text
				// showing.
				if (msg.what == 0) {
					int count = picfetcher.getList().size();
					if (count <= 0) {
						empytview.setVisibility(View.VISIBLE);
						emptyMsgTv.setText(AlertMsg);
					} else {
						empytview.setVisibility(View.GONE);
					}
					CreateGiftTable(picfetcher.getList());
				}
			}
		});
	}

	// 创建表格
	private void CreateGiftTable(List<UserPicBean> list) {
		final int itemWidth=imageWidth;
		TableLayout tableLayout = (TableLayout) photoview.findViewById(R.id.TableLayout01);
		tableLayout.setStretchAllColumns(true);
		// Old rows are removed first, so each call rebuilds the grid from scratch.
		tableLayout.removeAllViews();

		final int listSize = list.size();

		final int RowItemCount = 3;
		// listSize / RowItemCount is integer division, so Math.ceil already gets a whole number,
		// and the check below adds one row. Example: 7 photos give 7 / 3 = 2, then 3 rows, the
		// last holding one photo and two blank cells.
		int mROW = (int) Math.ceil(listSize / RowItemCount);
		if( (listSize/RowItemCount-mROW)>=0 && (listSize%RowItemCount)>=0 )
			mROW+=1;
		
		if( listSize>0 && mROW==0 && listSize<=3 )
			mROW = 1;

		// 确定里面要放多少行
		for (int row = 0; row < mROW; row++) {

			// 添加一行
			TableRow tableRow = new TableRow(mContext);
			// 确定这一行要有多少列
			for (int col = 0; col < RowItemCount; col++) {
				View item;
				int index = row * RowItemCount + col;
				// Indexes past the end of the list get blank cells, so every row keeps three
				// columns.
				if (index >= 0 && index < listSize) {
					// 获得要加入的Item
					UserPicBean bean = list.get(index);
					item = CreateItemView(bean,itemWidth);
				} else {
					item = CreateEmptyItemView(itemWidth);
				}
				// Each cell is added with itemWidth as its width and its height left to its
				// content.
				tableRow.addView(item, new TableRow.LayoutParams(
						itemWidth,WC ));
			}
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(
					FP, WC));
		}
		// Nine photos, the amount the grid treats as full, mean there may be more, so only then is
		// the footer shown.
		if( listSize==9 )
			footer.setVisibility(View.VISIBLE);
		else
			footer.setVisibility(View.GONE);
	}

	// 创建空白Item
	private View CreateEmptyItemView(int itemWidth) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_lnearly, null);
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		convertView.setLayoutParams(mlp);
		return convertView;
	}

	// 创建Itemview
	private View CreateItemView(UserPicBean bean,int itemWidth) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.my_detail_photo_item, null);
		ViewHolder holder = new ViewHolder();
		holder.image = (android.widget.ImageView) convertView
				.findViewById(R.id.image_item);
		// Loads the small picture; the blank bitmap set in onCreate shows until it arrives.
		mImageFetcher.loadImage(bean.SmallPicUrl, holder.image, 0);
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FriphotoActivity.class);
				intent.putExtra("ID", muid);
				intent.putExtra("NickName", mnickname);
				getActivity().startActivityForResult(intent, 178);
			}
		});

		// The picture is forced square at itemWidth on both sides.
		holder.image.getLayoutParams().width = itemWidth;
		holder.image.getLayoutParams().height = itemWidth;
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
				disWidth / 3, disWidth / 3 + 100);
		convertView.setLayoutParams(mlp);
		return convertView;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets image loads run again after onPause stopped them early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		// Stops pending loads and writes the cache out while the page is hidden; onDestroy then
		// closes it.
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
	}

	public class ViewHolder {
		ImageView image;
	}
}
