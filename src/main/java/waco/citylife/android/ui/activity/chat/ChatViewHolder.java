/*
 * Holds one chat row's views so each is looked up only once; most fields come in chat2 and
 * chatFrom pairs, such as images, voice icons, file lengths and location views, alongside head and
 * date views for both.
 */
package waco.citylife.android.ui.activity.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChatViewHolder { 
	ImageView chat2Image;
	ImageView head;
	ImageView chatFromImage;
	ImageView chat2VoiceImage;
	ImageView chatFromVoiceImage;
	ProgressBar chatFromProgress;
	ImageView reSendImage;// 失败 重发的感叹号图片
	ImageView head2;
	TextView date2, chatFromFileLen,chat2FileLen;
	TextView date, content, content2;
	TextView chat2LocText,chatFromLocText;
	RelativeLayout chat2LocLy,chatFromLocLy, chatFromLy, chat2Ly;
	LinearLayout linearLayout1;
}
