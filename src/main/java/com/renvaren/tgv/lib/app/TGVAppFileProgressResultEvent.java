package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent with the progress of a file operation.
 */
public class TGVAppFileProgressResultEvent extends EventObject {
    TGVAppFileProgressResultEvent(Object source) {
        super(source);
    }
}
