/*
 * Image sources with codes 0 and 1. TGVRequestImageTypeMap turns a core code back into one of
 * these constants and gives null for any other code.
 */
package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * Where an image comes from.
 */
public enum TGVRequestImageType implements TGVEnum {
    GALLERY(0),
    CAMERA(1);

    private final int value;

    TGVRequestImageType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
