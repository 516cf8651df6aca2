/*
 * Document errors are matched by their numeric codes through TGVEnum.find.
 */
package com.renvaren.tgv.lib;

/**
 * Errors that the TGV Core reports about a document.
 */
public enum TGVError implements TGVEnum {
    /**
     * A code not listed here maps to null, and TGVApp.fireError passes that null on to its
     * listeners.
     */
    DOCUMENT_AGENT_MATCH_FAILED(1),
    DOCUMENT_AGENT_MATCH_FAILED_NO_DATA(2),
    DOCUMENT_TRANSLATION_FAILED(3),
    DOCUMENT_INTERNAL_ERROR(4),
    DOCUMENT_PASSWORD_PROTECTED(5),
    DOCUMENT_UNSUPPORTED_CHARSET(6),
    OUT_OF_MEMORY(7),
    SETTINGS_PATH_UNDEFINED(8);

    private final int value;

    TGVError(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
