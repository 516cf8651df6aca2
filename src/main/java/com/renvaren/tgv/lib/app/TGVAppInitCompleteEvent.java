package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent when the TGV Core has started.
 */
public class TGVAppInitCompleteEvent extends EventObject {
    TGVAppInitCompleteEvent(Object source) {
        super(source);
    }
}
