/*
 * Loads a user's recent Weibo statuses and shows each one as a list row with its text, a formatted
 * time, an optional retweet block and an optional picture. doRequest calls
 * StatusesAPI.userTimeline. Its listener parses the JSON reply into mList on the SDK's callback
 * thread, then posts message 1 to mHandler. mHandler replaces mBeanList with the contents of mList
 * and refreshes the list. mList is therefore shared between the callback and the handler, and the
 * handler is its only reader. Rows are built with createItem and initHolder and filled by
 * setViewContent, which loads pictures through mImageFetcher.
 */
package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;
import com.brabetix.util.LogUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.WeiboAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import waco.citylife.android.R;
import waco.citylife.android.bean.WeiboDataBean;
import waco.citylife.android.util.SharePrefs;
import waco.citylife.android.util.TimeUtil;

public class WeiboDataAdapter extends
		BaseListViewAdapter<WeiboViewHolder, WeiboDataBean> {

	private FragmentManager mFragmentManager;
	List<WeiboDataBean> mList = new ArrayList<WeiboDataBean>();
	/**
	 * A Handler built with no Looper runs on the thread that constructs the adapter. The adapter
	 * must therefore be created on the UI thread for the list refresh to run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message 1 does anything, and doRequest sends it only after the whole reply has
			// parsed.
			if (msg.what == 1) {
				clear();
				mBeanList.addAll(mList);
				notifyDataSetChanged();
			}
		};
	};

	LayoutInflater myInflater;
	StatusesAPI statusApi;
	Long mSinaUID;

	public WeiboDataAdapter(Context ctx, Oauth2AccessToken accessToken,
			long SinaUID) {
		super(ctx);
		// The pixel size read here is passed to the ImageFetcher that setImageFetcher creates.
		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.image_detail_pager_margin);
		myInflater = LayoutInflater.from(ctx);
		statusApi = new StatusesAPI(accessToken);
		mSinaUID = SinaUID;
	}
	
	/**
	 * This constructor takes a ready-made fetcher, so setImageFetcher is not needed. The first
	 * constructor leaves creating the fetcher to setImageFetcher.
	 */
	public WeiboDataAdapter(Context ctx, Oauth2AccessToken accessToken,
			long SinaUID , ImageFetcher imageFetcher) {
		super(ctx);
		mImageThumbSize = context.getResources().getDimensionPixelSize(R.dimen.image_detail_pager_margin);
		myInflater = LayoutInflater.from(ctx);
		statusApi = new StatusesAPI(accessToken);
		mSinaUID = SinaUID;
		mImageFetcher = imageFetcher;
	}

	@Override
	public void setImageFetcher(FragmentManager fragmentManager) {
		// Attaches a disk and memory cache named "thumbs" through the given FragmentManager.
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");

		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		mFragmentManager = fragmentManager;
		mImageFetcher.addImageCache(fragmentManager,
				cacheParams);
		// A blank 1x1 bitmap is shown in each ImageView while its picture loads.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(
				bitmap);
	}

	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}

	@Override
	protected View createFooter() {
		return null;
	}

	@Override
	protected void setViewContent(WeiboViewHolder holder, final WeiboDataBean bean, int position) {
		final int listPicWidth;
		final int listPicHight;
		int width = SharePrefs.get(context, "key_display_width", 120);
		listPicWidth = width;
		listPicHight = width / 5;
		holder.title.setText(bean.title);
		
		holder.time.setText(TimeUtil.getWeiboTimeFormStr(bean.createdTime));
		// URL tags are set only when the bean has that URL, so a recycled row keeps its previous
		// tag otherwise.
		if (bean.normalPic != null) {
			holder.weiboPic.setTag(bean.normalPic);
		}
		if (bean.thumbPic != null) {
			holder.thumbPic.setTag(bean.thumbPic);
		}
		// The retweet block appears only for retweets, and its picture is hidden when the retweet
		// has no thumbnail.
		if (bean.hasThumb) {
			holder.thumbLayout.setVisibility(View.VISIBLE);
			if(bean.thumbPic != null){
				holder.thumbPic.setVisibility(View.VISIBLE);
				mImageFetcher.loadImage(bean.thumbPic, holder.thumbPic, 0);
			}else{
				holder.thumbPic.setVisibility(View.GONE);
			}
			holder.thumbTitle.setText("" + bean.thumbTitle);
		} else {
			holder.thumbLayout.setVisibility(View.GONE);
		}
		// hasImage is set only together with normalPic in doRequest, so the URL is non-null here.
		if (bean.hasImage) {
			mImageFetcher.loadImage(bean.normalPic,
					holder.weiboPic, 0);
			holder.weiboPic.setVisibility(View.VISIBLE);
		} else {
			holder.weiboPic.setVisibility(View.GONE);
		}
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.weibo_data_item, null);
	}

	@Override
	protected WeiboViewHolder initHolder(View view) {
		WeiboViewHolder holder = new WeiboViewHolder();
		holder.thumbLayout = (LinearLayout) view
				.findViewById(R.id.thum_pic_layout);
		holder.title = (TextView) view.findViewById(R.id.weibo_tiltle);
		holder.thumbTitle = (TextView) view.findViewById(R.id.thum_title);
		holder.time = (TextView) view.findViewById(R.id.weibo_time);
		holder.thumbPic = (ImageView) view.findViewById(R.id.thum_pic);
		holder.weiboPic = (ImageView) view.findViewById(R.id.weibo_image);
		return holder;
	}

	@Override
	protected void doRequest() {
		// The call passes the stored UID, count 10 and page 1, with the remaining flags off and
		// the feature set to ALL.
		statusApi.userTimeline(mSinaUID, 0, 0, 10, 1, false, WeiboAPI.FEATURE.ALL, false, new RequestListener(){
			@Override
			public void onComplete(String stream) {
				LogUtil.v("WeiboDataFetch" , stream.toString());
				// mList is reused for every request, so it is emptied before the new reply is
				// parsed.
				mList.clear();
				try {
					JSONObject status = new JSONObject(stream);
					JSONArray temp = status.getJSONArray("statuses");
					int count = temp.length();
					for (int i = 0; i < count; ++i) {
						JSONObject object = temp.getJSONObject(i);
						WeiboDataBean bean = new WeiboDataBean();
						bean.title = object.getString("text");
						bean.createdTime = object.getString("created_at");
						// isNull is true both for a missing key and for a JSON null, so either
						// case means the status is not a retweet.
						if (!object.isNull("retweeted_status")) {
							bean.hasThumb = true;
							JSONObject tObject = object.getJSONObject("retweeted_status");
							bean.thumbTitle = tObject.getString("text");
							if(!tObject.isNull("thumbnail_pic")){
								bean.thumbPic = tObject.getString("thumbnail_pic");
							}
						}
						if (!object.isNull("thumbnail_pic")) {
							bean.hasImage = true;
							bean.normalPic = object.getString("thumbnail_pic");
						}
						mList.add(bean);
					}
					// The message is sent only after every status has been parsed. A JSONException
					// stops parsing and skips the message, so the shown list stays as it was.
					Message toHandleMsg = new Message();
					toHandleMsg.what = 1;
					mHandler.sendMessage(toHandleMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(WeiboException arg0) {
				// Failures are only logged, and the displayed list is left unchanged.
				LogUtil.v("WeiboDataFetch: WeiboException", arg0.getMessage().toString());
			}

			@Override
			public void onIOException(IOException arg0) {
				LogUtil.v("WeiboDataFetch: WeiboException", arg0.getMessage().toString());
			}
		});
	}

	@Override
	protected View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};
	}

	public void clear() {
		mBeanList.clear();
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes to it affect the rows after
	 * the next notifyDataSetChanged.
	 */
	public List<WeiboDataBean> getBeanList() {
		return mBeanList;
	}

}
