package com.renvaren.tgv.lib.request;

/**
 * A request answered with a string as well as a result.
 */
public class TGVRequestResponseEvent extends TGVRequestResultEvent {
    private String response;

    TGVRequestResponseEvent(Object source, TGVUserRequest request) {
        super(source, request);
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
