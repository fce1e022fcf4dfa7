package waco.citylife.android.ui.activity.newview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击或滑动切换开/关状态，并通知OnSwitchListener
 */
public class SlipSwitchBtn extends View {
	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlipSwitchBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/**
	 * 设置开关状态，只改变显示，不回调监听
	 */
	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	public boolean performClick() {
		isSwitchOn = !isSwitchOn;
		invalidate();
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		float r = h / 2;
		// 底色：开为绿色，关为灰色
		mPaint.setColor(isSwitchOn ? 0xFF4CD964 : 0xFFCCCCCC);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 滑块：开在右侧，关在左侧
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(isSwitchOn ? w - r : r, r, r - 2, mPaint);
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
