package com.renvaren.tgv.lib;

/**
 * Told when the display view is ready for the TGV Core to draw into.
 */
public interface TGVDisplayListener {
    void onViewReady();
}
