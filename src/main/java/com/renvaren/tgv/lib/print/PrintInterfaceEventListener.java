package com.renvaren.tgv.lib.print;

import java.util.EventListener;

/**
 * Receives the outcome of a print or a search for printers.
 */
public interface PrintInterfaceEventListener extends EventListener {
    /**
     * @param result 0 when printed, 2 when no printer could be reached, 1 for other failures.
     */
    void onPrintComplete(int result);

    /**
     * @param printers the printers found, or null when none was.
     */
    void onSearchForPrintersComplete(PrintInterface.PrinterInfo[] printers);
}
