/*
 * Maps managed app restrictions from the RestrictionsManager onto ConfigOptions settings for
 * clipboard, open-in, image insertion, printing and unlock. The constructor registers a receiver
 * for restriction-change broadcasts that reapplies the restrictions and then notifies the
 * listener. The constructor does not apply the current values, so the caller must call
 * applyRestrictions() for those. close() unregisters the receiver. Keys missing from the bundle
 * leave their settings untouched.
 */
package com.artifex.sonui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.util.Log;

import com.artifex.solib.ConfigOptions;

public class AppRestrictions {
    interface RestrictionsListener {
        void onRestrictionsChanged();
    }

    private Context context;
    private RestrictionsListener listener;
    private RestrictionsManager restrictionsManager;
    private BroadcastReceiver receiver;

    /**
     * If the restrictions service is unavailable, no receiver is registered: applyRestrictions
     * only logs and close() skips unregistration.
     */
    public AppRestrictions(Context context, RestrictionsListener listener) {
        this.context = context;
        this.listener = listener;

        restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
        if (restrictionsManager == null) {
            Log.e("AppRestrictions", "Unable to access the restrictions service.");
            return;
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // restrictions changed
                applyRestrictions();
                // The listener runs after the config has been updated, so it sees the new values.
                // It is null after close().
                if (AppRestrictions.this.listener != null)
                    AppRestrictions.this.listener.onRestrictionsChanged();
            }
        };
        context.registerReceiver(receiver, filter);
    }

    public void applyRestrictions() {
        if (restrictionsManager == null) {
            Log.e("AppRestrictions", "applyRestrictions: mRestrictionsMgr == null");
            return;
        }

        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();

        if (appRestrictions == null) {
            Log.e("AppRestrictions", "applyRestrictions: appRestrictions == null");
            return;
        }

        ConfigOptions config = ConfigOptions.getInstance();

        // The "prevent" keys are inverted, so true disables the setting. One key drives three
        // settings: outgoing clipboard, open-in and open-PDF-in.
        if (appRestrictions.containsKey("preventCopyPasteToOtherApps")) {
            boolean val = !appRestrictions.getBoolean("preventCopyPasteToOtherApps");
            config.setExtClipboardOutEnabled(val);
            config.setOpenInEnabled(val);
            config.setOpenPdfInEnabled(val);
        }

        if (appRestrictions.containsKey("preventPasteFromOtherApps")) {
            boolean val = !appRestrictions.getBoolean("preventPasteFromOtherApps");
            config.setExtClipboardInEnabled(val);
            config.setImageInsertEnabled(val);
            config.setPhotoInsertEnabled(val);
        }

        // For example, preventPrinting=true leads to setPrintingEnabled(false).
        if (appRestrictions.containsKey("preventPrinting")) {
            boolean val = !appRestrictions.getBoolean("preventPrinting");
            config.setPrintingEnabled(val);
        }

        // The unlock keys are not inverted. A changed unlockTimeout makes AppAuthManager's next
        // authenticateUser regenerate its key.
        if (appRestrictions.containsKey("requireUnlock"))
            config.setAppAuthEnabled(appRestrictions.getBoolean("requireUnlock"));

        if (appRestrictions.containsKey("unlockTimeout"))
            config.setAppAuthTimeout(appRestrictions.getInt("unlockTimeout"));
    }

    /**
     * Nulling the receiver makes a second call skip unregisterReceiver, which throws for a
     * receiver that is not registered.
     */
    public void close() {
        if (context != null && receiver != null)
            context.unregisterReceiver(receiver);
        receiver = null;
        listener = null;
    }
}
