/*
 * Lists a user's gifts grouped by class as a two-column table that grows ten gifts at a time.
 * onCreate builds an ImageFetcher with a "gifts" cache. onCreateView calls initview, which wires
 * the footer and starts the fetch. The fetch reply stores the gifts in `list` and calls
 * CreateGiftTable for the first `count` items. Each footer tap raises `count` by 10 and rebuilds
 * the table, and tapping a gift opens ShowGiftByTypeActivity. The nested MyDetailGiftAdapter lists
 * single received gifts with a return-gift button, sharing the fragment's thumbnail size, cache
 * settings and fetcher fields.
 */
package waco.citylife.android.ui.activity.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBeanByclass;
import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.fetch.GetGiftsListbyclassFetch;
import waco.citylife.android.ui.activity.friend.GiftsListActivity;
import waco.citylife.android.ui.activity.friend.ShowGiftByTypeActivity;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.TimeUtil;

public class MyDetailGiftFragment extends Fragment {
	private Context mContext;
	private GetGiftsListbyclassFetch mGiftsfetch;
	public ImageFetcher mImageFetcher;
	protected int mImageThumbSize;
	protected ImageCache.ImageCacheParams cacheParams;
	private List<GiftBeanByclass> list;
	private int mUID = 0;
	private View emptyview;
	View page;
	int disWidth = 0;
	String AlertMsg = "";

	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private String TAG;

	LinearLayout footer;
	TextView emptyMsgTv;
	/**
	 * Number of gifts currently drawn; it starts at 10 and grows by 10 per footer tap.
	 */
	int count = 10;

	public static MyDetailGiftFragment newinstance(final int uid) {
		final MyDetailGiftFragment gf = new MyDetailGiftFragment();
		Bundle bd = new Bundle();
		bd.putInt("uid", uid);
		gf.setArguments(bd);
		return gf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mUID = getArguments().getInt("uid");

		TAG = getClass().getSimpleName();
		mImageThumbSize = mContext.getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		cacheParams = new ImageCache.ImageCacheParams(mContext, "gifts");
		// Caps the memory cache at 10 percent of the app's memory.
		cacheParams.setMemCacheSizePercent(mContext, 0.1f);
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
		mImageFetcher.setImageFadeIn(false); // 把渐变给消除掉
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		// Uses 100 pixels when no display width was stored; CreateGiftTable derives cell sizes
		// from this.
		disWidth = SharePrefs.get(mContext, "key_display_width", 100);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		page = inflater.inflate(R.layout.mydetail_gift_fragment, container,
				false);
		emptyview = (RelativeLayout) page.findViewById(R.id.list_empty);
		emptyMsgTv = (TextView) page.findViewById(R.id.empty_msg_tv);
		AlertMsg = getActivity().getResources().getString(R.string.no_gift);
		initview(page);
		return page;
	}

