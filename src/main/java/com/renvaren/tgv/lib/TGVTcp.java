package com.renvaren.tgv.lib;

import android.content.Context;

/**
 * Registers the host's TCP support with the TGV Core.
 */
public class TGVTcp {
    public TGVTcp(Context context) {
        initTcp();
    }

    private native void initTcp();
}
