/*
 * Registration is explicit and guarded by a flag: register adds the receiver for connectivity
 * changes, and unregister removes it. Each broadcast re-reads the active network and passes a
 * single connected flag to the TGV Core.
 */
package com.renvaren.tgv.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the TGV Core whether the network is connected, whenever that changes.
 */
public class TGVNetwork extends BroadcastReceiver {
    private final Context context;
    private boolean registered = false;

    public TGVNetwork(Context context) {
        this.context = context;
    }

    public void registerNetworkStateBroadcastReceiver() {
        // The flag keeps the receiver from being registered twice, and stops unregisterReceiver
        // from being called on a receiver that is not registered, which would throw.
        if (!registered) {
            context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void unregisterNetworkStateBroadcastReceiver() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service, or no active network, is reported as disconnected.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        nativeNetworkConnected(info != null && info.isConnected());
    }

    private static native void nativeNetworkConnected(boolean connected);
}
