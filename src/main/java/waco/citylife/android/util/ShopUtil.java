/*
 * Sets a TextView's text so that a gift message ends with an inline gift icon and other messages
 * show as plain text. The icon size is read once into a static field when the class loads.
 */
package waco.citylife.android.util;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;

public class ShopUtil {

	/**
	 * This is read at class load from SystemConst.appContext, so that context must be set before
	 * ShopUtil is first used.
	 */
	static int faceHight = SystemConst.appContext.getResources().getDimensionPixelOffset(R.dimen.shopGiftIconSize);
	
	/**
	 * 根据消息类型设置显示的内容
	 * 
	 * @param name
	 * @param msg
	 * @param type 1.是赠送信息 2.文字信息
	 */
	public static void setGiftText(TextView name, String msg, int type) {
		// Four spaces and a placeholder are appended, then an ImageSpan covers only the
		// placeholder; for msg "Hi" the new text has 12 characters and the span covers 6 to 12.
		if(type == 1){
			String StanderStr = "    [gift]";
			String Stander = "[gift]";
			String newmsg = msg + StanderStr;
			int start = msg.length();
			int end = newmsg.length();
			int standerLen = Stander.length();
			SpannableStringBuilder sBuilder = new SpannableStringBuilder(newmsg);
			
			Drawable drawable = SystemConst.appContext.getResources().getDrawable(R.drawable.shop_hav_gif_icon);
			
			// The icon is faceHight pixels square and shifted 5 pixels right, which adds a small
			// gap after the spaces.
			drawable.setBounds(5,0,faceHight+5,faceHight);
			
			ImageSpan span = new ImageSpan(drawable,Stander);
			sBuilder.setSpan(span, end-standerLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			name.setText(sBuilder);
		}else{
			name.setText(msg);
		}
	}
}
