package com.renvaren.tgv.lib.app;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * The view in which the TGV Core shows a document.
 */
public enum TGVAppViews implements TGVEnum {
    DEFAULT_VIEW(0);

    private final int value;

    TGVAppViews(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
