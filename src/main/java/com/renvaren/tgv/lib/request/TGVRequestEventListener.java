/*
 * Declares one callback for each kind of request the TGV Core can raise: search paging, passwords,
 * transitions, strings, clipboard, save path, images, logins, cell and message edits, printing and
 * uploads. Each callback receives its own request object.
 */
package com.renvaren.tgv.lib.request;

import java.util.EventListener;

/**
 * Receives the TGV Core's requests on the main thread; each is answered through the matching
 * notify method of {@link TGVRequest}.
 */
public interface TGVRequestEventListener extends EventListener {
    void onSearchNextPage(TGVRequestSearchNextPageEvent tgvRequestSearchNextPageEvent);

    void onDocumentPassword(TGVRequestDocumentPasswordEvent tgvRequestDocumentPasswordEvent);

    void onTransition(TGVRequestTransitionEvent tgvRequestTransitionEvent);

    void onString(TGVRequestString tgvRequestString);

    void onGetClipboard(TGVRequestGetClipboard tgvRequestGetClipboard);

    void onGetSavePath(TGVRequestGetSavePath tgvRequestGetSavePath);

    /**
     * getImageType says whether the image should come from the gallery or the camera.
     */
    void onGetImage(TGVRequestGetImage tgvRequestGetImage);

    void onBoxLogin(TGVRequestBoxLogin tgvRequestLogin);

    void onGoogleDocsLogin(TGVRequestGoogleDocsLogin tgvRequestLogin);

    /**
     * The event's formula categories arrive typed as Object[], so each element must be cast to
     * ExcelFormulaCategory.
     */
    void onExcelCellEdit(TGVRequestExcelCellEdit tgvRequestExcelCellEdit);

    void onMessageEdit(TGVRequestMessageEdit tgvRequestMessageEdit);

    void onPrintDocument(TGVRequestPrintDocument tgvRequestPrintDocument);

    void onSearchForPrinters(TGVRequestSearchForPrinters tgvRequestSearchForPrinters);

    void onUploadDocument(TGVRequestUploadDocument tgvRequestUploadDocument);
}
