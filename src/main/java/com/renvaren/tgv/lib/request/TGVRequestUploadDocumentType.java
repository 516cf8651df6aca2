package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * The kinds of upload or save of a document.
 */
public enum TGVRequestUploadDocumentType implements TGVEnum {
    UPLOAD(1),
    UPLOAD_AS(2),
    SAVE_AS(4);

    private final int value;

    TGVRequestUploadDocumentType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
