/*
 * Gives empty bodies for both callbacks, so a subclass overrides only the ones it needs.
 */
package com.renvaren.tgv.lib.print;

/**
 * A PrintInterfaceEventListener that does nothing.
 */
public class PrintInterfaceEventAdapter implements PrintInterfaceEventListener {
    @Override
    public void onPrintComplete(int result) {}

    /**
     * Ignores the printers array, which is null when no printer was found.
     */
    @Override
    public void onSearchForPrintersComplete(PrintInterface.PrinterInfo[] printers) {}
}
