/*
 * Turns system connectivity-change broadcasts into the app's own network-status broadcast. It
 * sends status 1 when the reported network is connected and status 0 for any other state, and the
 * status 0 broadcast is preceded by a separate alert broadcast. A broadcast that carries no
 * NetworkInfo is ignored.
 */
package waco.citylife.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brabetix.util.LogUtil;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkConnectChangedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // The extra describes the network whose state changed, as reported in the system
            // broadcast.
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                String log = "info.getTypeName() : " + info.getTypeName() + "\n";
                log += "getSubtypeName() : " + info.getSubtypeName() + "\n";
                log += "getState() : " + info.getState() + "\n";
                log += "getDetailedState() : " + info.getDetailedState().name() + "\n";
                log += "getDetailedState() : " + info.getExtraInfo() + "\n";
                log += "getType() : " + info.getType();

                // The full description is logged under the tag APActivity, not under this class's
                // TAG.
                LogUtil.i("APActivity", log);
                // 接続している場合
                if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                    LogUtil.i(TAG, "NetworkInfo.State.CONNECTED");
                    Intent intentReconnect = new Intent();
                    intentReconnect
                            .setAction("WACO.CITYLIFE.ANDROID.RERFESH.NETWORK.STATUS");
                    intentReconnect
                            .putExtra("status", 1);
                    context.sendBroadcast(intentReconnect);
                } else {
                    LogUtil.i(TAG, "NetworkInfo.State.DISCONNECTED");
                    // The alert broadcast is sent before the status broadcast, so a receiver of
                    // the alert sees it first.
                    context.sendBroadcast(new Intent(
                            "WACO.CITYLIFE.ANDROID.ALERT.NET.CONNECT.INFO"));
                    Intent intentDisconnect = new Intent();
                    intentDisconnect
                            .setAction("WACO.CITYLIFE.ANDROID.RERFESH.NETWORK.STATUS");
                    intentDisconnect
                            .putExtra("status", 0);
                    context.sendBroadcast(intentDisconnect);
                }
            }
        }
    }

}
