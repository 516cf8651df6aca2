// Stand-in for the licence key holder. It holds no salt and no key: none is made here.
package com.android.vending.licensing;

public class l
{
    public static byte[] getSalt()
    {
        return new byte[0];
    }

    public static String getPublicKey()
    {
        return null;
    }
}
