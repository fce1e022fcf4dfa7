package waco.citylife.android.ui.activity.friend;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the picture, price and name views of one gift item.
 */
class SysGiftsHolder {
	
	ImageView pic;
	TextView price;
	TextView giftName;

}
