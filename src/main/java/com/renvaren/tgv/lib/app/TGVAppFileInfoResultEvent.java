package com.renvaren.tgv.lib.app;

import java.util.EventObject;

/**
 * Sent with information about a file: its URL and size in bytes.
 */
public class TGVAppFileInfoResultEvent extends EventObject {
    private final String url;
    private final long size;

    TGVAppFileInfoResultEvent(Object source, String url, long size) {
        super(source);
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
