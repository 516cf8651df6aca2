package com.renvaren.tgv.lib;

/**
 * Tells the TGV Core when the memory card is mounted or unmounted.
 */
public class TGVFileSys {
    public void notifyCardMount() {
        nativeCardMounted(true);
    }

    public void notifyCardUnmount() {
        nativeCardMounted(false);
    }

    private static native void nativeCardMounted(boolean mounted);
}
