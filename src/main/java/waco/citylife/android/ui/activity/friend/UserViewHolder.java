/*
 * Holds the views of one friend row; initHolder fills it once and it is reused on rebinding.
 */
package waco.citylife.android.ui.activity.friend;

import android.widget.ImageView;
import android.widget.TextView;

class UserViewHolder
{
	ImageView icon;
	ImageView sex;
	TextView name;
	TextView signature;
	TextView chatCount;
    TextView indexV;
}
