package com.renvaren.tgv.lib.request;

/**
 * Asks to print the document.
 */
public class TGVRequestPrintDocument extends TGVRequestResultEvent {
    private final int[] pages;
    private final int numCopies;
    private final String identifier;
    private final boolean colour;
    private final int emulation;
    private final int quality;

    TGVRequestPrintDocument(Object source, TGVUserRequest request, int[] pages, int numCopies, String identifier,
            boolean colour, int emulation, int quality) {
        super(source, request);
        this.pages = pages;
        this.numCopies = numCopies;
        this.identifier = identifier;
        this.colour = colour;
        this.emulation = emulation;
        this.quality = quality;
    }

    /** @return the pages to print, 1-based, or null for the whole document. */
    public int[] getPages() {
        return pages;
    }

    public int getNumCopies() {
        return numCopies;
    }

    /** @return the printer, as "ip@makeModel". */
    public String getIdentifier() {
        return identifier;
    }

    public boolean getColour() {
        return colour;
    }

    /** @return the emulation flag of the printer's language. */
    public int getEmulation() {
        return emulation;
    }

    /** @return the resolution in dpi. */
    public int getQuality() {
        return quality;
    }
}
