package com.renvaren.tgv.lib;

/**
 * Result of a command given to the TGV Core.
 */
public enum TGVCommandResult {
    COMMAND_SUCCEEDED,
    COMMAND_FAILED;

    /** 0 from the TGV Core is success, anything else a failure. */
    public static TGVCommandResult fromCore(int code) {
        return code == 0 ? COMMAND_SUCCEEDED : COMMAND_FAILED;
    }
}
