package com.renvaren.tgv.lib;

/**
 * Special keys. NONE is below 0x20 and so never sent; BACKSPACE is the character 0x08; the other
 * keys lie in the private use area, above every value that the host filters out.
 */
public enum TGVKey implements TGVEnum {
    NONE(0x00),
    BACKSPACE(0x08),
    BACK(0xE000),
    SEARCH(0xE001),
    PAGEUP(0xE002),
    PAGEDOWN(0xE003),
    LEFT(0xE004),
    RIGHT(0xE005),
    UP(0xE006),
    DOWN(0xE007),
    HOME(0xE008),
    END(0xE009),
    DED_SELECT(0xE00A),
    DED_ZOOM_IN(0xE00B),
    DED_ZOOM_OUT(0xE00C),
    SOFT_KEY_1(0xE00D);

    private final int value;

    TGVKey(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
