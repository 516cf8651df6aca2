package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent when a document has been loaded, with its URL.
 */
public class TGVAppDocumentLoadedEvent extends EventObject {
    private final String url;

    TGVAppDocumentLoadedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
