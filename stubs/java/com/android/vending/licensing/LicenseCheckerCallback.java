// Stand-in for Google Play licensing (not served): the callback that LicenseChecker answers.
package com.android.vending.licensing;

public interface LicenseCheckerCallback
{
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
