package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * Finds the TGVRequestImageType for a code of the TGV Core.
 */
final class TGVRequestImageTypeMap {
    private static final TGVRequestImageTypeMap instance = new TGVRequestImageTypeMap();

    static TGVRequestImageTypeMap getInstance() {
        return instance;
    }

    /**
     * @return the constant for code, or null when the code is unknown.
     */
    TGVRequestImageType get(int code) {
        return TGVEnum.find(TGVRequestImageType.values(), code);
    }
}
