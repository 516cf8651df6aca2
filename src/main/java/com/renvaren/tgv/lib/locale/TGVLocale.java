/*
 * Sets the core's interface language by passing both the enum's name and its int code to native
 * code. getInstance creates and stores one instance under a class lock.
 */
package com.renvaren.tgv.lib.locale;

import com.renvaren.tgv.lib.TGVInstanceManager;

/**
 * Sets the language of the TGV Core's user interface.
 */
public final class TGVLocale {
    private static TGVInstanceManager<TGVLocale> instanceManager = new TGVInstanceManager<TGVLocale>();

    private TGVLocale() {
    }

    public static synchronized TGVLocale getInstance() {
        TGVLocale instance = instanceManager.getInstance();
        if (instance == null) {
            instance = new TGVLocale();
            instanceManager.putInstance(instance);
        }
        return instance;
    }

    public void set(TGVLocaleLocales locale) {
        // A null locale throws NullPointerException at name(), before the native call is made.
        nativeSetLocale(locale.name(), locale.getValue());
    }

    private native void nativeSetLocale(String name, int value);
}
