/*
 * Binds RichBean entries to rich_item rows: portrait, nickname converted by ParseMsgUtil, a sex
 * icon, the wealth figure and a rank number. setImageFetcher must be called before any row is
 * drawn, because setViewContent loads images through mImageFetcher. The activity adds rows through
 * appendData and overrides doRequest, which is empty here.
 */
package waco.citylife.android.ui.activity.friend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brabetix.bitmapfetch.ImageCache;
import com.brabetix.bitmapfetch.ImageFetcher;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.RichBean;
import waco.citylife.android.fetch.GetUserPopularityFetch;
import waco.citylife.android.ui.adapter.BaseListViewAdapter;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;

public class RichListAdapter extends BaseListViewAdapter<DialogueViewHolder, RichBean> {

	public GetUserPopularityFetch fetcher = new GetUserPopularityFetch();
	public int PageIndex = 0;
	public int PageSize = 10;
	int mSize;
	int poplisttype = 0;

	public RichListAdapter(Context ctx, List<RichBean> list, int poptype) {
		super(ctx);

		// Adds the entries present in the given list at construction; the activity later adds rows
		// through appendData.
		mBeanList.addAll(list); 

		mImageThumbSize = context.getResources().getDimensionPixelSize(
				R.dimen.title_size);

		mSize = context.getResources().getDimensionPixelSize(
				R.dimen.face_layout_hight);

		poplisttype = poptype;
	}

	private FragmentManager mFragmentManager;

	@Override
	public void setImageFetcher(FragmentManager fragmentManager) {

		// Images are cached under the "thumbs" name and fetched at the title_size dimension.
		cacheParams = new ImageCache.ImageCacheParams(context, "thumbs");

		mImageFetcher = new ImageFetcher(context, mImageThumbSize);
		mFragmentManager = fragmentManager;

		mImageFetcher.addImageCache(fragmentManager, cacheParams);
		// A new 1×1 ARGB_8888 bitmap is transparent, so an image view shows nothing while its
		// portrait loads.
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		mImageFetcher.setLoadingImage(bitmap);
	}

	@Override
	protected void doRequest() {
	}

	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}

	@Override
	protected View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer calls the base class's request().
				request();
			}
		};
	}

	public void clear() {
		mBeanList.clear();
		// Notifies the list so the emptied rows disappear before new pages are appended.
		notifyDataSetChanged();
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.rich_item, null);
	}

	@Override
	protected DialogueViewHolder initHolder(View view) {
		DialogueViewHolder holder = new DialogueViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.pic);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.popularity = (TextView) view.findViewById(R.id.popularity);
		holder.sex = (ImageView) view.findViewById(R.id.sex);
		holder.topNum = (TextView) view.findViewById(R.id.top_num);
		return holder;
	}

	@Override
	protected void setViewContent(DialogueViewHolder holder, RichBean bean,
			int position) {

		// A missing URL shows the default head icon.
		if (bean.IconPicUrl != null) {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		} else {
			holder.icon
					.setImageResource(R.drawable.head_launcher_little);
		}

		holder.name.setText(ParseMsgUtil.convetToHtml(bean.Nickname, context));
		// Only Sex == 1 shows the boy icon; every other value shows the girl icon.
		if (bean.Sex == 1) {
			holder.sex.setImageResource(R.drawable.boy);
		} else {
			holder.sex.setImageResource(R.drawable.girl);
		}

		holder.popularity.setText("近30日消费金币："+bean.WealthNum);

		// 名次，前三名显示在列表头部
		holder.topNum.setText("" + (position + 4));

	}

	private SpannableString addForeColorSpan(String str) {
		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
		// Greys the first three characters; the string must have at least three.
		spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

}
