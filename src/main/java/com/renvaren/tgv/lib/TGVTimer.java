package com.renvaren.tgv.lib;

import java.util.Timer;

/**
 * Runs delayed tasks on a daemon thread, so a pending task does not keep the process alive.
 */
public class TGVTimer extends Timer {
    public TGVTimer() {
        super("TGVTimer", true);
    }
}
