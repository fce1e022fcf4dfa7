/*
 * Keeps at most one app-wide progress dialog in a static field. show closes any dialog already
 * open and replaces it, and hide dismisses and clears it. The one-argument show checks the network
 * first and shows a toast instead when there is no connection.
 */
package waco.citylife.android.ui.tools;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import waco.citylife.android.util.NetWorkUtil;

public class WaitingView {

	private static ProgressDialog dialog;
	static Dialog netDialog ;
	public static void show(final Context context, String message) {
		// Non-Activity contexts are ignored, because a dialog needs an activity window.
		if (context instanceof Activity) {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = new ProgressDialog(context);

			if (message == null || "".equals(message)) {
				message = "请等待...";
			}
			dialog.setMessage(message);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	 
	public static void show(final Context context) {
		if(NetWorkUtil.isOpenNetwork(context)){
			show(context,null);
		}else{
			Toast.makeText(context, "网络连接异常。", Toast.LENGTH_LONG).show();
		} 
			
	}

	 
	public static void hide() {
		try{
		if (dialog != null){
			
			dialog.dismiss();
			dialog = null;

		}
		}catch(Exception ex){
			dialog = null;
		}
	}

}
