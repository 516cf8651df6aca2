// Stand-in for Google Play licensing (not served): the obfuscator handed to the policy.
package com.android.vending.licensing;

public class AESObfuscator
{
    public AESObfuscator(byte[] salt, String applicationId, String deviceId)
    {
    }
}
