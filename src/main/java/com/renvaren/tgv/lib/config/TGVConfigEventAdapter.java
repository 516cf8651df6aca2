package com.renvaren.tgv.lib.config;

/**
 * A TGVConfigEventListener that does nothing.
 */
public class TGVConfigEventAdapter implements TGVConfigEventListener {
    @Override
    public void onConfigReady() {}
}
