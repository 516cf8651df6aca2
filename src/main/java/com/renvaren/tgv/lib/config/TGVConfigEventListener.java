package com.renvaren.tgv.lib.config;

import java.util.EventListener;

/**
 * Told on the main thread when the TGV Core is ready to take its configuration.
 */
public interface TGVConfigEventListener extends EventListener {
    void onConfigReady();
}
