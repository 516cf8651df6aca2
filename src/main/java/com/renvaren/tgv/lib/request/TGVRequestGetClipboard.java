package com.renvaren.tgv.lib.request;

/**
 * Asks for the text on the clipboard.
 */
public class TGVRequestGetClipboard extends TGVRequestResponseEvent {
    TGVRequestGetClipboard(Object source, TGVUserRequest request) {
        super(source, request);
    }
}
