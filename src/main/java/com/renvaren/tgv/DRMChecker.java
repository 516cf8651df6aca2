package com.renvaren.tgv;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.android.vending.licensing.l;

public class DRMChecker
{

    private static final byte[] SALT = l.getSalt();

    private static final String BASE64_PUBLIC_KEY = l.getPublicKey();

    // Member Variables
    private LicenseChecker mChecker;
    /**
     * Replaced on each doCheck and nulled by cleanUp; CheckerCallback reads it when a result
     * arrives.
     */
    DRMCallback listener = null;

    private LicenseCheckerCallback mLicenseCheckerCallback;

    public DRMChecker(Context context)
    {
        mLicenseCheckerCallback = new CheckerCallback();

        mChecker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(
                SALT, context.getPackageName(),
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId())), BASE64_PUBLIC_KEY);
    }

    public void doCheck(DRMCallback cb)
    {
        listener = cb;
        // The same callback object serves every check, so its ec value carries over from earlier
        // checks.
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    public void cleanUp()
    {
        listener = null;
        mChecker.onDestroy();
    }

    // //////////////////////////
    // /////  Inner Classes //////
    // //////////////////////////

    private class CheckerCallback implements LicenseCheckerCallback
    {
        /**
         * Starts at NO_ERROR (0x7) and changes only in applicationError, so a plain dontAllow with
         * no earlier application error reports 0x7.
         */
        int ec = DRMCallback.NO_ERROR;

        public void allow(int reason)
        {
            listener.validLicense();
        }

        /**
         * The reason argument is ignored; the listener gets whatever ec currently holds.
         */
        public void dontAllow(int reason)
        {
            listener.noValidLicense(ec);
        }

        @Override
        public void applicationError(int errorCode)
        {
            // Maps codes 0x1–0x6 to the DRMCallback constants of the same value, then reports a
            // failure for every one except 0x4.
            switch (errorCode)
            {
            case 0x1:
            {
                ec = DRMCallback.INVALID_PACKAGE_NAME;
                dontAllow(ec);
                break;
            }
            case 0x2:
            {
                ec = DRMCallback.NON_MATCHING_UID;
                dontAllow(ec);
                break;
            }
            case 0x3:
            {
                ec = DRMCallback.NOT_MARKET_MANAGED;
                dontAllow(ec);
                break;
            }
            case 0x4:
            {
                // not a real error - returned when checkAccess is already running...
                ec = DRMCallback.CHECK_IN_PROGRESS;
                // The listener is not called, so this attempt produces no callback; ec still keeps
                // 0x4 for later dontAllow calls.
                break;
            }
            case 0x5:
            {
                ec = DRMCallback.INVALID_PUBLIC_KEY;
                dontAllow(ec);
                break;
            }
            case 0x6:
            {
                ec = DRMCallback.MISSING_PERMISSION;
                dontAllow(ec);
                break;
            }
            // Other codes leave ec unchanged and call no listener method.
            default:
            {
            }
            }
        }
    }

    // //////////////////////////
    // /////  Interface //////////
    // //////////////////////////

    public interface DRMCallback
    {
        /** There was no error encountered - license is OK */
        public static final int NO_ERROR = 0x7;

        public static final int INVALID_PACKAGE_NAME = 0x1;
        public static final int NON_MATCHING_UID = 0x2;
        public static final int NOT_MARKET_MANAGED = 0x3;

        /** A check is already in progress */
        public static final int CHECK_IN_PROGRESS = 0x4;

        /** The public key is not set in the app */
        public static final int INVALID_PUBLIC_KEY = 0x5;

        /** The correct permissions need to be granted to the app */
        public static final int MISSING_PERMISSION = 0x6;

        public void validLicense();

        public void noCheckMade();

        public void noValidLicense(int errorCode);
    }

}
