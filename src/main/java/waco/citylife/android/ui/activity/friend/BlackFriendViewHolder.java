/*
 * Row holder for the blacklist: the UserViewHolder views plus the button that takes the user off
 * the list.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.Button;

/**
 * 黑名单一行：好友行的控件加上移出黑名单按钮
 */
class BlackFriendViewHolder extends UserViewHolder {
	Button moveOutBtn;
}
