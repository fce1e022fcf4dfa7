package waco.citylife.android.ui.emojipase;

import android.widget.ImageView;

/**
 * 表情格子
 */
class FaceHolder {
	ImageView image;
}
