package com.renvaren.tgv.lib.request;

/**
 * Asks to go to another document or URL.
 */
public class TGVRequestTransitionEvent extends TGVRequestResultEvent {
    private final String destination;
    private final String postBuffer;
    private final boolean newWindow;
    private final TGVRequestTransitionType type;

    TGVRequestTransitionEvent(Object source, TGVUserRequest request, String destination, String postBuffer,
            boolean newWindow, TGVRequestTransitionType type) {
        super(source, request);
        this.destination = destination;
        this.postBuffer = postBuffer;
        this.newWindow = newWindow;
        this.type = type;
    }

    public String getDestination() {
        return destination;
    }

    public String getPostBuffer() {
        return postBuffer;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    public TGVRequestTransitionType getType() {
        return type;
    }

    /**
     * @return the answer: the result that was set.
     */
    public TGVRequestResultType getResponse() {
        return getResult();
    }
}
