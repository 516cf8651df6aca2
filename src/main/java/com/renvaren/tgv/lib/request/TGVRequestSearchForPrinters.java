package com.renvaren.tgv.lib.request;

import com.renvaren.tgv.lib.print.PrintInterface;

/**
 * Asks for the printers on the network, or the one at an address; answered with the printers.
 */
public class TGVRequestSearchForPrinters extends TGVRequestResultEvent {
    private final String identifier;
    private PrintInterface.PrinterInfo[] printers;

    TGVRequestSearchForPrinters(Object source, TGVUserRequest request, String identifier) {
        super(source, request);
        this.identifier = identifier;
    }

    /** @return the address to search, or null for the whole network. */
    public String getIdentifier() {
        return identifier;
    }

    public PrintInterface.PrinterInfo[] getPrinters() {
        return printers;
    }

    public void setPrinters(PrintInterface.PrinterInfo[] printers) {
        this.printers = printers;
    }
}
