package com.renvaren.tgv.lib.request;

/**
 * The answer to a request.
 */
public enum TGVRequestResultType {
    ACCEPTED(0),
    REJECTED(1),
    ERROR(2);

    private final int value;

    TGVRequestResultType(int value) {
        this.value = value;
    }

    /**
     * @return the value passed to the TGV Core.
     */
    public int toInt() {
        return value;
    }
}
