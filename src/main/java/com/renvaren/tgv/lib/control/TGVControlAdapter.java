package com.renvaren.tgv.lib.control;

/**
 * A TGVControlListener that does nothing.
 */
public class TGVControlAdapter implements TGVControlListener {
    @Override
    public void onZoom(TGVControlZoomEvent event) {}
}
