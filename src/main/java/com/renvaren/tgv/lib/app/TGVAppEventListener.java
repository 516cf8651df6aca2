/*
 * Declares the callbacks through which the TGV Core's application reports start-up, document
 * loading and closing, page and title changes, and errors. It also passes on requests the host
 * must carry out, such as going full screen, setting the clipboard or starting an activity. Some
 * callbacks carry one of this package's event objects and others pass plain values. The interface
 * has no default methods, so an implementer must supply every one.
 */
package com.renvaren.tgv.lib.app;

import com.renvaren.tgv.lib.TGVError;

import java.util.EventListener;

/**
 * Receives the events of the TGV Core's application, on the main thread.
 */
public interface TGVAppEventListener extends EventListener {
    void onSplashScreenDone();

    void onInitComplete(TGVAppInitCompleteEvent event);

    void onInitFailed(TGVAppInitFailedEvent event);

    /**
     * The event's shutdown type says whether the host application or only the document is to
     * close.
     */
    void onRequestShutdown(TGVAppRequestShutdownEvent event);

    void onFileProgressResult(TGVAppFileProgressResultEvent event);

    void onDocumentLoaded(TGVAppDocumentLoadedEvent event);

    void onDocumentClosed();

    void onFileInfoResult(TGVAppFileInfoResultEvent event);

    void onTitleInfo(String title);

    void onDocumentOnScreen(String url);

    void onDocumentLoadCancel(String url);

    void onScreenPagesChanged(int current_absolute, int total_absolute);

    void onError(TGVError error, boolean outOfMemory);

    void onFatal();

    void onInlineTextEntry(boolean sendText, boolean secret, boolean reset);

    void onSetFullScreen(boolean fullscreen);

    void onSetRequestedOrientation(int orientation);

    void onSetClipboardText(String text);

    void onStartActivityWithIntent(String action, boolean enableHistory, String url);

    void onMenuItemSelected(int menuItemId);

    void onUe2FileviewerViewChanged(int viewType);

    void onUe2FileviewerTopbarStatusChanged(int visible);

    void onUe2FileviewerDocEditStateChanged(int edited);
}
