/*
 * Feeds a list view with comments on one dynamic post, taken from one of two sources chosen by the
 * action flag: the app's own review fetch, paged from index 0, or the Sina Weibo comments API,
 * paged from 1 and used only when the session has a bound Weibo account. Each source appends one
 * page through appendData and hides the footer once a page returns fewer than 10 items. On the
 * Weibo path the request listener parses the JSON into the shared tList and posts a message to
 * mHandler, which appends the page and advances the page counter. clearAndFlush resets both
 * counters and empties the bean list so the next request starts from the first page.
 */
package waco.citylife.android.ui.weibotrends;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.CommentsAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.DynamicReviewBean;
import waco.citylife.android.data.UserSessionManager;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;
import waco.citylife.android.util.StringUtil;
import waco.citylife.android.util.TimeUtil;

public class UserDynamicReviewAdapter extends
		BaseListViewAdapter<UserDynamicReviewHolder, DynamicReviewBean> {

	/**
	 * ID of the dynamic whose reviews the app fetch requests; it is sent as a string page
	 * parameter.
	 */
	String mDynamicID = "";
	/**
	 * doRequest tests for 0 and setViewContent tests for 1, so any other value fetches from Weibo
	 * but formats the time from CreateDate.
	 */
	int mAction = 0;

	/**
	 * Set to the loaded item count each time row 0 is bound, so it reflects the list size at that
	 * moment rather than a server total.
	 */
	public int comentscount = 0;

	ImageFetcher mImageFetcher;

	/**
	 * sinaID is the Weibo status ID passed to the comments API, while DynamicID serves the app
	 * fetch.
	 */
	public UserDynamicReviewAdapter(Context ctx, String DynamicID,
			ImageFetcher imageFetcher, int Action, long sinaID) {
		super(ctx);
		mctx = ctx;
		mDynamicID = DynamicID;
		mImageFetcher = imageFetcher;
		mAction = Action;
		sinaDynamicID = sinaID;

	}

	@Override
	protected void setViewContent(UserDynamicReviewHolder holder,
			DynamicReviewBean bean, int position) {

		// Only the first row shows the count header, e.g. 12 loaded items show "评论:12" above the
		// first review; the other rows hide it.
		if (position == 0) {
			holder.popnum.setText("评论:" + String.valueOf(getCount()));
			comentscount = getCount();
			holder.popnum.setVisibility(View.VISIBLE);
		} else {
			holder.popnum.setVisibility(View.GONE);
		}

		holder.name.setText("" + bean.Nickname);
		// Weibo beans carry the raw created_at string in SinaCreateTime, while app beans carry
		// CreateDate, so the field that is read must match the source.
		if (mAction == 1) {
			holder.time.setText(TimeUtil
					.getWeiboTimeFormStrOnlyHours(bean.SinaCreateTime));
		} else {
			holder.time.setText(""
					+ TimeUtil.getTimeStrSimple(bean.CreateDate));
		}
		// An empty message skips the emoji and HTML conversion and shows a single space.
		if (StringUtil.isEmpty(bean.Msg))
			holder.msg.setText(" ");
		else
			holder.msg.setText(ParseMsgUtil.MsgConvetToHtml(bean.Msg, context));

		// The placeholder is set on the fetcher before each load; rows without an icon URL get
		// head_launcher directly and bypass the fetcher.
		if (!StringUtil.isEmpty(bean.IconPicUrl)) {
			mImageFetcher.setLoadingImage(R.drawable.head_launcher_little);
			mImageFetcher
					.loadImage(bean.IconPicUrl, holder.head, 7);
		} else
			holder.head.setImageResource(R.drawable.head_launcher);

	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.dynamic_review_item, null);
	}

	@Override
	protected UserDynamicReviewHolder initHolder(View view) {
		UserDynamicReviewHolder holder = new UserDynamicReviewHolder();
		holder.popnum = (TextView) view.findViewById(R.id.pop_num);
		holder.head = (ImageView) view.findViewById(R.id.head);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.msg = (TextView) view.findViewById(R.id.msg);
		return holder;
	}

	@Override
	protected void doRequest() {
		if (mAction == 0) {
			// A new fetch object is built for each page and its list is cleared before the
			// request, so GetFetchList holds only this page when the handler reads it.
			final GetUserDynamicReviewFetch mDynamicReviewFetch = new GetUserDynamicReviewFetch();
			mDynamicReviewFetch.GetFetchList().clear();
			mDynamicReviewFetch.setParams(String.valueOf(mDynamicID),
					PageIndex, 10);
			mDynamicReviewFetch.request(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only a success (what 0) appends data; any other result leaves PageIndex
					// unchanged, so the same page is requested again next time.
					if (msg.what == 0) {
						int DynamicListSize = mDynamicReviewFetch
								.GetFetchList().size();
						appendData(mDynamicReviewFetch.GetFetchList());

						// A short page, e.g. 7 of 10, is taken as the last one and hides the
						// footer; a full page of 10 keeps the footer even if the next page turns
						// out empty.
						if (DynamicListSize < 10) {
							setFootViewGone();
						}
						PageIndex++;
					}
				}
			});
		} else {
			// Without a bound Weibo account nothing is requested and nothing is appended.
			if (UserSessionManager.hasBindSinaWeibo()) {
				getWeiboDynamicCommentsDetail();
			}
		}
	}

	private Context mctx;
	final int FULASH_SINAWEIBO_DYNAMIC_DATA = 1;
	/**
	 * Bound to the thread that constructs the adapter, so appendData runs there rather than inside
	 * the request listener.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == FULASH_SINAWEIBO_DYNAMIC_DATA) {

				int SinaListSize = tList.size();
				appendData(tList);

				// The Weibo page advances only after a parsed response arrives; errors leave it
				// where it was.
				SinaPageIndex++;
				if (SinaListSize < 10) {
					setFootViewGone();
				}

			}
		}

	};

	/**
	 * App pages start at 0 and Weibo pages start at 1; clearAndFlush restores both starting
	 * values.
	 */
	int PageIndex = 0;
	int SinaPageIndex = 1;
	long sinaDynamicID = 0;

	/**
	 * Shared between the listener and mHandler: onComplete fills it and mHandler reads it.
	 */
	List<DynamicReviewBean> tList = new ArrayList<DynamicReviewBean>();

	/**
	 * Builds a token from the session's stored Weibo credentials on every call, then asks for page
	 * SinaPageIndex of 10 comments on sinaDynamicID, with no filter on the author.
	 */
	private void getWeiboDynamicCommentsDetail() {
		Oauth2AccessToken accessToken = new Oauth2AccessToken(
				UserSessionManager.WeiboBean.AccessToken,
				String.valueOf(UserSessionManager.WeiboBean.ExpiresIn));
		CommentsAPI commentApi = new CommentsAPI(accessToken);
		commentApi.show(sinaDynamicID, 0, 0, 10, SinaPageIndex,
				WeiboAPI.AUTHOR_FILTER.ALL, new RequestListener() {

					@Override
					public void onComplete(String stream) {

						// Cleared first, so each response replaces the previous page's beans.
						tList.clear();
						LogUtil.v("UserDynamicReviewAdapter", ""
								+ stream.toString());
						if (!StringUtil.isEmpty(stream)) {
							try {
								JSONObject temp = new JSONObject(stream);
								// A response with no "comments" key posts no message, so the
								// counter and the footer stay as they were.
								if (!temp.isNull("comments")) {

									JSONArray array = temp.getJSONArray("comments");
									int count = array.length();

									for (int i = 0; i < count; i++) {

										JSONObject object = array.getJSONObject(i);

										DynamicReviewBean mBean = new DynamicReviewBean();
										// getString throws for a missing key, and the catch below
										// then drops the whole page without posting a message.
										mBean.Msg = object.getString("text");

										mBean.SinaCreateTime = object.getString("created_at");

										JSONObject tObject = object.getJSONObject("user");

										mBean.Nickname = tObject.getString("screen_name");

										if (!tObject.isNull("profile_image_url")) {
											mBean.IconPicUrl = tObject.getString("profile_image_url");
										}

										// "m" maps to 1; any other value maps to 2.
										if (tObject.getString("gender").equals("m")) {
											mBean.Sex = 1;
										} else {
											mBean.Sex = 2;
										}

										tList.add(mBean);
									}

									mHandler.sendEmptyMessage(FULASH_SINAWEIBO_DYNAMIC_DATA);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					/**
					 * I/O异常回调方法
					 */
					@Override
					public void onIOException(IOException e) {
						// Network and API errors are only logged, so nothing is appended and the
						// page counter does not advance.
						LogUtil.v("UserDynamicReviewAdapter",
								"onIOException: " + e.getMessage());
					}

					/**
					 * 微博异常回调方法
					 */
					@Override
					public void onError(WeiboException e) {
						LogUtil.v("UserDynamicReviewAdapter", "onError: "
								+ e.getMessage());
					}
				});
	}

	/**
	 * Resets both counters so that the next doRequest fetches the first page again.
	 */
	public void clearAndFlush() {
		PageIndex = 0;
		SinaPageIndex = 1;
		clear();
	}

	/**
	 * Empties only the base adapter's bean list; unlike clearAndFlush, it leaves the page counters
	 * as they are.
	 */
	public void clear() {
		mBeanList.clear();
	}

}
