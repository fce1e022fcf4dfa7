package waco.citylife.android.ui.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 金币套餐一行：图标、数量、名称和购买按钮
 */
class GoldHolder {
	ImageView pic;
	TextView goldCount;
	TextView goldName;
	Button buyReturn;
}
