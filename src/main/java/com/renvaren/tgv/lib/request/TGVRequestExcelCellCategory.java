package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * The kind of content of a spreadsheet cell.
 */
public enum TGVRequestExcelCellCategory implements TGVEnum {
    TEXT(0),
    NUMBER(1),
    FORMULA(2);

    private final int value;

    TGVRequestExcelCellCategory(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }
}
