package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent when the TGV Core could not start, with the reason.
 */
public class TGVAppInitFailedEvent extends EventObject {
    private final TGVAppInitFailedCode failedCode;

    TGVAppInitFailedEvent(Object source, TGVAppInitFailedCode failedCode) {
        super(source);
        this.failedCode = failedCode;
    }

    public TGVAppInitFailedCode getFailedCode() {
        return failedCode;
    }
}
