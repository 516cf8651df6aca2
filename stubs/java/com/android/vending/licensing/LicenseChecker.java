// Stand-in for Google Play licensing (not served). The licence server always refuses: every check
// is answered with dontAllow on the main thread. No key is made or checked.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker
{
    /** The reason given with every refusal. */
    public static final int NOT_LICENSED = 0x0231;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey)
    {
    }

    public void checkAccess(final LicenseCheckerCallback callback)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                callback.dontAllow(NOT_LICENSED);
            }
        });
    }

    public void onDestroy()
    {
        handler.removeCallbacksAndMessages(null);
    }
}
