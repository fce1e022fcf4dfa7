/*
 * Row holder for review messages: the MsgViewHold views plus a reply button and the text of the
 * item that was reviewed.
 */
package waco.citylife.android.ui.activity.message;

import android.widget.Button;
import android.widget.TextView;

/**
 * 评论消息一行：消息行的控件加上回复按钮和被评论的内容
 */
class ReviewMsgViewHold extends MsgViewHold {
	Button reviewBtn;
	TextView toReviewText;
}
