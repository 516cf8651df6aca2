/*
 * Immutable carrier for one zoom change, created by TGVControl.fireZoom and shared by every
 * listener it notifies.
 */
package com.renvaren.tgv.lib.control;

import java.util.EventObject;

/**
 * The zoom level of the document and its limits, in 16.16 fixed point.
 */
public class TGVControlZoomEvent extends EventObject {
    /**
     * In 16.16 fixed point, 65536 is a scale of 1.0, so a zoom of 131072 means 2x and 32768 means
     * 0.5x.
     */
    private final long zoom;
    private final long minZoom;
    private final long maxZoom;

    TGVControlZoomEvent(Object source, long zoom, long minZoom, long maxZoom) {
        super(source);
        this.zoom = zoom;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public long getZoom() {
        return zoom;
    }

    public long getMinZoom() {
        return minZoom;
    }

    public long getMaxZoom() {
        return maxZoom;
    }
}
