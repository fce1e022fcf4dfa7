/*
 * Row holder for friend search results, extending UserViewHolder with age, personal info, the add
 * text and likeiv.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 找朋友结果一行：好友行的控件加上年龄、个人信息、距离和喜欢图标
 */
class FindResultViewHolder extends UserViewHolder {
	TextView age;
	TextView personalInfo;
	TextView add;
	ImageView likeiv;
}
