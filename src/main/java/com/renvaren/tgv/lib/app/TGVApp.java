/*
 * One instance is created lazily through getInstance and is held by the static instance manager.
 * Input and lifecycle methods convert their arguments to plain values and call the matching native
 * method, turning any status code into a TGVCommandResult. Each fire method builds its event once
 * and passes deliver a lambda. For every listener registered at that moment, deliver posts a
 * separate Runnable to a Handler on the main looper.
 */
package com.renvaren.tgv.lib.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import com.renvaren.tgv.lib.TGVCommandResult;
import com.renvaren.tgv.lib.TGVEnum;
import com.renvaren.tgv.lib.TGVError;
import com.renvaren.tgv.lib.TGVInstanceManager;
import com.renvaren.tgv.lib.TGVKey;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The entry point into the TGV Core's application: starting it on a document, input, and the
 * events that it sends back.
 *
 * Events come from the TGV Core through the package-private fire methods, on any thread, and reach
 * each registered {@link TGVAppEventListener} on the main thread, in the order they were fired.
 */
public final class TGVApp {
    private static TGVInstanceManager<TGVApp> instanceManager = new TGVInstanceManager<TGVApp>();

    /**
     * Iterating this set works on a snapshot, so listeners can be added or removed from any thread
     * while deliver is running.
     */
    private final Set<TGVAppEventListener> appEventListeners = new CopyOnWriteArraySet<TGVAppEventListener>();
    /**
     * Posts made to this handler run on the main thread, whatever thread the TGV Core fires from.
     */
    private final Handler msgQueue = new Handler(Looper.getMainLooper());

    /** The prefix of the names under which the TGV Core opens content URIs through TGVFile. */
    private static final String contentPrefix = "/content/";

    private TGVApp() {
    }

    /**
     * Synchronised so that threads calling it at the same time all get one instance.
     */
    public static synchronized TGVApp getInstance() {
        TGVApp instance = instanceManager.getInstance();
        if (instance == null) {
            instance = new TGVApp();
            instanceManager.putInstance(instance);
        }
        return instance;
    }

    public boolean addAppEventListener(TGVAppEventListener listener) {
        // Returns false when the listener is already registered, because the set holds each
        // listener once.
        return appEventListeners.add(listener);
    }

    public boolean removeAppEventListener(TGVAppEventListener listener) {
        return appEventListeners.remove(listener);
    }

    /**
     * Starts the application appName of the TGV Core, on the document at uri or, when uri is null,
     * on none.
     */
    public TGVCommandResult start(String appName, Uri uri, Context context, TGVAppViews view) {
        // Passes a null path to the TGV Core when there is no document to open.
        String path = (uri == null) ? null : uriToPath(uri, context);
        return TGVCommandResult.fromCore(nativeStart(appName, path, view.getValue()));
    }

    /**
     * Loads the document at uri into the running application.
     */
    public TGVCommandResult loadDocument(Uri uri, Context context, TGVAppLoadFlags flags, TGVAppViews view) {
        // uri must not be null here, unlike in start, because uriToPath reads its scheme straight
        // away.
        return TGVCommandResult.fromCore(nativeLoadDocument(uriToPath(uri, context), flags.getValue(), view.getValue()));
    }

    /**
     * @return whether the TGV Core has shut down.
     */
    public boolean shutDown() {
        return nativeShutDown();
    }

