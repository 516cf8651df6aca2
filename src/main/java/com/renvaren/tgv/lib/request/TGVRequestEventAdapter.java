package com.renvaren.tgv.lib.request;

/**
 * A convenient implementation of the TGVRequestEventListener interface that does nothing.
 * 
 * Class exists as convenience for creating listener objects.
 */
public class TGVRequestEventAdapter implements TGVRequestEventListener {
    
    /** {@inheritDoc} */
    @Override
    public void onSearchNextPage(TGVRequestSearchNextPageEvent tgvRequestSearchNextPageEvent) {}
    
    /** {@inheritDoc} */
    @Override
    public void onDocumentPassword(TGVRequestDocumentPasswordEvent tgvRequestDocumentPasswordEvent) {}

    /** {@inheritDoc} */
    @Override
    public void onTransition(TGVRequestTransitionEvent tgvRequestTransitionEvent) {}

    /** {@inheritDoc} */
    @Override
    public void onString(TGVRequestString tgvRequestString) {}

    /** {@inheritDoc} */
    @Override
    public void onGetClipboard(TGVRequestGetClipboard tgvRequestGetClipboard) {}

    /** {@inheritDoc} */
    @Override
    public void onGetSavePath(TGVRequestGetSavePath tgvRequestGetSavePath) {}

    /** {@inheritDoc} */
    @Override
    public void onGetImage(TGVRequestGetImage tgvRequestGetImage) {}

    /** {@inheritDoc} */
    @Override
    public void onBoxLogin(TGVRequestBoxLogin tgvRequestLogin) {}

    /** {@inheritDoc} */
    @Override
    public void onGoogleDocsLogin(TGVRequestGoogleDocsLogin tgvRequestLogin) {}

    /** {@inheritDoc} */
    @Override
    public void onExcelCellEdit(TGVRequestExcelCellEdit tgvRequestExcelCellEdit) {}

    /** {@inheritDoc} */
    @Override
    public void onMessageEdit(TGVRequestMessageEdit tgvRequestMessageEdit) { }

    /** {@inheritDoc} */
    @Override
    public void onPrintDocument(TGVRequestPrintDocument tgvRequestPrintDocument) { }

    /** {@inheritDoc} */
    @Override
    public void onSearchForPrinters(TGVRequestSearchForPrinters tgvRequestSearchForPrinters) { }

    /** {@inheritDoc} */
    @Override
    public void onUploadDocument(TGVRequestUploadDocument tgvRequestUploadDocument) { }
}
