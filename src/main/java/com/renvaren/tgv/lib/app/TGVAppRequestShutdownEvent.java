package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent when the TGV Core asks to be shut down, with what is to shut down.
 */
public class TGVAppRequestShutdownEvent extends EventObject {
    private final TGVAppShutdownType shutdownType;

    TGVAppRequestShutdownEvent(Object source, TGVAppShutdownType shutdownType) {
        super(source);
        this.shutdownType = shutdownType;
    }

    public TGVAppShutdownType getShutdownType() {
        return shutdownType;
    }
}
