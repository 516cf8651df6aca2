package com.renvaren.tgv.lib;

/**
 * Pointer ids. The host adds TOUCHBASE to each platform pointer id.
 */
public enum TGVPointer implements TGVEnum {
    TOUCHBASE(0x100);

    private final int value;

    TGVPointer(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
