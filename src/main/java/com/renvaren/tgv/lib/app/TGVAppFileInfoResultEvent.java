package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent with information about a file.
 */
public class TGVAppFileInfoResultEvent extends EventObject {
    TGVAppFileInfoResultEvent(Object source) {
        super(source);
    }
}
