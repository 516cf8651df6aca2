package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvaren.tgv.lib.print.PrintInterface;
import com.renvaren.tgv.lib.request.TGVRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest
{
    /**
     * Entries are separated by '#' and fields by '|': address, name, model, an IEEE 1284 device
     * ID, then two flags. The fifth field matches the colour flag the search reports, and the
     * LaserJet, whose CMD lists PCL, is expected with emulation=4, while the other printer gets 0.
     */
    private static final String PRINTERS = "127.0.0.1|office|HP LaserJet 400|MFG:HP;CMD:PCL,PJL;MDL:LaserJet 400;|1|0"
            + "#10.9.9.9|lab|Plain Printer|MFG:X;CMD:XYZ;|0|1";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ActivityController<RenvarenViewer> viewer;
    private TGVRequest request;

    @Before
    public void open() throws Exception
    {
        // Set before the viewer opens and cleared in close, so no other test sees these printers.
        System.setProperty("snmp.printers", PRINTERS);
        File doc = dir.newFile("two-pages.txt");
        // 3000 zero bytes, which the engine lays out as two pages; the PAGE counts below depend on
        // that.
        Files.write(doc.toPath(), new byte[3000]);
        viewer = Engine.open(Engine.view(doc));
        request = TGVRequest.getInstance();
    }

    @After
    public void close()
    {
        Engine.close(viewer);
        System.clearProperty("snmp.printers");
    }

    /** Lets the main thread and the background work run until line reaches the engine. */
    private static void waitFor(String prefix) throws Exception
    {
        // Each pass runs queued main-thread work and then sleeps 10 ms, for up to 500 passes or
        // about five seconds.
        for (int i = 0; i < 500 && Engine.last(prefix) == null; i++)
        {
            Engine.idle();
            Thread.sleep(10);
        }
        assertTrue(prefix, Engine.last(prefix) != null);
    }

    @Test
    public void printersAreFoundOnTheNetworkOrAtAnAddress() throws Exception
    {
        Engine.fire(request, "fireRequestSearchForPrinters", 1, null);
        waitFor("notifySearchForPrinters handle=1");
        assertEquals("notifySearchForPrinters handle=1 result=0 printers=2", Engine.last("notifySearchForPrinters"));
        // The identifier is address@model, the form the print requests below use to name a
        // printer.
        assertTrue(Engine.got("printer identifier=127.0.0.1@HP LaserJet 400 name=office description=HP LaserJet 400 at 127.0.0.1 colour=1 emulation=4"));
        assertTrue(Engine.got("printer identifier=10.9.9.9@Plain Printer name=lab description=Plain Printer at 10.9.9.9 colour=0 emulation=0"));

        Engine.fire(request, "fireRequestSearchForPrinters", 2, "127.0.0.1");
        waitFor("notifySearchForPrinters handle=2");
        assertEquals("notifySearchForPrinters handle=2 result=0 printers=1", Engine.last("notifySearchForPrinters"));
    }

    /** Plays the printer: takes one job on port 9100 while print runs, and returns what it received. */
    private static String printJob(Runnable print) throws Exception
    {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Bound to loopback only, with a backlog of 1; the try closes the socket after the print,
        // so nothing can connect afterwards.
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getByName("127.0.0.1")))
        {
            // accept gives up after 10 seconds and lands in the catch, which leaves received
            // empty.
            printer.setSoTimeout(10000);
            Thread reader = new Thread(() -> {
                try (Socket job = printer.accept(); InputStream in = job.getInputStream())
                {
                    byte[] buf = new byte[65536];
                    // Reads until the sender closes the connection and read returns -1.
                    for (int n; (n = in.read(buf)) > 0;)
                        received.write(buf, 0, n);
                }
                catch (Exception e)
                {
                    // On any failure the partial data is discarded, so a broken job reads as an
                    // empty string.
                    received.reset();
                }
            });
            reader.start();
            print.run();
            // Waits at most 10 seconds for the reader before the try closes the socket.
            reader.join(10000);
        }
        // ISO-8859-1 maps each byte to exactly one char, so binary print data survives intact for
        // counting markers.
        return received.toString("ISO-8859-1");
    }

    private static int count(String text, String part)
    {
        // A limit of -1 keeps trailing empty strings, so the number of pieces minus one equals the
        // number of occurrences, even at the end of the text. For example, "aPAGEbPAGE" splits
        // into 3 pieces on "PAGE", giving a count of 2.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void aDocumentIsPrintedOnThePrinter() throws Exception
    {
        String data = printJob(() -> {
            try
            {
                // the emulation that the search reported for this LaserJet
                Engine.fire(request, "fireRequestPrintDocument", 3, new int[] { 1, 2 }, 2, "127.0.0.1@HP LaserJet 400", true, 4, 300);
                waitFor("notifyPrintDocument handle=3");
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        assertEquals("notifyPrintDocument handle=3 result=0 text=(null)", Engine.last("notifyPrintDocument"));
        assertEquals(1, count(data, "JOB emulator=1 colour=true quality=3\n"));
        assertTrue(data.startsWith("JOB "));
        // PCL carries its copies in the data: both pages, for each copy
        assertEquals(4, count(data, "PAGE "));
        // Pages are rendered to page<N>.bmp in the activity's spool dir; 2356x3407 is the page
        // size at 300 dpi.
        assertTrue(Engine.got("renderPage page=2 dpi=300 size=2356x3407 path=" + new File(viewer.get().getDir("spool", 0), "page2.bmp")));
        // Progress runs from page 0 at 30% to the last page at 100%.
        assertTrue(Engine.got("printProgress page=0 percent=30"));
        assertTrue(Engine.got("printProgress page=2 percent=100"));

        // with no page list the whole document is printed: its two pages, once each
        data = printJob(() -> {
            try
            {
                // A null page list, 1 copy, no colour, emulation flag 16 and 100 dpi, which map to
                // emulator 6 and quality 0.
                Engine.fire(request, "fireRequestPrintDocument", 4, null, 1, "127.0.0.1@HP LaserJet 400", false, 16, 100);
                waitFor("notifyPrintDocument handle=4");
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        assertEquals("notifyPrintDocument handle=4 result=0 text=(null)", Engine.last("notifyPrintDocument"));
        assertEquals(1, count(data, "JOB emulator=6 colour=false quality=0\n"));
        assertEquals(2, count(data, "PAGE "));
    }

    @Test
    public void printsThatCannotBeMadeAreErrors() throws Exception
    {
        String error = viewer.get().getString(R.string.print_error);
        // Both bad requests are answered before fire returns, with result 2 and the general print
        // error, so no waiting is needed.
        Engine.fire(request, "fireRequestPrintDocument", 5, new int[] { 1 }, 1, "127.0.0.1@HP", true, 3, 300);
        assertEquals("notifyPrintDocument handle=5 result=2 text=" + error, Engine.last("notifyPrintDocument"));
        Engine.fire(request, "fireRequestPrintDocument", 6, new int[] { 1 }, 1, "127.0.0.1", true, 2, 300);
        assertEquals("notifyPrintDocument handle=6 result=2 text=" + error, Engine.last("notifyPrintDocument"));

        // With emulation 2 the request is accepted and runs in the background; nothing listens on
        // port 9100 in this test, so it ends with the no-printer error.
        Engine.fire(request, "fireRequestPrintDocument", 7, new int[] { 1 }, 1, "127.0.0.1@HP", true, 2, 300);
        waitFor("notifyPrintDocument handle=7");
        assertEquals("notifyPrintDocument handle=7 result=2 text=" + viewer.get().getString(R.string.print_error_no_printer),
                Engine.last("notifyPrintDocument"));
    }

    @Test
    public void aPageThatCannotBeRenderedStopsTheJob() throws Exception
    {
        // the driver cannot write its output: content.prt is a folder
        assertTrue(new File(viewer.get().getDir("spool", 0), "content.prt").mkdir());
        String data = printJob(() -> {
            try
            {
                Engine.fire(request, "fireRequestPrintDocument", 8, new int[] { 1, 2 }, 1, "127.0.0.1@HP LaserJet 400", true, 2, 300);
                waitFor("notifyPrintDocument handle=8");
                // Keeps idling for about 200 ms after the notify, so any second notify or extra
                // warning is logged before the assertions run.
                for (int i = 0; i < 20; i++)
                {
                    Thread.sleep(10);
                    Engine.idle();
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        // Nothing reached the printer socket: either no connection was made, or the reader
        // discarded a failed one.
        assertEquals("", data);
        List<String> warnings = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.startsWith("AnPrintWarningCallback"))
                warnings.add(item.msg);
        // Exactly one render warning even though two pages were asked for: the job stops at the
        // first failure.
        assertEquals(Arrays.asList("AnPrintWarningCallback onManageWarning: code 1 (ERROR_RENDER_PAGE)"), warnings);
        // Counted over the whole log, so a second failure notice for handle 8 would also be
        // caught.
        assertEquals(1, count(String.join("\n", Engine.log()), "notifyPrintDocument handle=8 result=2 text="
                + viewer.get().getString(R.string.print_error)));
    }

    @Test
    public void emulationAndQualityMapOntoTheDriversCodes() throws Exception
    {
        // job is private; reading it shows the settings PrintInterface built for the print call.
        Field job = PrintInterface.class.getDeclaredField("job");
        job.setAccessible(true);
        // Each row is {emulation flag, expected printEmulator, requested dpi, expected quality};
        // for example, 149 dpi still gives quality 0, and 150 gives 1.
        int[][] cases = { { 1, 0, 100, 0 }, { 4, 1, 149, 0 }, { 8, 5, 150, 1 }, { 128, 10, 250, 2 }, { 8192, 16, 399, 3 },
                { 2, 2, 400, 4 }, { 64, 8, 600, 5 } };
        for (int[] c : cases)
        {
            // A fresh PrintInterface for each case, rendering into the temp folder.
            PrintInterface printer = new PrintInterface(viewer.get(), dir.getRoot().getPath());
            assertEquals(0, printer.print(new int[] { 1 }, 1, "127.0.0.2@X", false, c[0], c[2], dir.getRoot().getPath()));
            Object settings = job.get(printer);
            assertEquals(c[1], settings.getClass().getField("printEmulator").getByte(settings));
            assertEquals(c[3], settings.getClass().getField("quality").getInt(settings));
        }
        // The render DPI for each row in order, which is the DPI of that row's quality level: 149
        // renders at 100, 250 at 200 and 399 at 300.
        int[] dpi = { 100, 100, 150, 200, 300, 400, 600 };
        for (int d : dpi)
            assertTrue(Engine.got("renderPage page=1 dpi=" + d + " size=" + (2356 * d / 300) + "x" + (3407 * d / 300) + " path="
                    + new File(dir.getRoot(), "page1.bmp").getPath()));
    }
}
