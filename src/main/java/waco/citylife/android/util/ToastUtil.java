/*
 * Shows a Toast whose default view has its background recolored. The length comes from a text tag.
 */
package waco.citylife.android.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String msg, String timeTag) {
		// The default background is opaque light gray.
		show(context, msg, timeTag, 0xFFCCCCCC);
	}

	public static void show(Context context, String msg, String timeTag, int color) {
		int time = Toast.LENGTH_SHORT;
		// A null tag or "l" gives a long toast; any other tag gives a short one.
		if (timeTag == null || "l".equals(timeTag)){
			time = Toast.LENGTH_LONG;
		}
		Toast toast = null;
		toast = Toast.makeText(context, msg, time);
		// The view that Toast.makeText created is recolored in place and set back before showing.
		View layout = toast.getView();
		layout.setBackgroundColor(color);
		toast.setView(layout);
		toast.show();
	}

}
