package com.renvaren.tgv.lib.app;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * What the TGV Core asks to shut down.
 */
public enum TGVAppShutdownType implements TGVEnum {
    NONE(0),
    SHUTDOWN_HOST_APPLICATION(1),
    SHUTDOWN_DOCUMENT(2);

    private final int value;

    TGVAppShutdownType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
