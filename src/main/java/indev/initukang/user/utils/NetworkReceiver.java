package indev.initukang.user.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Registered for connectivity changes; tells the screens (home header, chat) whether the device is
 * online through the local broadcast "connectionReceiver" with the boolean extra "isOnline".
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent status = new Intent("connectionReceiver");
        status.putExtra("isOnline", Function.isConnected(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(status);
    }
}
