/*
 * Holds the widgets of one row so each is found only once.
 */
package waco.citylife.android.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

//对话holder

class DialogueViewHolder {
	
	TextView topNum;
	ImageView icon;
	TextView name;
	TextView popularity;
	TextView age;
	
}
