package com.renvaren.tgv.lib.request;

/**
 * Asks the user to send a message, such as an e-mail of the document.
 */
public class TGVRequestMessageEdit extends TGVRequestResultEvent {
    private final String to;
    private final String cc;
    private final String bcc;
    private final String subject;
    private final String message;
    private final String[] attachments;
    private final String[] mimeTypes;

    TGVRequestMessageEdit(Object source, TGVUserRequest request, int recipientFeatures, String from, String to,
            String cc, String bcc, String subject, String message, String[] attachments, String[] mimeTypes) {
        super(source, request);
        this.to = to;
        this.cc = cc;
        this.bcc = bcc;
        this.subject = subject;
        this.message = message;
        this.attachments = attachments;
        this.mimeTypes = mimeTypes;
    }

    /** @return the recipients, separated by commas, or null. */
    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    /** @return the paths of the files to attach. */
    public String[] getAttachments() {
        return attachments;
    }

    /** @return the MIME type of each attachment. */
    public String[] getMimeTypes() {
        return mimeTypes;
    }
}
