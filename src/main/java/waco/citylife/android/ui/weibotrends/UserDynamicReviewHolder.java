/*
 * Caches one review row's views, found once in initHolder and reused by setViewContent.
 */
package waco.citylife.android.ui.weibotrends;

import android.widget.ImageView;
import android.widget.TextView;

class UserDynamicReviewHolder {
	ImageView head;
	TextView name;
	TextView time;
	TextView msg;
	TextView popnum;
}
