package waco.citylife.android.ui.activity.newview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import waco.citylife.android.ui.shops.GalleryExt;

/**
 * 可缩放的图片Gallery：双指缩放当前的ZoomImageView，放大后单指拖动图片，
 * 未放大时一次滑动翻一张；切换图片后上一张恢复原大小
 */
public class ZoomGallery extends GalleryExt {
	private ScaleGestureDetector mScaleDetector;
	private ZoomImageView mZoomView;

	public ZoomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						ZoomImageView view = getZoomView();
						if (view != null) {
							view.zoom(detector.getScaleFactor(), detector.getFocusX() - view.getLeft(),
									detector.getFocusY() - view.getTop());
						}
						return true;
					}
				});
	}

	/**
	 * 当前选中的图片；选中项变了则把上一张恢复原大小
	 */
	private ZoomImageView getZoomView() {
		View view = getSelectedView();
		if (mZoomView != null && mZoomView != view) {
			mZoomView.zoom(1.0f / mZoomView.getScale(), 0, 0);
		}
		mZoomView = view instanceof ZoomImageView ? (ZoomImageView) view : null;
		return mZoomView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (mScaleDetector.isInProgress()) {
			return true;
		}
		ZoomImageView view = getZoomView();
		if (view != null && view.getScale() > 1.0f) {
			view.pan(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		ZoomImageView view = getZoomView();
		if (mScaleDetector.isInProgress() || (view != null && view.getScale() > 1.0f)) {
			return true;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
