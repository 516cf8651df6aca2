package com.renvaren.tgv.lib;

/**
 * Thrown when an interface to the TGV Core cannot be used.
 */
public class TGVRuntimeException extends RuntimeException {
    public TGVRuntimeException(String message) {
        super(message);
    }
}
