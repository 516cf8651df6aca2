package com.renvaren.tgv.lib.request;

/**
 * Asks whether a search goes on to the next page.
 */
public class TGVRequestSearchNextPageEvent extends TGVRequestResultEvent {
    private final int nextPage;

    TGVRequestSearchNextPageEvent(Object source, TGVUserRequest request, int nextPage) {
        super(source, request);
        this.nextPage = nextPage;
    }

    public int getNextPage() {
        return nextPage;
    }
}
