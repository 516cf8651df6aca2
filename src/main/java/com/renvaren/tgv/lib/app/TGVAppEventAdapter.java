package com.renvaren.tgv.lib.app;

import com.renvaren.tgv.lib.TGVError;

/**
 * A utility class implementing the {@link TGVAppEventListener} interface where all methods
 * are empty, except {@link TGVAppEventListener#onRequestShutdown}, which calls
 * {@link TGVApp#shutDown} when the host application is asked to shut down.<br/>
 * This makes it easy for a host-application to inherit from this class and implement only the
 * methods it wishes to receive, whilst ensuring a default (simple) implementation of shutdown.
 */
public class TGVAppEventAdapter implements TGVAppEventListener {

    /**
     * All callbacks except onRequestShutdown are deliberately empty, so a subclass overrides only
     * the events it cares about.
     */
    @Override
    public void onSplashScreenDone() {}

    @Override
    public void onInitComplete(TGVAppInitCompleteEvent event) {}

    @Override
    public void onInitFailed(TGVAppInitFailedEvent event) {}

    /**
     * Only a request to shut down the host application calls TGVApp.shutDown(); every other
     * shutdown type is ignored here, so subclasses that override this must handle those types
     * themselves.
     */
    @Override
    public void onRequestShutdown(final TGVAppRequestShutdownEvent event) {
        if (event.getShutdownType() == TGVAppShutdownType.SHUTDOWN_HOST_APPLICATION) {
            TGVApp.getInstance().shutDown();
        }
    }

    @Override
    public void onFileProgressResult(TGVAppFileProgressResultEvent event) {}

    @Override
    public void onDocumentLoaded(TGVAppDocumentLoadedEvent event) {}

    @Override
    public void onDocumentClosed() {}

    @Override
    public void onFileInfoResult(TGVAppFileInfoResultEvent event) {}

    @Override
    public void onTitleInfo(String title) {}

    @Override
    public void onDocumentOnScreen(String url) {}

    @Override
    public void onDocumentLoadCancel(String url) {}

    @Override
    public void onScreenPagesChanged(int current_absolute, int total_absolute) {}

    @Override
    public void onError(TGVError error, boolean outOfMemory) {}

    @Override
    public void onFatal() {}

    @Override
    public void onInlineTextEntry(boolean sendText, boolean secret,boolean reset) {}

    @Override
    public void onSetFullScreen(boolean fullscreen) {}

    @Override
    public void onSetRequestedOrientation(int orientation) {}

    @Override
    public void onSetClipboardText(String text) {}

    @Override
    public void onStartActivityWithIntent(String action, boolean enableHistory, String url){}

    @Override
    public void onMenuItemSelected(int menuItemId) {}

    @Override
    public void onUe2FileviewerViewChanged(int viewType) {}

    @Override
    public void onUe2FileviewerTopbarStatusChanged(int visible) {}

    @Override
    public void onUe2FileviewerDocEditStateChanged(int edited) {}
}
