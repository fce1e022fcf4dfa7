package waco.citylife.android.ui.activity.more;

import android.widget.Button;
import android.widget.TextView;

/**
 * 签到任务一行：商户名、关键字和签到按钮
 */
class TaskCheckInHolder {
	TextView shopName;
	TextView keyword;
	Button checkInBtn;
}
