package com.renvaren.tgv.lib.print;

import com.renvaren.tgv.lib.TGVInstanceManager;

/**
 * The TGV Core's printing: it renders pages to image files and shows the progress of a print.
 */
public final class TGVPrint {
    private static TGVInstanceManager<TGVPrint> instanceManager = new TGVInstanceManager<TGVPrint>();

    private TGVPrint() {
    }

    public static synchronized TGVPrint getInstance() {
        TGVPrint instance = instanceManager.getInstance();
        if (instance == null) {
            instance = new TGVPrint();
            instanceManager.putInstance(instance);
        }
        return instance;
    }

    /**
     * @param page the page being printed, or 0 while spooling.
     * @param percent the overall progress.
     */
    public void printProgress(int page, int percent) {
        nativePrintProgress(page, percent);
    }

    /**
     * Has the TGV Core render page (1-based) of the open document at dpi into an image of width by
     * height pixels at path.
     *
     * @return whether the image was written.
     */
    boolean renderPage(int page, int dpi, int width, int height, String path) {
        return nativeRenderPage(page, dpi, width, height, path);
    }

    private native void nativePrintProgress(int page, int percent);
    private native boolean nativeRenderPage(int page, int dpi, int width, int height, String path);
}
