/*
 * Builds and updates a row of indicator images inside a LinearLayout. Each initStar overload
 * clears the layout and adds total equal-weight ImageViews, showing the selected image at index
 * selPos and the unselected image elsewhere. setSelect later re-marks an existing row without
 * rebuilding it. Each has a drawable-resource form and a Bitmap form; the bitmap and color
 * variants draw round dots with PointBitmap. setSelect casts every child to ImageView, so it
 * expects a layout that one of the initStar methods filled.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import waco.citylife.android.R;

public class PointUtil {


	/**
	 * 初始设置线形星星
	 * 
	 * @param mLinear
	 */
	public static void initStar(Context context, LinearLayout mLinear, int selPos, int total) {
		// Uses the red image for the selected position and the dark image for all others.
		initStar(context, mLinear, R.drawable.tip_act_red, R.drawable.tip_act_dark, selPos, total);
	}

	/**
	 *  初始设置线形星星
	 *  
	 * @param mLinear
	 * @param selResID
	 * @param unselResID
	 * @param selPos
	 */
	public static void initStar(Context context, LinearLayout mLinear, int selResID, int unselResID, int selPos, int total) {
		// P is the left and right padding, in pixels, around each image.
		final int P = 10;
		// Clearing first means a repeated call rebuilds the row instead of appending to it.
		mLinear.removeAllViews();
		mLinear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//设置权重，使得添加了的子View平分父线形布局的内容
		params.weight = 1;
		for(int i = 0; i < total; i++) {
			ImageView view = new ImageView(context);
			view.setPadding(P, 0, P, 0);
			// If selPos is outside 0..total-1, no image is selected and every one shows the
			// unselected resource.
			if(i == selPos)
				view.setImageResource(selResID);
			else view.setImageResource(unselResID);
			// The same params object, with weight 1, is shared by every child, so the children
			// split the row's width evenly.
			mLinear.addView(view, params);
		}
	}

	/**
	 * 设置选中的星星
	 * 
	 * @param mLinear
	 * @param selPos
	 */
	public static void setSelect(LinearLayout mLinear, int selPos) {
		setSelect(mLinear, R.drawable.tip_act_red, R.drawable.tip_act_dark, selPos);
	}

	/**
	 * 设置选中的星星
	 * 
	 * @param mLinear
	 * @param selPos
	 */
	public static void setSelect(LinearLayout mLinear, int selResID, int unselResID, int selPos) {
		// Only the layout's current children are touched; an out-of-range selPos leaves all of
		// them unselected.
		int childNum = mLinear.getChildCount();
		for(int i=0; i<childNum; i++) {
			ImageView _child = (ImageView)mLinear.getChildAt(i);
			if(i == selPos)
				_child.setImageResource(selResID);
			else _child.setImageResource(unselResID);
		}
	}
	
	
	/**
	 * RAND is the side length, in pixels, of the square dot bitmaps, so each dot bitmap is 25 by
	 * 25.
	 */
	final static int RAND = 25;
	
	/**
	 * 初始设置线形点
	 * 
	 * @param mLinear
	 */
	public static void initStarBitmap(Context context, LinearLayout mLinear, int selPos, int total) {
		// New dot bitmaps are created on every call: pink-red for the selected dot and black for
		// the rest.
		Bitmap redBitmap = PointBitmap(Color.parseColor("#EC2654"), RAND);
		Bitmap drakBitmap = PointBitmap(Color.BLACK, RAND);
		
		initStar(context, mLinear, redBitmap, drakBitmap, selPos, total);
	}
	
	/**
	 * 初始设置线形点
	 * 
	 * @param mLinear
	 */
	public static void initStarColor(Context context, LinearLayout mLinear, int selPos, int total,
			int selColor, int unselColor) {
		Bitmap redBitmap = PointBitmap(selColor, RAND);
		Bitmap drakBitmap = PointBitmap(unselColor, RAND);
		
		initStar(context, mLinear, redBitmap, drakBitmap, selPos, total);
	}
	
	/**
	 *  初始设置线形点
	 *  
	 * @param mLinear
	 * @param selBitmap
	 * @param unselBitmap
	 * @param selPos
	 */
	public static void initStar(Context context, LinearLayout mLinear, Bitmap selBitmap, Bitmap unselBitmap, int selPos, int total) {
		final int P = 10;
		mLinear.removeAllViews();
		mLinear.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		//设置权重，使得添加了的子View平分父线形布局的内容
		params.weight = 1;
		for(int i = 0; i < total; i++) {
			ImageView view = new ImageView(context);
			view.setPadding(P, 0, P, 0);
			if(i == selPos)
				view.setImageBitmap(selBitmap);
			else view.setImageBitmap(unselBitmap);
			mLinear.addView(view, params);
		}
	}

	/**
	 * 设置选中的点
	 * 
	 * @param mLinear
	 * @param selPos
	 */
	public static void setSelectBitmap(LinearLayout mLinear, int selPos) {
		// These bitmaps are freshly created, not the ones passed to initStar, so each call
		// allocates two new 25 by 25 images.
		Bitmap redBitmap = PointBitmap(Color.parseColor("#EC2654"), RAND);
		Bitmap drakBitmap = PointBitmap(Color.BLACK, RAND);
		setSelect(mLinear, redBitmap, drakBitmap, selPos);
	}

	/**
	 * 设置选中的点颜色
	 * 
	 * @param mLinear
	 * @param selPos
	 */
	public static void setSelectColor(LinearLayout mLinear, int selPos, int selColor, int unselColor) {
		Bitmap redBitmap = PointBitmap(selColor, RAND);
		Bitmap drakBitmap = PointBitmap(unselColor, RAND);
		setSelect(mLinear, redBitmap, drakBitmap, selPos);
	}
	
	/**
	 * 设置选中的点
	 * 
	 * @param mLinear
	 * @param selBitmap
	 * @param unselBitmap
	 * @param selPos
	 */
	public static void setSelect(LinearLayout mLinear, Bitmap selBitmap, Bitmap unselBitmap, int selPos) {
		int childNum = mLinear.getChildCount();
		for(int i=0; i<childNum; i++) {
			ImageView _child = (ImageView)mLinear.getChildAt(i);
			if(i == selPos)
				_child.setImageBitmap(selBitmap);
			else _child.setImageBitmap(unselBitmap);
		}
	}

	/**
	 * 点
	 * 
	 * @param pointColor
	 * @param rand
	 * @return
	 */
	public static Bitmap PointBitmap(int pointColor, int rand) { 
		// The bitmap is ARGB_8888 so that pixels outside the circle stay transparent.
		Bitmap output = Bitmap.createBitmap(rand, rand,  Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(output); 

		final int color = pointColor; 
		final Paint paint = new Paint(); 
		paint.setColor(color); 
		// Integer division sets the size; for rand 25 the center is at (12,12) and the radius is
		// 8, giving a dot 16 pixels across.
		canvas.drawCircle(rand/2, rand/2, rand/3, paint); 
		return output; 
	}


}
