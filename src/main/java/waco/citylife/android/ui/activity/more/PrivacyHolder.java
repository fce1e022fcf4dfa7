package waco.citylife.android.ui.activity.more;

import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 隐私设置一行：名称和开关
 */
class PrivacyHolder {
	TextView name;
	RelativeLayout rly;
	CheckBox switchBtn;
}
