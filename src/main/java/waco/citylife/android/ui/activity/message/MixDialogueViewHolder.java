/*
 * Holds the views of one recent-contact row: avatar, sex icon and age inside genderRly, name, last
 * message, time and unread count. msgItemRy, animationLy, deleteLy and deletBtn serve the
 * swipe-to-delete action.
 */
package waco.citylife.android.ui.activity.message;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 混合会话一行：联系人信息、最新消息、未读数和滑动删除的控件
 */
class MixDialogueViewHolder {
	ImageView icon;
	ImageView sex;
	TextView name;
	TextView age;
	TextView content;
	TextView time;
	TextView chatCount;
	RelativeLayout genderRly;
	RelativeLayout msgItemRy;
	LinearLayout animationLy;
	LinearLayout deleteLy;
	Button deletBtn;
}
