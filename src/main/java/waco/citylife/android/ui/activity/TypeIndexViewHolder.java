/*
 * Caches a type-index row's views, filled by TypeIndexAdapter.initHolder for reuse.
 */
package waco.citylife.android.ui.activity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class TypeIndexViewHolder {
	RelativeLayout rly;
	TextView title,textInfo;
	ImageView typeImage;
}
