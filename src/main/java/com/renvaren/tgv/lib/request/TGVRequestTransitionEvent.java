package com.renvaren.tgv.lib.request;

/**
 * Asks to go to another document or URL.
 */
public class TGVRequestTransitionEvent extends TGVRequestResultEvent {
    TGVRequestTransitionEvent(Object source, TGVUserRequest request, String destination, String postBuffer,
            boolean newWindow, TGVRequestTransitionType type) {
        super(source, request);
    }

    /**
     * @return the answer: the result that was set.
     */
    public TGVRequestResultType getResponse() {
        return getResult();
    }
}
