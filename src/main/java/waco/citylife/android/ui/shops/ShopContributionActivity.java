/*
 * Shows the users who contributed popularity to one shop, whose id comes from the "shopid" intent
 * extra (0 if absent). onCreate sets up the image fetcher, then the views, then starts the
 * contribution request and attaches the adapter. The request's Handler appends the returned beans
 * to the adapter and refreshes the list. Tapping a row sends a logged-in user to their own
 * profile, a chat or a stranger's profile, and anyone else to the login screen. The image
 * fetcher's cache follows the activity lifecycle through onResume, onPause and onDestroy.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.ShopContributionBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetContributionFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.chat.ChatActivity;
import waco.citylife.android.ui.activity.friend.FriDetailInfoActivity;
import waco.citylife.android.util.StringUtil;

public class ShopContributionActivity extends BaseActivity {

	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Set in onCreate before setImageFetcher runs, because the cache params and fetcher are built
	 * from it.
	 */
	private Context mContext;
	/**
	 * The list shown on screen is the adapter's own list; fetched data goes there, not here.
	 */
	private List<ShopContributionBean> mlist = new ArrayList<ShopContributionBean>();
	private ShopContributionAdapter mAdapter;
	private int shopid;
	private ListView mListView;
	private ImageFetcher mImageFetcher;
	private GetContributionFetch mfetch;
	private int mImageThumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_contribution_list);
		mContext = this;
		shopid = getIntent().getIntExtra("shopid", 0);
		setImageFetcher();
		initview();
		initdata();
	}

	private void initview() {
		initTitle("人气贡献");
		mListView = (ListView) findViewById(R.id.shop_contribution_lv);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setImageFetcher() {
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		// Thumbnails are cached under the "thumbs" directory name, with the memory cache sized as
		// a fraction of app memory below.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(mContext,
				IMAGE_CACHE_DIR);
		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(mContext, 0.25f);
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.image_launcher);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		// A 1x1 ARGB_8888 bitmap is passed as the loading image after the drawable was set.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
	}

	private void initdata() {
		// The request is sent before mAdapter is assigned on the next line, so its Handler must
		// not run until initdata has finished.
		getlistdata();
		mAdapter = new ShopContributionAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every destination below is tied to a user, so a tap with no session opens
				// LoginActivity instead.
				if (UserSessionManager.isLogin()) {
					startDetial(mAdapter.getItem(position), position);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		mListView.setOnScrollListener(mAdapter);
	}

	public void startDetial(ShopContributionBean bean, int position) {
		// Comparing against the session's own UID sends a user who taps their own row to their own
		// detail page, opened with isFirstView false.
		if (bean.UID == UserSessionManager.UserInfo.UID) {
			Intent intent = new Intent(mContext, DetailInfoActivity.class);
			intent.putExtra("isFirstView", false);
			mContext.startActivity(intent);
		} else {
			IsFriend(bean);
		}
	}

	protected void IsFriend(ShopContributionBean bean) {
		// Whether the contributor is a friend is read from the local UserTable by UID as a string.
		// Friends open a chat carrying ID, Icon and NickName. Others open their detail page with
		// isFriend false.
		if (UserTable.isFriends(mContext, String.valueOf(bean.UID))) {

			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("ID", bean.UID);
			intent.putExtra("Icon", bean.IconPicUrl);
			intent.putExtra("NickName", bean.Nickname);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", bean.UID);
			intent.putExtra("isFriend", false);
			startActivity(intent);
		}

	};

	@Override
	protected void initTitle(String str) {
		TextView title = (TextView) findViewById(R.id.title);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		title.setText(str);
	}

	private void getlistdata() {
		mfetch = new GetContributionFetch();
		mfetch.setParamters(String.valueOf(shopid), null);
		mfetch.request(new Handler() {
			public void handleMessage(Message msg) {
				// Only what 0 is handled. Any other message leaves the list unchanged.
				if (msg.what == 0) {
					LogUtil.v(TAG, "mfetch.getlist() size: "
							+ mfetch.getlist().size());
					// Results are appended, so each successful reply adds rows rather than
					// replacing them.
					mAdapter.appendData(mfetch.getlist());
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Row view holder stored in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class contributioholder {
		public ImageView mpic;
		public ImageView msex;
		public TextView mage;
		public TextView mname;
		public TextView mpopular;
		public TextView mhot;

	}

	public class ShopContributionAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener {
		/**
		 * Backing data for getCount, getItem and getView. It starts empty and grows only through
		 * appendData.
		 */
		private List<ShopContributionBean> lists = new ArrayList<ShopContributionBean>();
		private Context mcontext;
		private boolean isscroll = false;

		public ShopContributionAdapter(Context context) {
			mcontext = context;
		}

		public void appendData(List<ShopContributionBean> list) {
			lists.addAll(list);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public ShopContributionBean getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			contributioholder holder = null;
			// A null convertView means a new row is inflated and its holder created. Otherwise the
			// holder is read back from the recycled view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.shop_contribution_item, null, false);
				holder = new contributioholder();
				holder.mpic = (ImageView) convertView.findViewById(R.id.pic);
				holder.msex = (ImageView) convertView
						.findViewById(R.id.sex_iv);
				holder.mage = (TextView) convertView.findViewById(R.id.sex_tv);
				holder.mname = (TextView) convertView
						.findViewById(R.id.text_name);
				holder.mpopular = (TextView) convertView
						.findViewById(R.id.textView3);
				holder.mhot = (TextView) convertView
						.findViewById(R.id.comment_counts);
				convertView.setTag(holder);
			} else {
				holder = (contributioholder) convertView.getTag();
			}
			ShopContributionBean mbean = getItem(position);
			// An empty or null icon URL shows the default head drawable. Otherwise the fetcher
			// loads the URL into the ImageView asynchronously.
			if (!TextUtils.isEmpty(mbean.IconPicUrl)) {
				mImageFetcher.loadImage(mbean.IconPicUrl, holder.mpic, 5);
			} else {
				holder.mpic.setImageResource(R.drawable.head_launcher_little);
			}
			holder.mname.setText(mbean.Nickname);
			holder.mpopular.setText("本周人气：" + String.valueOf(mbean.PopularityNum));
			holder.mhot
					.setText("贡献热度：" + String.valueOf(mbean.contributionNum));
			// Only Sex == 1 shows the male drawable. Any other value, 0 included, shows the female
			// one.
			if(mbean.Sex==1){
				holder.msex.setImageResource(R.drawable.bg_male);
			}else{
				holder.msex.setImageResource(R.drawable.bg_famale);
			}
			// The age is turned into a string and passed through StringUtil.getFilterString before
			// display.
			holder.mage.setText(StringUtil.getFilterString(String.valueOf(mbean.Age)));
			holder.mage.setTextColor(getResources().getColor(R.color.white));
			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A state of 0 is AbsListView's idle state. When scrolling stops the list is redrawn,
			// which reruns getView for the visible rows.
			isscroll = (scrollState != 0) ? true : false;
			if (!isscroll)
				notifyDataSetChanged();
		}
	}

	/**
	 * Colors one range of the text. The length argument is used as the span's exclusive end index,
	 * so start 2 and length 5 color characters 2 to 4. colorid is applied as the color value
	 * itself, not as a resource id.
	 */
	public SpannableString getForegroundColorSpan(Context context,
			String strString, int start, int length, int colorid) {
		SpannableString msp = new SpannableString(strString);
		msp.setSpan(new ForegroundColorSpan(colorid), start, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets image loads run again after onPause told them to exit early.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending image tasks stop early while the activity is paused, and the cache is flushed.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the image cache when the activity is destroyed.
		mImageFetcher.closeCache();
	}
}
