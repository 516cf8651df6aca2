package com.renvaren.tgv.lib;

/**
 * An enumeration whose constants carry the TGV Core's value for them.
 */
public interface TGVEnum {
    /**
     * @return the value that the TGV Core uses for this constant.
     */
    int getValue();

    /**
     * @return the constant among values whose value is value, or null when there is none.
     */
    static <E extends TGVEnum> E find(E[] values, int value) {
        for (E e : values) {
            if (e.getValue() == value) {
                return e;
            }
        }
        return null;
    }
}
