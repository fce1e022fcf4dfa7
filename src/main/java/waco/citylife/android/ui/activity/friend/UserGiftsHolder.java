/*
 * Holds the views of one received-gift row: sender picture and name, gift name, time, price,
 * popularity and the gift return button.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 收到的礼物一行，控件同PersonalGiftFragment里的UserGiftsHolder
 */
class UserGiftsHolder {
	ImageView pic;
	TextView name;
	TextView giftName;
	TextView time;
	TextView price;
	TextView popularity;
	Button giftReturn;
}
