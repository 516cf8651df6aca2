package com.renvaren.tgv.lib;

import android.content.res.Resources;

/**
 * The view that the TGV Core draws into.
 */
public interface TGVDisplayInterface {
    /**
     * The view's resources, which give the screen's size and density.
     */
    Resources getResources();

    default int screenGetWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    default int screenGetHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    default float screenGetXdpi() {
        return getResources().getDisplayMetrics().xdpi;
    }

    default float screenGetYdpi() {
        return getResources().getDisplayMetrics().ydpi;
    }

    /**
     * The part of the screen that is visible, for example above the soft keyboard.
     */
    default void screenSetActiveRectangle(int width, int height, int left, int top) {
        TGVDisplay.nativeSetActiveRectangle(width, height, left, top);
    }

    /**
     * Whether the TGV Core is showing a dialog.
     */
    default void notifyDialogVisible(boolean visible) {
        TGVDisplay.nativeDialogVisible(visible);
    }
}
