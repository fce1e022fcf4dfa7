/*
 * Shows one kind of gift a user has received. The header values (gold, points, count, popularity,
 * gift image) come from the GiftBeanByclass passed as the "bean" extra, and the grid lists the
 * UserGiftsBean records fetched for that uid and gift id. onCreate reads the extras, sets up an
 * ImageFetcher with a "thumbs" cache, fills the header in initview, and initview then calls
 * doRequest. doRequest's handler copies the result into giftlist and redraws the grid.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.GiftBeanByclass;
import waco.citylife.android.bean.PrivacyBean;
import waco.citylife.android.bean.UserGiftsBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.fetch.GetGiftsListbyclassFetch;
import waco.citylife.android.fetch.GetUserGiftsFetch;
import waco.citylife.android.table.UserTable;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.newview.OverView;
import waco.citylife.android.ui.activity.newview.OverView.RefreshListener;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.MMAlert;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class FriDetailInfoActivitys  extends BaseActivity implements OnClickListener, RefreshListener, OnItemClickListener {
	private Context mContext;
	private GridView mgridView;
	private List<UserGiftsBean> list;
	private int uid = 0;
	private GiftBeanByclass bean;
	private TextView mgold, mpoints, mcounts, mpopular; 
	private ImageView mimageView_git;
	GetGiftsListbyclassFetch mGiftsfetch = new GetGiftsListbyclassFetch();
	private ImageFetcher mImageFetcher;
	private int disWidth, mImageThumbSize, mImageThumbSizes;
	private Button mback;
	PrivacyBean mPrivacyBean;
	String IMAGE_CACHE_DIRs = "imagesss";
	boolean isShowWealth = false, isShowDynamic = false, isHidePhoto = false;
	Bitmap  bitmap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_detail_main_new);
		mContext = this;
		// Defaults to 0 when the intent has no "UID" extra; getDetailInfo reads the same extra
		// again.
		uid = getIntent().getIntExtra("UID", 0);
 		// Hidden once the gift request answers, whatever its result.
 		WaitingView.show(this);
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		mImageThumbSizes = getResources().getDimensionPixelSize(
				R.dimen.image_thumb_300);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				mContext, "thumbs");
		ImageCache.ImageCacheParams gitParams = new ImageCache.ImageCacheParams(
				mContext, "git");
		// Falls back to 100 when no width is stored; the grid adapter sizes its cells from this
		// value.
		disWidth = SharePrefs.get(mContext,
				"key_display_width", 100);
		// Gives the memory cache a quarter of the memory share the image library allows.
		cacheParams.setMemCacheSizePercent(mContext, 0.25f);

		mImageFetcher = new ImageFetcher(mContext, mImageThumbSize);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
		// One-pixel bitmap used both as the loading placeholder and as the gift image when
		// GiftsUrl is empty.
		bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
  		mgold=(TextView) findViewById(R.id.tv_money);
		// Must run before initTitle and initview, which both dereference bean; without a "bean"
		// extra, bean is null and both calls throw.
		getDetailInfo();
		initTitle(bean.Gname);
		initview();
	}

	private void initview() {
		mback = (Button) findViewById(R.id.personal_back_btn);
		mback.setOnClickListener(this);

		mpoints = (TextView) findViewById(R.id.tv_points);
		mcounts = (TextView) findViewById(R.id.tv_counts);
		mpopular = (TextView) findViewById(R.id.tv_popular);
		mgridView = (GridView) findViewById(R.id.gridView_git);
		mgold.setText("金币:  "+bean.WealthNum);
		mpoints.setText("积分:  "+bean.PointsNum);
		mcounts.setText(bean.GiftsCount + "件");
		mimageView_git = (ImageView) findViewById(R.id.imageView_git);
		mpopular.setText("人气:  "+ bean.PopularityNum);
		if (StringUtil.isEmpty(bean.GiftsUrl)) {
			mimageView_git.setImageBitmap(bitmap);
		} else {
			mImageFetcher.loadImage(bean.GiftsUrl, mimageView_git, 0);
		}
		// The adapter is attached before doRequest, so the handler's notifyDataSetChanged always
		// has an adapter to refresh.
		mAdapter = new mygridadapter();
		mgridView.setAdapter(mAdapter);
		mgridView.setOnItemClickListener(this);
		doRequest();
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

	private void getDetailInfo() {
		uid = getIntent().getIntExtra("UID", 0);
		bean = (GiftBeanByclass) getIntent()
				.getSerializableExtra("bean");
	
	}

	private mygridadapter mAdapter;
	List<UserGiftsBean> giftlist = new ArrayList<UserGiftsBean>();
	private GetUserGiftsFetch fetch = new GetUserGiftsFetch();

	/**
	 * Clearing giftlist first means a repeated call replaces the grid contents rather than
	 * appending duplicates.
	 */
	public void doRequest() {
		giftlist.clear();
		fetch.setParamters(uid, bean.GiftsID, 1, 5000);
		fetch.request(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// list keeps the raw result and giftlist holds the same records in the same
					// order after its clear, so a grid position indexes both alike.
					list =   fetch.getList();
					giftlist.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				WaitingView.hide();
			}
		});
	}

	@Override
	public void onRefresh(OverView view) {
	}

	class mygridadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return giftlist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// No view holder is kept, so each bind looks up the three child views again.
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
			}
			final UserGiftsBean bean = giftlist.get(position);
 
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_b);
			TextView textView2 = (TextView) convertView
					.findViewById(R.id.textView2);
 
			// Four cells per row less 22 px each. A stored width of 720 gives 180 - 22 = 158 px
			// squares; the default 100 gives 25 - 22 = 3 px.
			int imagewidth = (disWidth / 4) - 22;
			imageView.getLayoutParams().width = imagewidth;
			imageView.getLayoutParams().height = imagewidth;
			if (!StringUtil.isEmpty(bean.UserPicUrl)) {
				mImageFetcher.loadImage(bean.UserPicUrl, imageView, 7);
			} else {
				// Avatar placeholder for a sender with no picture URL.
				imageView.setImageResource(R.drawable.head_launcher_little);
			}

			textView.setText(bean.FromNickName);
			// Shows the time elapsed since CreateTimeStamp rather than the raw timestamp.
			textView2.setText(TimeUtil.getTimediffence(bean.CreateTimeStamp));
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// Indexed by grid position into list, the last fetch result, which matches giftlist
		// position for position.
		final UserGiftsBean giftsBean = list.get(position);
		// Only on the current user's own page does a tap offer the return-gift and view-profile
		// choices. Otherwise it opens the sender's profile directly. In both paths isFriend is
		// looked up for FromUID, the sender.
		if (uid == UserSessionManager.getUserInfo().UID) {
			String[] items = new String[] { "回赠礼物", "查看主页" };
			int x = 0;
			int y = -1000;
			MMAlert.showAlert(FriDetailInfoActivitys.this, "选择操作", items, null,
					new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							// Opens GiftsListActivity aimed at the sender, passing the sender's
							// UID and nickname so the return gift goes to them.
							case 0:
								Intent intent = new Intent(mContext,
										GiftsListActivity.class);
								intent.putExtra("UID", giftsBean.FromUID);
								intent.putExtra("toUserName",
										giftsBean.FromNickName);
								startActivity(intent);
								break;
							case 1:
								Intent intent2 = new Intent(mContext,
										FriDetailInfoActivity.class);
								intent2.putExtra("UID", giftsBean.FromUID);
								if (UserTable.isFriends(mContext,
										String.valueOf(giftsBean.FromUID))) {
									intent2.putExtra("isFriend", true);
								} else {
									intent2.putExtra("isFriend", false);
								}
								startActivity(intent2);
								break;
							default:
								break;
							}
						}
					}, x, y);
		} else {
			Intent intent = new Intent(mContext,
					FriDetailInfoActivity.class);
			if (UserTable.isFriends(mContext, String.valueOf(giftsBean.FromUID))) {
				intent.putExtra("isFriend", true);
			} else {
				intent.putExtra("isFriend", false);
			}
			intent.putExtra("UID", giftsBean.FromUID);
			startActivity(intent);
		}
	}
 
  
}
