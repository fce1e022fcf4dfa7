/*
 * Turns an incoming message broadcast into a status-bar notification. onReceive exits unless
 * background running is enabled, sets CityLifeActivity to its fourth tab, and builds a
 * PendingIntent to CityLifeActivity that carries the sender's ID and IconUrl when an ID is
 * present. Sound and vibration are added only when their preferences allow and getNotDistrubStatus
 * reports that the current UTC+8 hour is outside the quiet window. Messages without an ID post
 * under R.id.account, and messages with one post under R.id.about unless the ID equals
 * ChatActivity.toID; MsgFragmentActivity.isRunningPage picks which of two Notification objects is
 * posted.
 */
package waco.citylife.android.ui.activity.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.brabetix.util.LogUtil;

import waco.citylife.android.R;
import waco.citylife.android.data.SystemConst;
import waco.citylife.android.ui.activity.CityLifeActivity;
import waco.citylife.android.ui.activity.message.MsgFragmentActivity;
import waco.citylife.android.util.SharePrefs;

/**
 * Shows a notification when a new message arrives.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MsgNotifyReceiver";

    /**
     * Both notifications are rebuilt on every onReceive; only m_Notification receives the icon,
     * ticker text and content info, while m_Notification_notIcon gets just the sound and vibration
     * defaults.
     */
    Notification m_Notification;
    Notification m_Notification_notIcon;
    PendingIntent m_PendingIntent;
    Intent m_Intent;

    NotificationManager m_NotificationManager;

    final String SELECT_PAGE_FOUR = "tab4";

    final int MSG_TO_DIALOGUE = 5;
    final int MSG_TO_NOTIFITION = 6;


    @Override
    public void onReceive(Context context, Intent intent) {

        // Reads the flag through SystemConst.appContext rather than the broadcast's context; with
        // the default of false nothing is posted.
        if (!SharePrefs.get(SystemConst.appContext, "key_background_run", false)) return;
        m_NotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Static field, set for every broadcast that passes the check above and before any
        // notification is posted.
        CityLifeActivity.preTab = SELECT_PAGE_FOUR;
        // 0 is both the default and the no-sender case that decides the branches below.
        int id = intent.getIntExtra("ID", 0);

        if (id != 0) {
            m_Intent = new Intent(context, CityLifeActivity.class);
            String iconUrl = intent.getExtras().getString("IconUrl");
            m_Intent.putExtra("ID", id);
            m_Intent.putExtra("IconUrl", iconUrl);

        } else {
            m_Intent = new Intent(context, CityLifeActivity.class);

        }

        // Request code 0 is used with FLAG_UPDATE_CURRENT. Extras are not part of the match, so a
        // matching PendingIntent that already exists gets the new extras.
        m_PendingIntent = PendingIntent.getActivity(context, 0, m_Intent, PendingIntent.FLAG_UPDATE_CURRENT);

        m_Notification = new Notification();
        m_Notification_notIcon = new Notification();


        m_Notification.icon = R.drawable.notification_icon;
        m_Notification.tickerText = "你有一条新信息";

        // Sound and vibration both default to on when their preferences are unsaved.
        boolean voiceFlag = SharePrefs.get(context, "key_msg_voice", true);
        boolean isInNotDistrub = getNotDistrubStatus(context);// true 不打扰 进入夜间模式

        LogUtil.v(TAG, "isInNotDistrub: " + isInNotDistrub);

        if (voiceFlag && !isInNotDistrub) {
            m_Notification.defaults = Notification.DEFAULT_SOUND;
            m_Notification_notIcon.defaults = Notification.DEFAULT_SOUND;
            LogUtil.v(TAG, "has Voices.");

        }

        boolean vibFlag = SharePrefs.get(context, "key_msg_vibrate", true);
        if (vibFlag && !isInNotDistrub) {
            LogUtil.v(TAG, "has Vibrate.");

            // The |= keeps DEFAULT_SOUND if the block above set it.
            m_Notification.defaults |= Notification.DEFAULT_VIBRATE;
            m_Notification_notIcon.defaults |= Notification.DEFAULT_VIBRATE;

            // Pattern {0, 100, 200, 300}: no start delay, vibrate 100 ms, pause 200 ms, vibrate
            // 300 ms; slot 0 keeps its default of zero.
            long[] vibrate = new long[4];
            vibrate[1] = 100;
            vibrate[2] = 200;
            vibrate[3] = 300;

            m_Notification.vibrate = vibrate;
            m_Notification_notIcon.vibrate = vibrate;

        }

        m_Notification.setLatestEventInfo(context, "夜都市", "您有一条新消息", m_PendingIntent);
        // Each notification ID is fixed, so a new post replaces the previous one with the same ID
        // and each branch shows at most one notification.
        if (id == 0) {
            if (MsgFragmentActivity.isRunningPage == 0) {
                m_NotificationManager.notify(R.id.account, m_Notification_notIcon);
            } else {
                m_NotificationManager.notify(R.id.account, m_Notification);
            }
        } else {
            // No notification is posted when the sender equals ChatActivity.toID.
            if (id != ChatActivity.toID) {
                // isRunningPage 0 selects the variant that has no icon or content set.
                if (MsgFragmentActivity.isRunningPage == 0) {
                    m_NotificationManager.notify(R.id.about, m_Notification_notIcon);
                } else {
                    m_NotificationManager.notify(R.id.about, m_Notification);
                }
            }
        }
    }

    /**
     * Returns true only when quiet mode is enabled and the current UTC+8 hour falls inside the
     * saved start/end window; with quiet mode disabled it reaches the final false.
     */
    private boolean getNotDistrubStatus(Context context) {
        boolean result = true;
        boolean mStatus = SharePrefs.get(context, "key_not_distrub_action", false);
        if (mStatus) {
            Time time = new Time("GMT");
            // Example: at 15:00 GMT the hour below is (15 + 8) % 24 = 23.
            time.setToNow();
            // current hour in UTC+8
            int mHour = (time.hour + 8) % 24;
            // Both hours default to 0, so an enabled quiet mode with no saved hours takes the
            // start-equals-end case and is quiet all day.
            int mStartT = SharePrefs.get(context, "key_not_distrub_starttime", 0);
            int mEndT = SharePrefs.get(context, "key_not_distrub_endtime", 0);

            LogUtil.v(TAG, "Current: " + mHour + "  mStartT: " + mStartT + "  mEndT: " + mEndT);

            // A window with end <= start wraps past midnight. For start 22 and end 7, hours 22
            // through 6 are quiet, as the settings page shows it (22:00 to 次日7:00). When start
            // equals end, every hour is quiet.
            if (mEndT <= mStartT) {
                if (mHour >= mEndT && mHour < mStartT) result = false;
                return result;
            } else {
                // Window that does not wrap, e.g. start 1 and end 6: hour 3 returns true, while
                // hour 6 or 8 falls through to the final false.
                if (mHour >= mStartT && mHour < mEndT) return result;
            }
        }
        return false;
    }

}