	private void initview(View v) {
		footer = (LinearLayout) v.findViewById(R.id.foot_ly);
		TextView footerTv = (TextView) footer.findViewById(R.id.textView_b);
		footerTv.setText("点击查看更多");
		footer.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// The count is raised before the check; with 23 gifts the first tap shows 20, and
				// the second makes it 30, so all 23 are shown and the footer is hidden.
				count = count + 10;
				// The waiting view is hidden again inside CreateGiftTable once a row is added.
				WaitingView.show(getActivity(), "正在加载中");
				if (count >= list.size()) {
					CreateGiftTable(list, list.size());
					footer.setVisibility(View.GONE);
					Toast.makeText(getActivity(), "已经加载完所有数据", Toast.LENGTH_LONG).show();
				} else {
					CreateGiftTable(list, count);
				}

			}
		});
		initdata();
	}

	private void initdata() {
		initGiftTable();
	}

	private void initGiftTable() {
		emptyMsgTv.setText("加载中...");
		mGiftsfetch = new GetGiftsListbyclassFetch();
		// Clears the list of the freshly created fetch before requesting.
		mGiftsfetch.getList().clear();
		mGiftsfetch.setParamters(mUID);
		mGiftsfetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only a reply of 0 is handled; any other reply leaves the "加载中..." text in place.
				if (msg.what == 0) {
					if (mGiftsfetch.getList().size() <= 0) {
						emptyview.setVisibility(View.VISIBLE);
						emptyMsgTv.setText(AlertMsg);
					} else
						emptyview.setVisibility(View.GONE);
					list = mGiftsfetch.getList();
					// Draws min(list size, count) gifts, e.g. 6 gifts with count 10 draws 6.
					if(list.size()<count){
						CreateGiftTable(list, list.size());
					}else{
						CreateGiftTable(list, count);	
					}
					
				}

			}
		});
	}

	/**
	 * Rebuilds the whole table from the first gift each call, so a footer tap redraws every row
	 * rather than appending.
	 */
	private void CreateGiftTable(List<GiftBeanByclass> list, int count) {
		int itemWidth = disWidth / 2 - 10;
		// 获取TableLayout
		TableLayout tableLayout = (TableLayout) page
				.findViewById(R.id.TableLayout01);
		tableLayout.setStretchAllColumns(true);
		tableLayout.removeAllViews();
		int listSize = count;
		int RowItemCount = 2;
		// Rows are count/2 rounded up, e.g. 7 gifts give 4 rows, the last holding one gift and one
		// empty filler.
		int mROW = (int) Math.ceil(listSize / (double) RowItemCount);
		if (listSize / RowItemCount - mROW > 0) {
			mROW += 1;
		}

		if (listSize > 0) {
			if (mROW == 0)
				mROW = 1;
		}
		// 创建表格的元素
		for (int row = 0; row < mROW; row++) {
			TableRow tableRow = new TableRow(mContext);
			// 添加表格中的列
			for (int col = 0; col < RowItemCount; col++) {
				View item = null;
				int index = row * RowItemCount + col;
				if (index >= 0 && index < listSize) {
					GiftBeanByclass bean = list.get(index);
					item = CreateItemView(bean, itemWidth);
				} else {
					item = CreateEmptyItemView(itemWidth);
				}
				// Cells are itemWidth wide and itemWidth/2.4 tall, e.g. disWidth 720 gives 350 by
				// 145.
				tableRow.addView(item, new TableRow.LayoutParams(itemWidth,
						(int) (itemWidth / 2.4)));
			}
			tableLayout.addView(tableRow, new TableLayout.LayoutParams(FP, WC));
			// This runs once per row; when there are no rows the waiting view is not hidden here.
			WaitingView.hide();
		}
		LogUtil.v(TAG, "所有mROW: " + mROW);
		// The footer is shown once ten or more gifts are drawn; only the footer click hides it.
		if (listSize >= 10) {
			footer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Filler cell that keeps a row's second column the same width when the gift count is odd.
	 */
	private View CreateEmptyItemView(int itemWidth) {
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_lnearly, null);
		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
				itemWidth, itemWidth);
		convertView.setLayoutParams(mlp);
		return convertView;
	}

	private View CreateItemView(final GiftBeanByclass bean, int itemWidth) {
		final View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.user_gift_item_new, null);
		UserGiftsHolder holder = new UserGiftsHolder();
		holder.pic = (ImageView) convertView.findViewById(R.id.gift_image);
		holder.giftName = (TextView) convertView.findViewById(R.id.gift_name);
		holder.giftcount = (TextView) convertView.findViewById(R.id.gift_count);
		holder.pic.setTag(bean.GiftsUrl);
		mImageFetcher.loadImage(bean.GiftsUrl, holder.pic, 0);
		holder.giftcount.setText(bean.GiftsCount + "件");
		holder.giftName.setText(bean.Gname);

		LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
				itemWidth, itemWidth);
		convertView.setLayoutParams(mlp);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IsFriend(mUID, bean);
			}
		});
		return convertView;
	}

	/**
	 * Puts the bean into the intent as an extra, so GiftBeanByclass must be Serializable or
	 * Parcelable.
	 */
	protected void IsFriend(int UID, GiftBeanByclass bean) {
		Intent intent = new Intent(mContext, ShowGiftByTypeActivity.class);
		intent.putExtra("UID", UID);
		intent.putExtra("bean", bean);
		startActivity(intent);
	}

	@Override
	public void onResume() {

		super.onResume();
		mImageFetcher.setExitTasksEarly(false);

	}

	@Override
	public void onPause() {

		super.onPause();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		mImageFetcher.closeCache();
	}

	/**
	 * Adapter listing the gifts a user has received, each with a button to
	 * send a gift back.
	 */
	public class MyDetailGiftAdapter extends BaseAdapter {
		private Context context;
		private List<UserGiftsBean> giftlist;
		private int muid;

		/**
		 * Overwrites the enclosing fragment's mImageThumbSize, which the fragment's own fetcher
		 * setup also uses.
		 */
		public MyDetailGiftAdapter(Context context, int uid) {
			this.context = context;
			giftlist = new ArrayList<UserGiftsBean>();
			muid = uid;
			mImageThumbSize = context.getResources().getDimensionPixelSize(
					R.dimen.image_thumbnail_size);
		}

		/**
		 * Replaces the fragment's cacheParams and mImageFetcher. onPause, onDestroy and the table
		 * cells then use this new fetcher.
		 */
		public void setImageFetcher(FragmentManager fragmentManager) {
			cacheParams = new ImageCache.ImageCacheParams(context, "gifts");
			mImageFetcher = new ImageFetcher(context, mImageThumbSize);
			Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			mImageFetcher.setLoadingImage(bitmap);
			mImageFetcher.setImageFadeIn(false); // 把渐变给消除掉
			mImageFetcher.addImageCache(fragmentManager, cacheParams);
		}

		public void appendData(List<UserGiftsBean> list) {
			// Appending alone does not refresh the list; the caller must call
			// notifyDataSetChanged.
			giftlist.addAll(list);
		}

		@Override
		public int getCount() {
			return giftlist.size();
		}

		@Override
		public UserGiftsBean getItem(int position) {
			return giftlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for position 0 and for any position past the end, and the position itself
			// otherwise.
			return (position == 0 || position >= getCount()) ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {

			UserGiftsHolder holder;
			// Views are looked up once per inflated row and kept in the tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_gift_item, null);
				holder = new UserGiftsHolder();
				holder.pic = (ImageView) convertView
						.findViewById(R.id.gift_image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.giftName = (TextView) convertView
						.findViewById(R.id.gift_name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.popularity = (TextView) convertView
						.findViewById(R.id.popularity);

				holder.giftReturn = (Button) convertView
						.findViewById(R.id.gift_return_button);
				convertView.setTag(holder);
			} else {
				holder = (UserGiftsHolder) convertView.getTag();
			}

			final UserGiftsBean mgift = giftlist.get(position);
			holder.pic.setTag(mgift.PicUrl);
			mImageFetcher.loadImage(mgift.PicUrl, holder.pic, 0);
			holder.name.setText(mgift.FromNickName);
			// Unboxes CreateTimeStamp, so a null timestamp would throw a NullPointerException.
			holder.time.setText(TimeUtil.getTimeStrMonth(mgift.CreateTimeStamp.longValue())
					+ "");
			holder.giftName.setText(mgift.GiftsName);
			holder.price.setText("价格:" + mgift.WealthNum);
			holder.popularity.setText("人气:+" + mgift.PopularityNum);

			// Set visible on every bind because rows are recycled.
			holder.giftReturn.setVisibility(View.VISIBLE);
			holder.giftReturn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the gift list aimed at the sender, so the gift goes back to the user
					// it came from.
					Intent intent = new Intent(context, GiftsListActivity.class);
					intent.putExtra("UID", mgift.FromUID);
					intent.putExtra("toUserName", mgift.FromNickName);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Shared by table cells, which fill pic, giftName and giftcount, and by adapter rows, which
	 * fill the rest.
	 */
	class UserGiftsHolder {
		ImageView pic;

		TextView name;
		TextView time;
		TextView giftName;
		TextView price;
		TextView popularity;
		TextView giftcount;
		Button giftReturn;

	}

}
