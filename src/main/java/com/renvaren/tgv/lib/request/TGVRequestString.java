package com.renvaren.tgv.lib.request;

/**
 * Asks the user for a string.
 */
public class TGVRequestString extends TGVRequestResponseEvent {
    private final String oldValue;
    private final String promptText;
    private final int maxLength;
    private final boolean multiLine;
    private final boolean password;

    TGVRequestString(Object source, TGVUserRequest request, String oldValue, String promptText, int maxLength,
            boolean multiLine, boolean password) {
        super(source, request);
        this.oldValue = oldValue;
        this.promptText = promptText;
        this.maxLength = maxLength;
        this.multiLine = multiLine;
        this.password = password;
    }

    public String getOldValue() {
        return oldValue;
    }

    public String getPromptText() {
        return promptText;
    }

    /**
     * @return the longest answer allowed, or 0 or less for no limit.
     */
    public int getMaxLength() {
        return maxLength;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    public boolean isPassword() {
        return password;
    }
}
