package waco.citylife.android.ui.activity.newview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 可缩放的大图：图片按比例适应控件显示，放大(1~3倍)后可拖动查看，拖动不超出图片边缘。
 * 缩放和拖动由ZoomGallery根据手势调用
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 3.0f;
	private int imageWidth;
	private int imageHeight;
	private float mScale = 1.0f;

	public ZoomImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		setScaleType(ScaleType.FIT_CENTER);
	}

	public float getScale() {
		return mScale;
	}

	/**
	 * 以控件内的(px,py)为中心缩放factor倍
	 */
	public void zoom(float factor, float px, float py) {
		float scale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * factor));
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// 保持手指中心下的图片位置不动
		float tx = px - cx - scale * (px - cx - getTranslationX()) / mScale;
		float ty = py - cy - scale * (py - cy - getTranslationY()) / mScale;
		mScale = scale;
		setScaleX(scale);
		setScaleY(scale);
		moveTo(tx, ty);
	}

	/**
	 * 放大后拖动图片
	 */
	public void pan(float dx, float dy) {
		moveTo(getTranslationX() + dx, getTranslationY() + dy);
	}

	private void moveTo(float tx, float ty) {
		int w = imageWidth;
		int h = imageHeight;
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			w = d.getIntrinsicWidth();
			h = d.getIntrinsicHeight();
		}
		// 适应控件后图片的显示大小，放大后超出控件的部分才可拖动
		float fit = Math.min((float) getWidth() / w, (float) getHeight() / h);
		float maxX = Math.max(0, (w * fit * mScale - getWidth()) / 2);
		float maxY = Math.max(0, (h * fit * mScale - getHeight()) / 2);
		setTranslationX(Math.max(-maxX, Math.min(maxX, tx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, ty)));
	}
}
