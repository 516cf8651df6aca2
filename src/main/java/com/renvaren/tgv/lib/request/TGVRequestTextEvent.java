package com.renvaren.tgv.lib.request;

/**
 * Asks the user to enter text, starting from an old value.
 */
public class TGVRequestTextEvent extends TGVRequestResponseEvent {
    private final String oldValue;
    private final String promptText;
    private final int maxLength;
    private final boolean multiLine;

    TGVRequestTextEvent(Object source, TGVUserRequest request, String oldValue, String promptText, int maxLength,
            boolean multiLine) {
        super(source, request);
        this.oldValue = oldValue;
        this.promptText = promptText;
        this.maxLength = maxLength;
        this.multiLine = multiLine;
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
}