    /**
     * The name under which the TGV Core opens the document at uri: a file's path, or for a
     * content URI a name under /content/ that TGVFile maps back onto it, ending in a file name
     * whose extension gives the document's type.
     */
    public String uriToPath(Uri uri, Context context) {
        if ("content".equals(uri.getScheme())) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            return contentPrefix + uri.getEncodedAuthority() + uri.getEncodedPath() + "/document" + (ext == null ? "" : "." + ext);
        }
        return uri.getPath();
    }

    public void setHeapLimit(int limitKb) {
        nativeSetHeapLimit(limitKb);
    }

    public void setExpandingHeap() {
        nativeSetExpandingHeap();
    }

    public void keyPress(int key, int flags) {
        nativeKeyPress(key, flags);
    }

    /**
     * Sends the key's TGV Core value; the int overload sends the key code exactly as given.
     */
    public void keyPress(TGVKey key, int flags) {
        nativeKeyPress(key.getValue(), flags);
    }

    public void keyRelease(int key) {
        nativeKeyRelease(key);
    }

    public void keyRelease(TGVKey key) {
        nativeKeyRelease(key.getValue());
    }

    public void pointerDown(int id, long time, int x, int y) {
        nativePointerDown(id, time, x, y);
    }

    public void pointerUp(int id, long time, int x, int y) {
        nativePointerUp(id, time, x, y);
    }

    public void pointerMove(int id, long time, int x, int y) {
        nativePointerMove(id, time, x, y);
    }

    public void imeTextComposing(String text) {
        nativeImeTextComposing(text);
    }

    public void imeTextCommitted(String text) {
        nativeImeTextCommitted(text);
    }

    public void keyboardVisible(boolean inline, boolean visible) {
        nativeKeyboardVisible(inline, visible);
    }

    public void activate() {
        nativeActivate();
    }

    public void deactivate() {
        nativeDeactivate();
    }

    public void exposed() {
        nativeExposed();
    }

    public void hidden() {
        nativeHidden();
    }

    /**
     * Tells the TGV Core that the open document is a Box OneCloud copy, saved back as url.
     */
    public void isBoxOneCloud(String url) {
        nativeIsBoxOneCloud(url);
    }

    public void notifyUploadResult(String fileName, boolean success) {
        nativeNotifyUploadResult(fileName, success);
    }

    /* Events from the TGV Core. */

    private interface Delivery {
        void to(TGVAppEventListener listener);
    }

    /**
     * The listener is captured when the event is fired, so a listener removed afterwards still
     * receives the events already posted for it.
     */
    private void deliver(final Delivery delivery) {
        for (final TGVAppEventListener listener : appEventListeners) {
            msgQueue.post(new Runnable() {
                @Override
                public void run() {
                    delivery.to(listener);
                }
            });
        }
    }

    void fireSplashScreenDone() {
        deliver(l -> l.onSplashScreenDone());
    }

    void fireInitComplete() {
        // All listeners receive this one event object.
        TGVAppInitCompleteEvent event = new TGVAppInitCompleteEvent(this);
        deliver(l -> l.onInitComplete(event));
    }

    void fireInitFailed(int code) {
        TGVAppInitFailedCode failedCode = TGVEnum.find(TGVAppInitFailedCode.values(), code);
        // A code with no matching constant is reported as UNKNOWN, so listeners never receive a
        // null code here.
        TGVAppInitFailedEvent event = new TGVAppInitFailedEvent(this, failedCode == null ? TGVAppInitFailedCode.UNKNOWN : failedCode);
        deliver(l -> l.onInitFailed(event));
    }

    void fireRequestShutdown(int type) {
        // Unlike an init failure, a shutdown type with no matching constant reaches the event as
        // null.
        TGVAppRequestShutdownEvent event = new TGVAppRequestShutdownEvent(this, TGVEnum.find(TGVAppShutdownType.values(), type));
        deliver(l -> l.onRequestShutdown(event));
    }

    void fireFileProgressResult(int progress) {
        TGVAppFileProgressResultEvent event = new TGVAppFileProgressResultEvent(this);
        deliver(l -> l.onFileProgressResult(event));
    }

    void fireDocumentLoaded(String url) {
        TGVAppDocumentLoadedEvent event = new TGVAppDocumentLoadedEvent(this);
        deliver(l -> l.onDocumentLoaded(event));
    }

    void fireDocumentClosed() {
        deliver(l -> l.onDocumentClosed());
    }

    void fireFileInfoResult(String url, long size) {
        TGVAppFileInfoResultEvent event = new TGVAppFileInfoResultEvent(this);
        deliver(l -> l.onFileInfoResult(event));
    }

    void fireTitleInfo(String title) {
        deliver(l -> l.onTitleInfo(title));
    }

    void fireDocumentOnScreen(String url) {
        deliver(l -> l.onDocumentOnScreen(url));
    }

    void fireDocumentLoadCancel(String url) {
        deliver(l -> l.onDocumentLoadCancel(url));
    }

    void fireScreenPagesChanged(int current, int total) {
        deliver(l -> l.onScreenPagesChanged(current, total));
    }

    void fireError(int code, boolean outOfMemory) {
        // error is null when the code has no TGVError constant; outOfMemory is passed on
        // separately from the code.
        TGVError error = TGVEnum.find(TGVError.values(), code);
        deliver(l -> l.onError(error, outOfMemory));
    }

    void fireFatal() {
        deliver(l -> l.onFatal());
    }

    void fireInlineTextEntry(boolean sendText, boolean secret, boolean reset) {
        deliver(l -> l.onInlineTextEntry(sendText, secret, reset));
    }

    void fireSetFullScreen(boolean enable) {
        deliver(l -> l.onSetFullScreen(enable));
    }

    void fireSetRequestedOrientation(int orientation) {
        deliver(l -> l.onSetRequestedOrientation(orientation));
    }

    void fireSetClipboardText(String text) {
        deliver(l -> l.onSetClipboardText(text));
    }

    void fireStartActivityWithIntent(String action, boolean enableHistory, String url) {
        deliver(l -> l.onStartActivityWithIntent(action, enableHistory, url));
    }

    void fireMenuItemSelected(int menuItemId) {
        deliver(l -> l.onMenuItemSelected(menuItemId));
    }

    void fireUe2FileviewerViewChanged(int newView) {
        deliver(l -> l.onUe2FileviewerViewChanged(newView));
    }

    void fireUe2FileviewerTopbarStatusChanged(int visible) {
        deliver(l -> l.onUe2FileviewerTopbarStatusChanged(visible));
    }

    void fireUe2FileviewerDocEditStateChanged(int edited) {
        deliver(l -> l.onUe2FileviewerDocEditStateChanged(edited));
    }

    /* Native method declarations */
    private native int nativeStart(String appName, String path, int view);
    /**
     * These are bound when the TGV Core library is loaded through TGVCore; a call made before
     * loading throws UnsatisfiedLinkError.
     */
    private native int nativeLoadDocument(String path, int flags, int view);
    private native boolean nativeShutDown();
    private native void nativeSetHeapLimit(int limitKb);
    private native void nativeSetExpandingHeap();
    private native void nativeKeyPress(int key, int flags);
    private native void nativeKeyRelease(int key);
    private native void nativePointerDown(int id, long time, int x, int y);
    private native void nativePointerUp(int id, long time, int x, int y);
    private native void nativePointerMove(int id, long time, int x, int y);
    private native void nativeImeTextComposing(String text);
    private native void nativeImeTextCommitted(String text);
    private native void nativeKeyboardVisible(boolean inline, boolean visible);
    private native void nativeActivate();
    private native void nativeDeactivate();
    private native void nativeExposed();
    private native void nativeHidden();
    private native void nativeIsBoxOneCloud(String url);
    private native void nativeNotifyUploadResult(String fileName, boolean success);
}
