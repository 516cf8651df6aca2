package com.renvaren.tgv.lib;

/**
 * The view that the TGV Core draws into.
 */
public interface TGVDisplayInterface {
    int screenGetWidth();

    int screenGetHeight();

    float screenGetXdpi();

    float screenGetYdpi();

    /**
     * The part of the screen that is visible, for example above the soft keyboard.
     */
    void screenSetActiveRectangle(int width, int height, int left, int top);

    /**
     * Whether the TGV Core is showing a dialog.
     */
    void notifyDialogVisible(boolean visible);
}
