/*
 * Caches the icon, gender, name and count views for a chat contact row.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 聊天对象viewholder
 */
class DialogueViewHolder {
	ImageView icon;
	ImageView sex;
	TextView name;
	TextView topNum;
	TextView popularity;
}
