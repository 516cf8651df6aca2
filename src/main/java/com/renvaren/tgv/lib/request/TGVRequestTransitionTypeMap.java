package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * Finds the TGVRequestTransitionType for a code of the TGV Core.
 */
final class TGVRequestTransitionTypeMap {
    private static final TGVRequestTransitionTypeMap instance = new TGVRequestTransitionTypeMap();

    static TGVRequestTransitionTypeMap getInstance() {
        return instance;
    }

    /**
     * @return the constant for code, or null when the code is unknown.
     */
    TGVRequestTransitionType get(int code) {
        return TGVEnum.find(TGVRequestTransitionType.values(), code);
    }
}
