/*
 * Gallery that turns every fling into a single D-pad step, so one swipe moves exactly one item
 * however fast it was; MyGallery inherits this.
 */
package waco.citylife.android.ui.shops;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 图片浏览用的Gallery：一次滑动只翻一张图片
 */
public class GalleryExt extends Gallery {

	public GalleryExt(Context context) {
		super(context);
	}

	public GalleryExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向右滑看上一张，向左滑看下一张
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Returning true marks the fling as handled, so Gallery's own momentum scrolling never
		// runs.
		return true;
	}
}
