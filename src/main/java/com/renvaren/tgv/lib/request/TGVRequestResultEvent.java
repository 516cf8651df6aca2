/*
 * Base event for a request from the core. It keeps the request's handle, fixed at construction,
 * and carries a result and an optional message that the handler sets afterwards.
 */
package com.renvaren.tgv.lib.request;

import java.util.EventObject;

/**
 * A request of the TGV Core, answered with a result and an optional message.
 */
public class TGVRequestResultEvent extends EventObject {
    private final TGVUserRequest userRequest;
    /**
     * Null until setResult is called, as is resultMessage until setResultMessage.
     */
    private TGVRequestResultType result;
    private String resultMessage;

    TGVRequestResultEvent(Object source, TGVUserRequest request) {
        super(source);
        this.userRequest = request;
    }

    public TGVUserRequest getUserRequest() {
        return userRequest;
    }

    public TGVRequestResultType getResult() {
        return result;
    }

    public void setResult(TGVRequestResultType result) {
        this.result = result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
