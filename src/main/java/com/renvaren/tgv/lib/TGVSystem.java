package com.renvaren.tgv.lib;

import android.content.Context;

/**
 * Registers the host's system services with the TGV Core.
 */
public class TGVSystem {
    public TGVSystem(Context context) {
        initSystem();
    }

    private native void initSystem();
}
