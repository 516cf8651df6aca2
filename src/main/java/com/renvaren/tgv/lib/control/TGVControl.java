/*
 * Relays zoom changes from the TGV Core to registered listeners on the main thread. getInstance
 * creates one instance the first time and stores it in the instance manager. fireZoom builds a
 * single event and posts one task per listener.
 */
package com.renvaren.tgv.lib.control;

import android.os.Handler;
import android.os.Looper;

import com.renvaren.tgv.lib.TGVInstanceManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Control events of the TGV Core, such as a change of zoom.
 */
public final class TGVControl {
    private static TGVInstanceManager<TGVControl> instanceManager = new TGVInstanceManager<TGVControl>();

    /**
     * This copy-on-write set ignores a second add of the same listener. fireZoom loops over a
     * snapshot, so adding or removing a listener during the loop does not disturb it.
     */
    private final Set<TGVControlListener> controlListeners = new CopyOnWriteArraySet<TGVControlListener>();
    /**
     * The Handler is bound to the main looper, so listener calls run on the main thread whichever
     * thread calls fireZoom.
     */
    private final Handler msgQueue = new Handler(Looper.getMainLooper());

    private TGVControl() {
    }

    /**
     * Synchronized, so concurrent first calls cannot both see null and create two instances.
     */
    public static synchronized TGVControl getInstance() {
        TGVControl instance = instanceManager.getInstance();
        if (instance == null) {
            instance = new TGVControl();
            instanceManager.putInstance(instance);
        }
        return instance;
    }

    public boolean addControlListener(TGVControlListener listener) {
        return controlListeners.add(listener);
    }

    public boolean removeControlListener(TGVControlListener listener) {
        return controlListeners.remove(listener);
    }

    /**
     * Called by the TGV Core when the zoom changes.
     */
    void fireZoom(long zoom, long minZoom, long maxZoom) {
        final TGVControlZoomEvent event = new TGVControlZoomEvent(this, zoom, minZoom, maxZoom);
        for (final TGVControlListener listener : controlListeners) {
            // The call is posted rather than made directly, so fireZoom returns before any
            // listener runs. A listener removed after the post is still called.
            msgQueue.post(new Runnable() {
                @Override
                public void run() {
                    listener.onZoom(event);
                }
            });
        }
    }
}
