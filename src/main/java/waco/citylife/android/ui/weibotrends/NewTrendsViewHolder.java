/*
 * Groups the views of one trend row into package-private fields that code in this package reads
 * and fills; it has no behaviour of its own.
 */
package waco.citylife.android.ui.weibotrends;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 用户动态一行
 */
class NewTrendsViewHolder {
	ImageView icon;//头像
	TextView name;//昵称
	ImageView msex;//性别
	TextView msg;//内容
	ImageView dynamicImage;//动态中的图片
	TextView ysdTime;//发布时间
	RelativeLayout location_ly;//地址区域
	TextView mAdds;//地址
	RelativeLayout likeU;//喜欢
	TextView likeNum;//喜欢数量
	RelativeLayout popU;//回复
	TextView popNum;//回复数量
}
