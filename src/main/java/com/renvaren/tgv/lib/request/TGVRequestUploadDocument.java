/*
 * Upload or save request: the temporary file, original name, MIME type and kind are fixed at
 * construction, and the handler answers by setting the new file name alongside the inherited
 * result.
 */
package com.renvaren.tgv.lib.request;

/**
 * Asks to upload or save the document; answered with its new name.
 */
public class TGVRequestUploadDocument extends TGVRequestResultEvent {
    private final String fileNameTemp;
    private final String fileNameOriginal;
    private final String mime;
    private final TGVRequestUploadDocumentType type;
    /**
     * The only field of this class that can change; it stays null until setFileNameNew is called.
     */
    private String fileNameNew;

    /**
     * @param operationName the temporary file that the operation works on.
     */
    TGVRequestUploadDocument(Object source, TGVUserRequest request, String operationName, String fileNameOriginal,
            String mime, TGVRequestUploadDocumentType type) {
        super(source, request);
        // The constructor's operationName is what getFileNameTemp returns.
        this.fileNameTemp = operationName;
        this.fileNameOriginal = fileNameOriginal;
        this.mime = mime;
        this.type = type;
    }

    public String getFileNameTemp() {
        return fileNameTemp;
    }

    public String getFileNameOriginal() {
        return fileNameOriginal;
    }

    public String getMime() {
        return mime;
    }

    public TGVRequestUploadDocumentType getType() {
        return type;
    }

    public String getFileNameNew() {
        return fileNameNew;
    }

    public void setFileNameNew(String fileNameNew) {
        this.fileNameNew = fileNameNew;
    }
}
