package com.renvaren.tgv.lib.control;

import java.util.EventListener;

/**
 * Receives the TGV Core's control events on the main thread.
 */
public interface TGVControlListener extends EventListener {
    void onZoom(TGVControlZoomEvent event);
}
