/*
 * Keeps one screen object in the instance manager: getInstance creates it on first use and stores
 * it, and because the method is synchronized, the lookup and the store of two threads cannot
 * interleave.
 */
package com.renvaren.tgv.lib.screen;

import com.renvaren.tgv.lib.TGVInstanceManager;

/**
 * The TGV Core's screen interface.
 */
public final class TGVScreen {
    private static TGVInstanceManager<TGVScreen> instanceManager = new TGVInstanceManager<TGVScreen>();

    /**
     * Private, so getInstance is the only way to get a screen.
     */
    private TGVScreen() {
    }

    public static synchronized TGVScreen getInstance() {
        TGVScreen instance = instanceManager.getInstance();
        if (instance == null) {
            instance = new TGVScreen();
            instanceManager.putInstance(instance);
        }
        return instance;
    }
}
