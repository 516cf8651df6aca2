package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent when a document has been loaded.
 */
public class TGVAppDocumentLoadedEvent extends EventObject {
    TGVAppDocumentLoadedEvent(Object source) {
        super(source);
    }
}
