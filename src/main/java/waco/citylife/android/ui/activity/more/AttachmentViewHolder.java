/*
 * Holds one plugin row: indexTv is the group heading above the row, followed by the name, the row
 * layout and its SlipSwitchBtn switch.
 */
package waco.citylife.android.ui.activity.more;

import android.widget.RelativeLayout;
import android.widget.TextView;

import waco.citylife.android.ui.activity.newview.SlipSwitchBtn;

/**
 * 插件一行：分组标题、名称和开关
 */
class AttachmentViewHolder {
	TextView indexTv;
	TextView name;
	RelativeLayout rly;
	SlipSwitchBtn slipBtn;
}
