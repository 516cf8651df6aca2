package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.TGVEnum;

/**
 * Finds the TGVRequestUploadDocumentType for a code of the TGV Core.
 */
final class TGVRequestUploadDocumentTypeMap {
    private static final TGVRequestUploadDocumentTypeMap instance = new TGVRequestUploadDocumentTypeMap();

    static TGVRequestUploadDocumentTypeMap getInstance() {
        return instance;
    }

    /**
     * @return the constant for code, or null when the code is unknown.
     */
    TGVRequestUploadDocumentType get(int code) {
        return TGVEnum.find(TGVRequestUploadDocumentType.values(), code);
    }
}
