/*
 * Tracks whether a pro subscription is active and copies that state to a private SharedPreferences
 * flag, the proActivated field, the explorer screen's buy-pro views and the ConfigOptions
 * track-changes switch. The constructor builds a BillingProcessor from a key it inflates, then
 * seeds proActivated from the stored flag. The purchase, history-restore and initialization
 * callbacks all lead to refreshProStatus. It checks whether the subscription auto-renews and saves
 * only when the answer differs from proActivated. The hosting activity must forward results
 * through handleActivityResult and call onDestroy to release the processor.
 */
package com.artifex.sonui.iap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.artifex.solib.ConfigOptions;
import com.artifex.sonui.ExplorerActivity;
import com.artifex.sonui.R;
import com.google.api.client.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class SOBillingHandler implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    private ExplorerActivity activity;
    /**
     * Cached copy of the PRO preference; refreshProStatus compares against it, so saving and UI
     * updates happen only when the value changes.
     */
    private boolean proActivated;

    private void refreshProStatus(TransactionDetails details) {
        // When details are given, both checks read that transaction; when details are null, each
        // check asks the processor for its stored subscription details.
        boolean shouldBeActivated = isSubscriptionActive(details, "test_pro_monthly") || isSubscriptionActive(details, "test_pro_monthly");
        if (proActivated != shouldBeActivated) {
            saveProStatus(shouldBeActivated);
        }
    }

    private void saveProStatus(boolean shouldBeActivated) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("PRO_SETTINGS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("PRO", shouldBeActivated);
        // apply writes to disk in the background, but isProActivated on the same preferences sees
        // the new value at once.
        editor.apply();
        setProActivated(shouldBeActivated);
    }

    /**
     * A subscription counts as active only when its purchase data reports auto-renewing; a missing
     * transaction gives false, which switches pro off.
     */
    private boolean isSubscriptionActive(TransactionDetails details, String productId) {
        boolean status = false;
        if (details == null) {
            details = billingProcessor.getSubscriptionTransactionDetails(productId);
        }
        if (details != null) {
            status = details.purchaseInfo.purchaseData.autoRenewing;
        }
        return status;
    }

    private void setProActivated(boolean shouldBeActivated) {
        proActivated = shouldBeActivated;
        updateUI(activity, shouldBeActivated);
    }

    /**
     * Static so callers without a handler can read the flag; it returns false until a value has
     * been saved.
     */
    public static boolean isProActivated(Context context) {
        return context.getSharedPreferences("PRO_SETTINGS", Context.MODE_PRIVATE).getBoolean("PRO", false);
    }

    public static void updateUI(ExplorerActivity activity, boolean proActivated) {
        // The title and subtitle are hidden on every call where the title view exists, whatever
        // value proActivated has.
        if (activity.findViewById(R.id.buyProTitle) != null) {
            activity.findViewById(R.id.buyProTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.buyProSubtitle).setVisibility(View.GONE);
        }

        if (activity.findViewById(R.id.buyProLayout) != null) {
            // The buy layout stays clickable only while pro is off.
            activity.findViewById(R.id.buyProLayout).setClickable(!proActivated);
        }

        ConfigOptions.getInstance().setTrackChangesFeatureEnabled(proActivated);
    }

    public SOBillingHandler(ExplorerActivity activity) {
        this.activity = activity;

        try {
            // The license key is stored deflated and Base64-encoded
            Inflater inflater = new Inflater();
            byte[] bytes = Base64.decodeBase64("eJwUycmemjAYAPAH6oHNKhy/QFjKNgSDMDcVQ4CUxSDLPH1/Pf/jIEBBBwlq+pn3rWdtKoIMuwCpDZkJ/91uQhsyDMsbplJDrNW7XsxrtoCvcIFE2zScR+sQ0W2udsGGi3Ve7oZ7VdAhbsOolotabqGn+SpaZlxS7js3DrJbFRfruj6lOzlTx5DPqBEV4dfyJgOwFxyfAhY/C0pop+aXe8KIwy9S4D+EaeZvRXNTGnqK4djC+LD8EXtgvBejZb2F9mJ9fLblJb9If9xrNB6Mxm7/pdUt/MgkOftpwr/5XI8WuWBkwDv6W0W96lfOftKtfQ0/mjk+tylsveK1P6Suyia/11vxyA+Vmjbx4ZWVJz6IvYsGOq1u2f3K3Vjvqv0I1sxBaeBcu+tpqpsvbKX4k81TSOT5+M4T6bgFoSb7GcYtcCAD9C8AAP//fQWC8Q==");
            inflater.setInput(bytes, 0, bytes.length);
            // inflate fills at most this many bytes and returns how many it wrote, so only that
            // prefix becomes the key.
            byte[] buffer = new byte[400];

            int length = inflater.inflate(buffer);
            // end frees the native zlib memory held by the Inflater.
            inflater.end();
            String LICENSE_KEY = new String(buffer, 0, length, "UTF-8");

            billingProcessor = new BillingProcessor(activity, LICENSE_KEY, this);
            proActivated = isProActivated(activity);
        } catch (UnsupportedEncodingException | DataFormatException e) {
            Log.e("iAP", "Failed to decompress license key");
        }
    }

    public void onClickRestorePurchase(View v) {
        billingProcessor.loadOwnedPurchasesFromGoogle();
    }

    public void onClickSubscribeMonth(View v) {
        if (billingProcessor.isSubscriptionUpdateSupported()) {
            billingProcessor.subscribe(activity, "test_pro_monthly");
        }
    }

    public void onClickSubscribeYear(View v) {
        if (billingProcessor.isSubscriptionUpdateSupported()) {
            billingProcessor.subscribe(activity, "test_pro_monthly");
        }
    }

    /**
     * Applies the cached status to the current views again without querying billing.
     */
    public void updateUI() {
        setProActivated(proActivated);
    }

    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        if (productId.equals("test_pro_monthly") || productId.equals("test_pro_monthly")) {
            refreshProStatus(details);
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Null details make the check read the processor's stored subscription details, which now
        // include the restored purchases.
        refreshProStatus(null);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d("Billing", "Error");
    }

    @Override
    public void onBillingInitialized() {
        Log.d("Billing", "Initiallized");
        // Owned purchases are requested before the check, which then reads the processor's stored
        // subscription details.
        billingProcessor.loadOwnedPurchasesFromGoogle();
        refreshProStatus(null);
    }
}
