/*
 * Text request that also says whether the answer is a password; the prompt, old value, length
 * limit and line mode are passed up to TGVRequestTextEvent unchanged.
 */
package com.renvaren.tgv.lib.request;

/**
 * Asks the user for a string.
 */
public class TGVRequestString extends TGVRequestTextEvent {
    private final boolean password;

    TGVRequestString(Object source, TGVUserRequest request, String oldValue, String promptText, int maxLength,
            boolean multiLine, boolean password) {
        super(source, request, oldValue, promptText, maxLength, multiLine);
        this.password = password;
    }

    public boolean isPassword() {
        return password;
    }
}
