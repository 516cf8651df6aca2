package com.renvaren.tgv.lib.print;

import java.io.File;

/**
 * Spools pages of the open document to image files in a spool folder, one file a page.
 */
public final class PrintSpooler {
    /**
     * Receives the spooler's progress and its outcome.
     */
    public interface PrintSpoolerEventListener {
        /**
         * @param num how many pages are spooled so far.
         * @param percent the share of all pages spooled.
         */
        void onPrintSpoolerProgress(int num, int percent);

        void onPrintSpoolerComplete(boolean result);
    }

    private final PrintSpoolerEventListener listener;
    private File spoolDir;

    public PrintSpooler(PrintSpoolerEventListener listener) {
        this.listener = listener;
    }

    /**
     * Renders each of pages into the folder dir, reporting progress and then the outcome to the
     * listener.
     *
     * @return false when there is nothing to spool or the folder cannot be made; the listener is
     *         then not told.
     */
    public boolean spoolPages(int[] pages, int dpi, int width, int height, String dir) {
        spoolDir = new File(dir);
        if (pages.length == 0 || !(spoolDir.isDirectory() || spoolDir.mkdirs())) {
            return false;
        }
        TGVPrint tgvPrint = TGVPrint.getInstance();
        boolean result = true;
        for (int i = 0; i < pages.length && result; i++) {
            result = tgvPrint.renderPage(pages[i], dpi, width, height, getSpooledPath(pages[i]));
            listener.onPrintSpoolerProgress(i + 1, (i + 1) * 100 / pages.length);
        }
        listener.onPrintSpoolerComplete(result);
        return true;
    }

    /**
     * @return the image file of page.
     */
    public String getSpooledPath(int page) {
        return new File(spoolDir, "page" + page + ".bmp").getAbsolutePath();
    }

    /**
     * Deletes every file in the spool folder.
     */
    public void cleanupSpoolDir() {
        File[] files = (spoolDir == null) ? null : spoolDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
