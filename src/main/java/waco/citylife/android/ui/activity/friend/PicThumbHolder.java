/*
 * Holds the single image view of one photo thumbnail cell.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.ImageView;

/**
 * 照片缩略图格子
 */
class PicThumbHolder {
	ImageView image;
}
