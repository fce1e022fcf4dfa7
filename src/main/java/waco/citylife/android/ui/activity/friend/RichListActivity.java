/*
 * Shows a wealth ranking: the first three entries fill a header of three portraits, and the rest
 * page into a list below it. On create, the activity builds the adapter and the header. It fills
 * both from a cached JSON list, then asks the server for 100 entries and replaces the cached ones
 * if the request succeeds. Both loads split their result the same way and post FIRST_INIT_DATA to
 * handle, which fills the header and shows the first page. Each later ADD_MORE_DATA from the
 * adapter's doRequest adds up to ten more rows.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.RichBean;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.activity.BaseActivity;
import waco.citylife.android.ui.activity.account.DetailInfoActivity;
import waco.citylife.android.ui.activity.account.LoginActivity;
import waco.citylife.android.ui.activity.more.WebViewActivity;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.ui.tools.WaitingView;
import waco.citylife.android.util.CacheConfigUtil;
import waco.citylife.android.util.CacheUtil;
import waco.citylife.android.util.FriendUtil;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.StringUtil;

public class RichListActivity  extends BaseActivity {
	int poplisttype = 0;

	final int FIRST_INIT_DATA = 0;
	final int ADD_MORE_DATA = 1;
	/**
	 * Built with the no-argument constructor on the main thread, so messages run on the UI thread
	 * after the current work ends. The FIRST_INIT_DATA posted during onCreate is therefore handled
	 * only after the header views exist.
	 */
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FIRST_INIT_DATA) {
				initHeader2();
				addDataToList();
			}
			if (msg.what == ADD_MORE_DATA) {
				// pageIndex starts at 1 and is raised before the page is added, so at most nine
				// pages follow the first one. With 97 list entries that is 7 + 9 × 10 = 97, and at
				// 10 the footer is hidden.
				pageIndex++;
				addDataToList();
				if (pageIndex >= 10)
					mAdapter.setFootViewGone();
			}

		}
	};

	RichListAdapter mAdapter;
	ListView listview;
	ImageView noOne;
	ImageView noTwo;
	ImageView noThree;
	TextView name1;
	TextView name2;
	TextView name3;
	TextView popularity1;
	TextView popularity2;
	TextView popularity3;
	/**
	 * Never holds more than three entries, because both loaders put only indexes 0–2 here, or the
	 * whole list when it has three or fewer.
	 */
	List<RichBean> topPopularityList = new ArrayList<RichBean>();
	/**
	 * Ranks 4 and up. The adapter only receives these entries through addDataToList, never by
	 * reading this list directly.
	 */
	List<RichBean> PopularityList = new ArrayList<RichBean>();

	View header;

	int DateFlag = 2;
	int pageIndex = 1;
	int pageStart;
	/**
	 * Reusable buffer for one page; addDataToList clears it before each use.
	 */
	List<RichBean> transList = new ArrayList<RichBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularity_list); // 关联布局文件
		initTitle("富豪榜"); // 初始化标题栏文字

		// The adapter is built while PopularityList is still empty. Its doRequest override does
		// not load anything itself; it posts ADD_MORE_DATA to handle while pageIndex is below 10,
		// so paging runs through addDataToList.
		mAdapter = new RichListAdapter(mContext, PopularityList,poplisttype) {
			@Override
			protected void doRequest() {

				if (pageIndex < 10) {
					Message msg = new Message();
					msg.what = ADD_MORE_DATA;
					handle.sendMessage(msg);
				}
			}
		};
		// Must run before initData, because both the header fill and the row binding load images
		// through mImageFetcher.
		mAdapter.setImageFetcher(getSupportFragmentManager());

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		listview = ((ListView) findViewById(R.id.list));
		// createHeader2 assigns noOne through popularity3, so it has to run before anything posts
		// FIRST_INIT_DATA.
		header = createHeader2();
		((ListView) listview).addHeaderView(header);
		mAdapter.initListView((ListView) listview);

		((ListView) listview)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
											int position, long id) {
						int count = listview.getHeaderViewsCount();
						// ListView positions count the header row, so subtracting it gives the
						// adapter index. A tap on the header gives a negative index, and a tap on
						// the row after the last entry gives getCount; both are ignored.
						int pos = position - count;
						if (pos == mAdapter.getCount() || pos < 0) {
							return;
						}
						gotoFriendDetail((((RichBean) mAdapter.getItem(pos)).UID));

					}
				});

		Button backBtn = ((Button) findViewById(R.id.back_btn));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button refreshBtn = ((Button) findViewById(R.id.refresh_btn));
		// The refresh button is reused as a help button that opens the help page in a web view.
		refreshBtn.setText("小提示");
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebViewActivity.class);
				intent.putExtra("Title", "常见问题与帮助");
				intent.putExtra("mUrl", SystemConst.HELP_URL_ASSENTLIST);
				startActivity(intent);
			}
		});

		((RadioGroup)findViewById(R.id.trend_radioGroup)).setVisibility(View.GONE);//隐藏切换按钮

		// 获取缓存
		initCache();

		// 100 entries: 3 for the header and 97 for the list, which matches the nine-page limit on
		// loading more.
		getTopRich(100);
	}

	private void initCache() {
		List<RichBean> tempList = new LinkedList<RichBean>();
		// 获取缓存
		String cacheConfigString = CacheUtil.getUrlCache(
				CacheConfigUtil.RichListCache,
				CacheUtil.ConfigCacheModel.CONFIG_CACHE_MODEL_LONG);

		// With no cached string both lists stay empty; initHeader2 then leaves the header
		// untouched, and addDataToList appends nothing and sets footer status 5.
		if (!StringUtil.isEmpty(cacheConfigString)) {
			tempList.addAll(RichBean.getListFormJSONArray(cacheConfigString));
		}

		int count = tempList.size();
		// Example: 5 entries put indexes 0–2 in the header list and 3–4 in the list. With 3 or
		// fewer, all of them go to the header and the list gets nothing.
		if (count > 3) {
			for (int i = 0; i < count; i++) {
				RichBean bean = tempList.get(i);
				if (i < 3) {
					topPopularityList.add(bean);
				} else {
					PopularityList.add(bean);
				}
			}
		} else {
			topPopularityList.addAll(tempList);
		}

		// Posted rather than called directly, so the header fill and the first page happen after
		// onCreate returns.
		handle.sendEmptyMessage(FIRST_INIT_DATA);
	}

	/**
	 * 跳转到好友的详细页
	 * @param UID
	 */
	public void gotoFriendDetail(int UID) {
		// Anyone not logged in is sent to login. A tap on the user's own UID opens the user's own
		// profile; any other UID goes through IsFriend.
		if (UserSessionManager.isLogin()) {
			if (UID == UserSessionManager.UserInfo.UID) {
				startActivity(new Intent(mContext, DetailInfoActivity.class));
			} else {
				IsFriend(UID);
			}
		} else {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
	}

	/**
	 * Both branches open the same screen with the UID; only the isFriend extra differs, taken from
	 * FriendUtil's friend map.
	 */
	protected void IsFriend(int uid) {
		if (FriendUtil.isInFriendMap(uid)) {
			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", true);
			startActivity(intent);
		} else {

			Intent intent = new Intent(mContext, FriDetailInfoActivity.class);
			intent.putExtra("UID", uid);
			intent.putExtra("isFriend", false);
			startActivity(intent);

		}
	}

	/**
	 * Alternative header layout with crowns. The variable height actually holds the stored display
	 * width, defaulting to 120. Example: width 1080 and padding 30 give portraits 1080/3 − 30 =
	 * 330 px tall and crowns 360 px tall.
	 */
	private View createHeader() {
		// 加载自定义布局
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.rich_list_head, null);

		LogUtil.v("", "create  Header");
		// 初始化对象
		noOne = (ImageView) view.findViewById(R.id.no1_image);
		noTwo = (ImageView) view.findViewById(R.id.no2_image);
		noThree = (ImageView) view.findViewById(R.id.no3_image);
		name1 = (TextView) view.findViewById(R.id.no1_name);
		name2 = (TextView) view.findViewById(R.id.no2_name);
		name3 = (TextView) view.findViewById(R.id.no3_name);
		popularity1 = (TextView) view.findViewById(R.id.no1_popularity);
		popularity2 = (TextView) view.findViewById(R.id.no2_popularity);
		popularity3 = (TextView) view.findViewById(R.id.no3_popularity);

		// 宽度适配
		int height = SharePrefs.get(mContext, "key_display_width",
				120);

		// 每个图片所占的宽度为屏幕的1/3减去边距
		int paddingDip = getResources().getDimensionPixelSize(
				R.dimen.top_pop_padding);
		int mItemWidth = height / 3 - paddingDip;
		noOne.getLayoutParams().height = mItemWidth;
		noTwo.getLayoutParams().height = mItemWidth;
		noThree.getLayoutParams().height = mItemWidth;

		// 名字
		RelativeLayout nameRly1 = (RelativeLayout) view
				.findViewById(R.id.no1_name_rly);
		RelativeLayout nameRly2 = (RelativeLayout) view
				.findViewById(R.id.no2_name_rly);
		RelativeLayout nameRly3 = (RelativeLayout) view
				.findViewById(R.id.no3_name_rly);
		int namePaddingDip = getResources().getDimensionPixelSize(
				R.dimen.top_pop_name_padding);
		int nameWidth = mItemWidth - namePaddingDip;
		nameRly1.getLayoutParams().width = nameWidth;
		nameRly2.getLayoutParams().width = nameWidth;
		nameRly3.getLayoutParams().width = nameWidth;

		// 王冠的高度是屏幕宽度的1/3
		ImageView king1 = (ImageView) view.findViewById(R.id.no1_king);
		ImageView king2 = (ImageView) view.findViewById(R.id.no2_king);
		ImageView king3 = (ImageView) view.findViewById(R.id.no3_king);
		king1.getLayoutParams().height = height / 3;
		king2.getLayoutParams().height = height / 3;
		king3.getLayoutParams().height = height / 3;

		return view;
	}

	/**
	 * Fills the slots in rank order with coloured "NO.n" labels. With one or two entries it fills
	 * only those slots; with none it shows the default icon, "???" and a wealth of 0 in all three
	 * slots.
	 */
	public void initHeader() {

		// 前三甲图片
		int count = topPopularityList.size();
		if (count < 3) {
			switch (count) {
			case 1:
				((RichListAdapter) mAdapter).mImageFetcher.loadImage(
						topPopularityList.get(0).IconPicUrl, noOne, 3);
				name1.setText(ParseMsgUtil.convetToHtml(String
						.valueOf(topPopularityList.get(0).Nickname), mContext));
				popularity1.setText(addForeColorSpan("NO.1 "
						+ String.valueOf(topPopularityList.get(0).WealthNum)));
				noOne.setOnClickListener(getOnClickListener(topPopularityList
						.get(0).UID));
				break;
			case 2:
				((RichListAdapter) mAdapter).mImageFetcher.loadImage(
						topPopularityList.get(0).IconPicUrl, noOne, 3);
				((RichListAdapter) mAdapter).mImageFetcher.loadImage(
						topPopularityList.get(1).IconPicUrl, noTwo, 3);
				name1.setText(ParseMsgUtil.convetToHtml(String
						.valueOf(topPopularityList.get(0).Nickname), mContext));
				name2.setText(ParseMsgUtil.convetToHtml(String
						.valueOf(topPopularityList.get(1).Nickname), mContext));
				popularity1.setText(addForeColorSpan("NO.1 "
						+ String.valueOf(topPopularityList.get(0).WealthNum)));
				popularity2.setText(addForeColorSpan("NO.2 "
						+ String.valueOf(topPopularityList.get(1).WealthNum)));
				noOne.setOnClickListener(getOnClickListener(topPopularityList
						.get(0).UID));
				noTwo.setOnClickListener(getOnClickListener(topPopularityList
						.get(1).UID));
				break;
			default:
				noOne.setImageResource(R.drawable.head_launcher_little);
				noTwo.setImageResource(R.drawable.head_launcher_little);
				noThree.setImageResource(R.drawable.head_launcher_little);
				name1.setText("???");
				name2.setText("???");
				name3.setText("???");
				popularity1.setText(addForeColorSpan("NO.1 0"));
				popularity2.setText(addForeColorSpan("NO.2 0"));
				popularity3.setText(addForeColorSpan("NO.3 0"));
				break;
			}
		} else {
			((RichListAdapter) mAdapter).mImageFetcher.loadImage(
					topPopularityList.get(0).IconPicUrl, noOne, 3);
			((RichListAdapter) mAdapter).mImageFetcher.loadImage(
					topPopularityList.get(1).IconPicUrl, noTwo, 3);
			((RichListAdapter) mAdapter).mImageFetcher.loadImage(
					topPopularityList.get(2).IconPicUrl, noThree, 3);
			name1.setText(ParseMsgUtil.convetToHtml(String
					.valueOf(topPopularityList.get(0).Nickname), mContext));
			name2.setText(ParseMsgUtil.convetToHtml(String
					.valueOf(topPopularityList.get(1).Nickname), mContext));
			name3.setText(ParseMsgUtil.convetToHtml(String
					.valueOf(topPopularityList.get(2).Nickname), mContext));
			popularity1.setText(addForeColorSpan("NO.1 "
					+ String.valueOf(topPopularityList.get(0).WealthNum)));
			popularity2.setText(addForeColorSpan("NO.2 "
					+ String.valueOf(topPopularityList.get(1).WealthNum)));
			popularity3.setText(addForeColorSpan("NO.3 "
					+ String.valueOf(topPopularityList.get(2).WealthNum)));
			noOne.setOnClickListener(getOnClickListener(topPopularityList
					.get(0).UID));
			noTwo.setOnClickListener(getOnClickListener(topPopularityList
					.get(1).UID));
			noThree.setOnClickListener(getOnClickListener(topPopularityList
					.get(2).UID));
		}
	}

	/**
	 * Example: a stored width of 1080 makes the cover and the three portraits 360 px tall, with 45
	 * px padding on each side. The default of 120 gives 40 px and 5 px.
	 */
	private View createHeader2() {
		// 加载自定义布局
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.rich_champion, null);

		LogUtil.v("", "create  Header");
		// 初始化对象
		noOne = (ImageView) view.findViewById(R.id.no1_image);
		noTwo = (ImageView) view.findViewById(R.id.no2_image);
		noThree = (ImageView) view.findViewById(R.id.no3_image);
		name1 = (TextView) view.findViewById(R.id.no1_name);
		name2 = (TextView) view.findViewById(R.id.no2_name);
		name3 = (TextView) view.findViewById(R.id.no3_name);
		popularity1 = (TextView) view.findViewById(R.id.no1_popularity);
		popularity2 = (TextView) view.findViewById(R.id.no2_popularity);
		popularity3 = (TextView) view.findViewById(R.id.no3_popularity);

		ImageView topCover = ((ImageView) view.findViewById(R.id.top_image_cover));

		// 宽度适配
		int height = SharePrefs.get(mContext, "key_display_width",
				120);

		topCover.getLayoutParams().height = height / 3;
		noOne.getLayoutParams().height = height / 3;
		noTwo.getLayoutParams().height = height / 3;
		noThree.getLayoutParams().height = height / 3;
		noOne.setPadding(height / 24, height / 24, height / 24, height / 24);
		noTwo.setPadding(height / 24, height / 24, height / 24, height / 24);
		noThree.setPadding(height / 24, height / 24, height / 24, height / 24);
		return view;
	}

	/**
	 * Rank 1 (index 0) goes in the noTwo slot, rank 2 in noOne and rank 3 in noThree. Example: two
	 * entries fill noTwo and noOne and leave noThree as the layout set it. With zero entries
	 * nothing is changed. Wealth is shown as a plain number without a span.
	 */
	public void initHeader2() {

		// 前三甲图片
		int count = topPopularityList.size();
		if (count < 3) {
			switch (count) {
			case 1:
				((RichListAdapter) mAdapter).mImageFetcher.loadImage(
						topPopularityList.get(0).IconPicUrl, noTwo, 0);
				name2.setText(ParseMsgUtil.convetToHtml(String
						.valueOf(topPopularityList.get(0).Nickname), mContext));
				popularity2.setText(
					String.valueOf(topPopularityList.get(0).WealthNum));
				noTwo.setOnClickListener(getOnClickListener(topPopularityList
						.get(0).UID));
				break;
			case 2:
				((RichListAdapter) mAdapter).mImageFetcher.loadImage(
						topPopularityList.get(0).IconPicUrl, noTwo, 0);
				((RichListAdapter) mAdapter).mImageFetcher.loadImage(
						topPopularityList.get(1).IconPicUrl, noOne, 0);
				name2.setText(ParseMsgUtil.convetToHtml(String
						.valueOf(topPopularityList.get(0).Nickname), mContext));
				name1.setText(ParseMsgUtil.convetToHtml(String
						.valueOf(topPopularityList.get(1).Nickname), mContext));
				popularity2.setText(
					String.valueOf(topPopularityList.get(0).WealthNum));
				popularity1.setText(
					String.valueOf(topPopularityList.get(1).WealthNum));
				noTwo.setOnClickListener(getOnClickListener(topPopularityList
						.get(0).UID));
				noOne.setOnClickListener(getOnClickListener(topPopularityList
						.get(1).UID));
				break;
			default:
				break;
			}
		} else {
			((RichListAdapter) mAdapter).mImageFetcher.loadImage(
					topPopularityList.get(0).IconPicUrl, noTwo, 0);
			((RichListAdapter) mAdapter).mImageFetcher.loadImage(
					topPopularityList.get(1).IconPicUrl, noOne, 0);
			((RichListAdapter) mAdapter).mImageFetcher.loadImage(
					topPopularityList.get(2).IconPicUrl, noThree, 0);
			name2.setText(ParseMsgUtil.convetToHtml(String
					.valueOf(topPopularityList.get(0).Nickname), mContext));
			name1.setText(ParseMsgUtil.convetToHtml(String
					.valueOf(topPopularityList.get(1).Nickname), mContext));
			name3.setText(ParseMsgUtil.convetToHtml(String
					.valueOf(topPopularityList.get(2).Nickname), mContext));
			popularity2.setText(
							String.valueOf(topPopularityList.get(0).WealthNum));
			popularity1.setText(
							String.valueOf(topPopularityList.get(1).WealthNum));
			popularity3.setText(
					String.valueOf(topPopularityList.get(2).WealthNum));
			noTwo.setOnClickListener(getOnClickListener(topPopularityList
					.get(0).UID));
			noOne.setOnClickListener(getOnClickListener(topPopularityList
					.get(1).UID));
			noThree.setOnClickListener(getOnClickListener(topPopularityList
					.get(2).UID));
		}
	}

	private SpannableString addForeColorSpan(String str) {
		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);
		// Colours the first four characters, the "NO.n" part, white. The string must have at least
		// four characters, or setSpan throws IndexOutOfBoundsException.
		spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * 获取富豪榜数据
	 */
	public void getTopRich(int num) {
		LogUtil.v(TAG, "执行获取财富榜数据" + poplisttype);
		WaitingView.show(mContext);
		final GetRichListFetch richFetch = new GetRichListFetch();
		richFetch.setParams(num);
		richFetch.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The waiting view is hidden for any reply. If what is not 0, the cached entries
				// stay on screen unchanged.
				WaitingView.hide();
				if (msg.what == 0) {

					// Both lists and the shown rows are cleared and paging starts over, so the
					// server result replaces the cached entries rather than adding to them.
					topPopularityList.clear();
					PopularityList.clear();
					mAdapter.clear();
					pageStart = 0;
					// Splits the result the same way initCache does: the first three entries go to
					// the header and the rest to the list.
					int count = richFetch.getList().size();
					if (count > 3) {
						for (int i = 0; i < count; i++) {
							RichBean bean = (RichBean) richFetch.getList().get(i);
							if (i < 3) {
								topPopularityList.add(bean);
							} else {
								PopularityList.add(bean);
							}
						}
					} else {
						topPopularityList.addAll(richFetch.getList());
					}

					// Redraws the header and the first page from the new lists.
					handle.sendEmptyMessage(FIRST_INIT_DATA);
				}

			}
		});
	}

	/**
	 * Pages PopularityList into the adapter. pageStart is the index of the next entry not yet
	 * shown; it goes back to 0 when the server's list replaces the cached one. The first call
	 * shows 7 entries and each later call up to 10 more, so 97 entries go in as 0–6, 7–16, 17–26,
	 * …, 87–96.
	 */
	protected void addDataToList() {
		transList.clear();
		int size = PopularityList.size();
		if (pageStart != 0) {
			int Presize = pageStart;
			int tSize;
			// Takes the rest of the list when fewer than eleven entries remain past pageStart,
			// otherwise ten. Example with 97 entries: pageStart 7 gives 18 ≤ 97, so tSize is 17;
			// pageStart 87 gives 98 > 97, so tSize is 97.
			if (pageStart + 11 > size) {
				tSize = size;
			} else {
				tSize = Presize + 10;
			}
			for (; pageStart < tSize; pageStart++) {
				RichBean bean = PopularityList.get(pageStart);
				transList.add(bean);
			}
			mAdapter.appendData(transList);
			// The footer is switched to status 5 once pageStart reaches the end of the list.
			if (pageStart == size) {
				mAdapter.setRequestStatus(5);
			}
		} else {
			// With eight or more entries, the first seven are shown and pageStart moves to 7. With
			// seven or fewer, the whole list is appended at once, the footer is set to status 5,
			// and pageStart stays 0.
			if (size > 7) {
				for (int j = 0; j < 7; j++, pageStart++) {
					RichBean bean = PopularityList.get(j);
					transList.add(bean);
				}
				mAdapter.appendData(transList);
			} else {
				mAdapter.appendData(PopularityList);
				mAdapter.setRequestStatus(5);
			}
		}
	}

	/**
	 * Builds a new listener that captures the UID, so each header portrait opens its own entry.
	 */
	public View.OnClickListener getOnClickListener(final int uid) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFriendDetail(uid);
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		((RichListAdapter) mAdapter).mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onPause() {
		super.onPause();
		((RichListAdapter) mAdapter).mImageFetcher.setExitTasksEarly(true);
		((RichListAdapter) mAdapter).mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((RichListAdapter) mAdapter).mImageFetcher.closeCache();
	}
}
