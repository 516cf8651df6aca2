package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * Finds the TGVRequestExcelCellCategory for a code of the TGV Core.
 */
final class TGVRequestExcelCellCategoryMap {
    private static final TGVRequestExcelCellCategoryMap instance = new TGVRequestExcelCellCategoryMap();

    static TGVRequestExcelCellCategoryMap getInstance() {
        return instance;
    }

    /**
     * @return the constant for code, or null when the code is unknown.
     */
    TGVRequestExcelCellCategory get(int code) {
        return TGVEnum.find(TGVRequestExcelCellCategory.values(), code);
    }
}
