/*
 * A response request carrying a suggested file name. The chosen path goes back through
 * TGVRequest's matching notify method.
 */
package com.renvaren.tgv.lib.request;

/**
 * Asks where to save the document.
 */
public class TGVRequestGetSavePath extends TGVRequestResponseEvent {
    /**
     * This is only a suggestion, passed through unchecked, and it may be null.
     */
    private final String suggestedFileName;

    TGVRequestGetSavePath(Object source, TGVUserRequest request, String suggestedFileName) {
        super(source, request);
        this.suggestedFileName = suggestedFileName;
    }

    public String getSuggestedFileName() {
        return suggestedFileName;
    }
}
