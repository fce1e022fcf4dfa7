package waco.citylife.android.table.sys;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the four views of one like_msg_item row so each is looked up once per row.
 */
class LikeMsgViewHold
{
	ImageView	icon;
	TextView	name;
	TextView	content;
	TextView	time;
}
