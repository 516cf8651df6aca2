package com.renvaren.tgv.lib.app;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * How the TGV Core loads a document.
 */
public enum TGVAppLoadFlags implements TGVEnum {
    STARTUP_FILE(1);

    private final int value;

    TGVAppLoadFlags(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
