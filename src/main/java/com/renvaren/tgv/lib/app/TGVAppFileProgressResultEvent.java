package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent with the progress of a file operation, in percent.
 */
public class TGVAppFileProgressResultEvent extends EventObject {
    private final int progress;

    TGVAppFileProgressResultEvent(Object source, int progress) {
        super(source);
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
