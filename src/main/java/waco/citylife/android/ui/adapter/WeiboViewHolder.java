/*
 * Holds the views of one Weibo row; initHolder finds them once and setViewContent fills them.
 */
package waco.citylife.android.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微博ViewHolder
 * 
 */
class WeiboViewHolder {
	LinearLayout thumbLayout;
	TextView title;
	TextView thumbTitle;
	TextView time;
	ImageView thumbPic;
	ImageView weiboPic;
}
