package waco.citylife.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import waco.citylife.android.R;
import waco.citylife.android.bean.FriendBean;
import waco.citylife.android.ui.emojipase.ParseMsgUtil;

/**
 * 人气榜/财富榜表头下面的列表，名次从4开始；poplisttype为2时是财富榜
 */
public abstract class PopularityAdapter extends BaseListViewAdapter<DialogueViewHolder, FriendBean> {

	int poplisttype = 0;

	public PopularityAdapter(Context ctx, List<FriendBean> list, int poptype) {
		super(ctx);
		// 只复制当前的数据，以后的数据由appendData加入
		mBeanList.addAll(list);
		poplisttype = poptype;
	}

	public void clear() {
		mBeanList.clear();
		notifyDataSetChanged();
	}

	public void setRequestStatus(int status) {
		changeFooter(mFootView, status);
	}

	@Override
	protected View createItem() {
		return View.inflate(context, R.layout.popularity_item, null);
	}

	@Override
	protected DialogueViewHolder initHolder(View view) {
		DialogueViewHolder holder = new DialogueViewHolder();
		holder.topNum = (TextView) view.findViewById(R.id.top_num);
		holder.icon = (ImageView) view.findViewById(R.id.pic);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.age = (TextView) view.findViewById(R.id.personal_sex_age_tv);
		holder.popularity = (TextView) view.findViewById(R.id.popularity);
		return holder;
	}

	@Override
	protected void setViewContent(DialogueViewHolder holder, FriendBean bean, int position) {
		if (bean.IconPicUrl != null) {
			mImageFetcher.loadImage(bean.IconPicUrl, holder.icon, 7);
		} else {
			holder.icon.setImageResource(R.drawable.head_launcher_little);
		}
		holder.name.setText(ParseMsgUtil.convetToHtml(bean.Nickname, context));
		holder.age.setText(String.valueOf(bean.Age));
		if (bean.Sex == 1) {
			holder.age.setBackgroundResource(R.drawable.bg_male);
		} else {
			holder.age.setBackgroundResource(R.drawable.bg_famale);
		}
		if (poplisttype == 2) {
			holder.popularity.setText("财富：" + bean.WealthNum);
		} else {
			holder.popularity.setText("人气：" + bean.PopularityNum);
		}
		// 名次，前三名显示在列表头部
		holder.topNum.setText("" + (position + 4));
	}
}
