package com.renvaren.tgv.lib.request;

/**
 * Asks whether a search goes on to the next page.
 */
public class TGVRequestSearchNextPageEvent extends TGVRequestResultEvent {
    TGVRequestSearchNextPageEvent(Object source, TGVUserRequest request, int nextPage) {
        super(source, request);
    }
}
