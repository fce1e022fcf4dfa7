/*
 * Holds the picture and name views of one followed-shop cell.
 */
package waco.citylife.android.ui.activity.attention;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关注商户格子：商户图片和名称
 */
class AttentionHolder {
	ImageView pic;
	TextView name;
}
