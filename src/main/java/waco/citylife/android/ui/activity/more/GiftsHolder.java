package waco.citylife.android.ui.activity.more;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 礼物格子：图片、价格和名称
 */
class GiftsHolder {
	ImageView pic;
	TextView price;
	TextView giftName;
}
