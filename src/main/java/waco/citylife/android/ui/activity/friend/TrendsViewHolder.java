/*
 * Holds the views of one feed row: image1 to image3 are three separate picture slots, and likeU is
 * the like control shown next to likeNum.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 动态一行：头像、昵称、时间、喜欢数、喜欢按钮和三张图片
 */
class TrendsViewHolder {
	ImageView icon;
	TextView name;
	TextView time;
	TextView likeNum;
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView likeU;
}
