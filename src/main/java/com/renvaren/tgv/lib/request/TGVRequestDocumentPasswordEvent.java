/*
 * A result event that carries one password string alongside the request held by
 * TGVRequestResultEvent; only this package can construct it.
 */
package com.renvaren.tgv.lib.request;

/**
 * Asks for the password of a document.
 */
public class TGVRequestDocumentPasswordEvent extends TGVRequestResultEvent {
    private final String password;

    TGVRequestDocumentPasswordEvent(Object source, TGVUserRequest request, String password) {
        super(source, request);
        this.password = password;
    }

    /**
     * Returns the string exactly as passed at construction; nothing checks it for null.
     */
    public String getPassword() {
        return password;
    }
}
