/*
 * Reasons for a failed start, each paired with the fixed int code that getValue returns through
 * TGVEnum.
 */
package com.renvaren.tgv.lib.app;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * Why the TGV Core could not start.
 */
public enum TGVAppInitFailedCode implements TGVEnum {
    /**
     * Codes run from 1 to 5 with no zero.
     */
    LICENSE(1),
    RENVAREN_CONTEXT(2),
    THREAD_MODEL(3),
    APP(4),
    UNKNOWN(5);

    private final int value;

    TGVAppInitFailedCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
