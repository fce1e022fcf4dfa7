package waco.citylife.android.ui.activity.newview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器：内容(如ListView)已到顶部时继续下拉，内容随手指下移并在顶部显示提示；
 * 松开时超过头部高度则进入刷新状态，回调RefreshListener，数据加载完后调用finishRefresh()收回。
 */
public class RefreshableView extends LinearLayout {
	private RefreshListener mRefreshListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHeaderHeight;
	private int mTouchSlop;
	private float mDownY;
	private boolean isPulling = false;
	private boolean isRefreshing = false;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setColor(0xFF888888);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 直接进入刷新状态并回调监听(不需要手势)
	 */
	public void refresh() {
		isRefreshing = true;
		setPull(mHeaderHeight);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh(this);
		}
	}

	/**
	 * 刷新结束，收回头部
	 */
	public void finishRefresh() {
		isRefreshing = false;
		setPull(0);
	}

	private void setPull(float pull) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(pull);
		}
		invalidate();
	}

	private float getPull() {
		return getChildCount() > 0 ? getChildAt(0).getTranslationY() : 0;
	}

	private boolean isTop() {
		View content = getChildAt(0);
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !isRefreshing && isTop()
				&& ev.getY() - mDownY > mTouchSlop) {
			isPulling = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isPulling && !isRefreshing && isTop() && ev.getY() - mDownY > mTouchSlop) {
				isPulling = true;
			}
			if (isPulling) {
				setPull(Math.max(0, (ev.getY() - mDownY) / 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isPulling) {
				isPulling = false;
				if (getPull() >= mHeaderHeight) {
					refresh();
				} else {
					setPull(0);
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float pull = getPull();
		if (pull > 0) {
			String text = isRefreshing ? "正在刷新..." : pull >= mHeaderHeight ? "松开刷新" : "下拉刷新";
			canvas.drawText(text, getWidth() / 2, pull / 2 + mPaint.getTextSize() / 3, mPaint);
		}
	}

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}
}
