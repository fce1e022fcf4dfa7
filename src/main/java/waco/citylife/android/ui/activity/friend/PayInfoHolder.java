/*
 * Holds the background layout and type name of one payment row; BuyGoldViewHolder reuses these
 * views unchanged.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 支付方式一行：背景和名称
 */
class PayInfoHolder {
	RelativeLayout lyBg;
	TextView typeName;
}
