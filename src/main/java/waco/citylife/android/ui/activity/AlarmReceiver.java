/*
 * Posts a status-bar notification with sound each time this broadcast arrives, telling the user
 * they have not used the app for three days. Tapping the notification opens CityLifeActivity.
 */
package waco.citylife.android.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import waco.citylife.android.R;

public class AlarmReceiver extends BroadcastReceiver{
	
	/**
	 * This is used as the notification ID, so each new alarm replaces the notification already
	 * shown instead of adding another.
	 */
	public static final int ACTION_ALARM_NOTIFY = R.id.add_err;
	
	NotificationManager m_NotificationManager;
	Notification m_Notification;
	// 点击通知时启动主界面
    Intent m_Intent;
    PendingIntent	m_PendingIntent;
    
	@Override
	public void onReceive(Context context, Intent intent) {


		m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        m_Intent = new Intent(context, CityLifeActivity.class);
        
        // Request code 0 and no flags are used, so every alarm gets the same PendingIntent for
        // this intent.
        m_PendingIntent = PendingIntent.getActivity(context, 0, m_Intent, 0);
        
        m_Notification = new Notification();
        m_Notification.icon = R.drawable.notification_icon;
        m_Notification.tickerText = "您已经3天没使用夜都市了。";
        
        m_Notification.defaults = Notification.DEFAULT_SOUND;
        m_Notification.setLatestEventInfo(context, "夜都市", "您已经3天没使用夜都市了。", m_PendingIntent);
		m_NotificationManager.notify(ACTION_ALARM_NOTIFY, m_Notification);
	}

}
