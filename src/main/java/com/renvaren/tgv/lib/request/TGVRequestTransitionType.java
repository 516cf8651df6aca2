package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * The kinds of transition to another document or URL.
 */
public enum TGVRequestTransitionType implements TGVEnum {
    URL(0),
    DOCUMENT(1);

    private final int value;

    TGVRequestTransitionType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
