/*
 * Builds a fixed row of five star images for a rating inside a layout the caller provides.
 */
package waco.citylife.android.ui.tools;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class UiUtils {

	private static final int STAR_COUNT = 5;

	/**
	 * 在layout里排5颗星：前starNum颗用starRes，其余用unstarRes
	 */
	public static void initStar(Context context, LinearLayout layout, int starRes, int unstarRes, int starNum) {
		// Clearing first lets the same layout be refilled on every bind without stars piling up.
		layout.removeAllViews();
		for (int i = 0; i < STAR_COUNT; i++) {
			ImageView star = new ImageView(context);
			// With starNum 3, three stars are lit and two unlit; 0 or less leaves all five unlit,
			// and 5 or more lights all five.
			star.setImageResource(i < starNum ? starRes : unstarRes);
			layout.addView(star);
		}
	}
}
