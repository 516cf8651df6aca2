package com.renvaren.tgv.lib.config;

import android.os.Handler;
import android.os.Looper;

import com.renvaren.tgv.lib.TGVInstanceManager;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The TGV Core's configuration. The TGV Core asks for it when it starts, through fireConfigReady;
 * each value set is handed to the TGV Core.
 */
public final class TGVConfig {
    private static TGVInstanceManager<TGVConfig> instanceManager = new TGVInstanceManager<TGVConfig>();

    private final Set<TGVConfigEventListener> configEventListeners = new CopyOnWriteArraySet<TGVConfigEventListener>();
    private final Handler msgQueue = new Handler(Looper.getMainLooper());

    private TGVConfig() {
    }

    public static synchronized TGVConfig getInstance() {
        TGVConfig instance = instanceManager.getInstance();
        if (instance == null) {
            instance = new TGVConfig();
            instanceManager.putInstance(instance);
        }
        return instance;
    }

    public boolean addConfigEventListener(TGVConfigEventListener listener) {
        return configEventListeners.add(listener);
    }

    public boolean removeConfigEventListener(TGVConfigEventListener listener) {
        return configEventListeners.remove(listener);
    }

    public void setInt(TGVConfigKeyString key, int value) {
        nativeSetInt(key.name(), value);
    }

    public void setString(TGVConfigKeyString key, String value) {
        nativeSetString(key.name(), value);
    }

    /**
     * Called by the TGV Core when it is ready to take its configuration.
     */
    void fireConfigReady() {
        for (final TGVConfigEventListener listener : configEventListeners) {
            msgQueue.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConfigReady();
                }
            });
        }
    }

    private native void nativeSetInt(String key, int value);
    private native void nativeSetString(String key, String value);
}
