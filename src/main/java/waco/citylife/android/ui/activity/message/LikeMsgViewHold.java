/*
 * Caches the four views of one like-message row for reuse.
 */
package waco.citylife.android.ui.activity.message;

import android.widget.ImageView;
import android.widget.TextView;

class LikeMsgViewHold {
	ImageView icon;
	TextView  name;
	TextView  content;
	TextView  time;
}
