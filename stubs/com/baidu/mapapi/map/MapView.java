// Stand-in for Baidu map SDK's MapView: a ViewGroup that keeps centre, zoom and overlays, draws the overlay items' markers (no map tiles), places children at their points and pans on a drag.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat projection: at zoom z one pixel spans 360E6 / (256 * 2^z) microdegrees, both ways. A drag
 * moves the centre and then calls onMapMoveFinish; a tap on an item's marker calls the overlay's
 * onTap. Like the SDK, the listener hears onMapLoadFinish and a first onMapMoveFinish once the map
 * has loaded (here: right after it is registered).
 */
public class MapView extends ViewGroup {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 12;
	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKMapViewListener mListener;
	private float mDownX, mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** No zoom buttons here. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		mListener = null;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mListener = listener;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onMapLoadFinish();
					mListener.onMapMoveFinish();
				}
			}
		});
	}

	void notifyMoveFinish() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onMapMoveFinish();
			}
		});
	}

	private double microdegreesPerPixel() {
		return 360E6 / 256 / Math.pow(2, mZoom);
	}

	private Point toPixels(GeoPoint point) {
		double scale = microdegreesPerPixel();
		return new Point(getWidth() / 2 + (int) ((point.getLongitudeE6() - mCenter.getLongitudeE6()) / scale),
				getHeight() / 2 - (int) ((point.getLatitudeE6() - mCenter.getLatitudeE6()) / scale));
	}

	private static Drawable markerOf(ItemizedOverlay<?> overlay, OverlayItem item) {
		return item.mMarker != null ? item.mMarker : overlay.mDefaultMarker;
	}

	/** Where an item's marker is drawn: its bottom centre on the item's point. */
	private Rect markerBounds(Drawable marker, OverlayItem item) {
		Point p = toPixels(item.getPoint());
		int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay overlay : mOverlays) {
			if (!(overlay instanceof ItemizedOverlay))
				continue;
			ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
			for (OverlayItem item : items.mItems) {
				Drawable marker = markerOf(items, item);
				marker.setBounds(markerBounds(marker, item));
				marker.draw(canvas);
			}
		}
	}

	/**
	 * Only a one-finger drag and a tap are handled here, so the map never zooms by touch, whereas
	 * the SDK's MapView also zooms on a pinch or a double tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		float dx = event.getX() - mDownX, dy = event.getY() - mDownY;
		if (Math.hypot(dx, dy) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			double scale = microdegreesPerPixel();
			mCenter = new GeoPoint(mCenter.getLatitudeE6() + (int) (dy * scale),
					mCenter.getLongitudeE6() - (int) (dx * scale));
			refresh();
			notifyMoveFinish();
			return true;
		}
		for (Overlay overlay : mOverlays) {
			if (!(overlay instanceof ItemizedOverlay))
				continue;
			ItemizedOverlay<?> items = (ItemizedOverlay<?>) overlay;
			for (int i = 0; i < items.mItems.size(); i++) {
				OverlayItem item = items.mItems.get(i);
				if (markerBounds(markerOf(items, item), item).contains((int) event.getX(), (int) event.getY()))
					return items.onTap(i);
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Each child's bottom centre sits on its point (the map's centre when it has none). */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			GeoPoint point = ((LayoutParams) child.getLayoutParams()).point;
			Point p = toPixels(point != null ? point : mCenter);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			child.layout(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
		return params instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The only alignment callers use: the child's bottom centre on the point. */
		public static final int BOTTOM_CENTER = 81;
		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
