package com.renvaren.tgv.lib.request;

/**
 * The TGV Core's handle of a pending request, passed back with the answer.
 */
public final class TGVUserRequest {
    private final int handle;

    TGVUserRequest(int handle) {
        this.handle = handle;
    }

    public int getHandle() {
        return handle;
    }
}
