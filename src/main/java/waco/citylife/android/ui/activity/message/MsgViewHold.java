/*
 * Holds the seven views of one message row, found once and reused on rebinding.
 */
package waco.citylife.android.ui.activity.message;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class MsgViewHold {
	ImageView icon;
	TextView name;
	TextView time;
	TextView content;
	Button btn1;
	Button btn2;
	Button blackListBtn;
	
}
