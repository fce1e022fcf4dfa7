/*
 * Groups a row's text views and five image views for reuse without lookups.
 */
package waco.citylife.android.ui.activity;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView shopName,distance,humanCount;
	ImageView typeImage,head1,head2,head3,head4;
}
