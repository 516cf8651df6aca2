package com.renvaren.tgv.lib;

/**
 * Holds the single instance of a TGV interface class. Callers synchronise around it.
 */
public final class TGVInstanceManager<T> {
    private T instance;

    public T getInstance() {
        return instance;
    }

    public void putInstance(T instance) {
        this.instance = instance;
    }

    public void removeInstance() {
        instance = null;
    }
}
