/*
 * Robolectric tests of the print path: a printer search read from the snmp.printers system
 * property, and an output thread that sends a rendered page through a recording connection and
 * reports to a main-looper handler. The send helper builds a job, writes the driver header, runs
 * the thread to the end and drains the main looper before it returns the final message.
 */
package com.eg.anprint.PrtManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eg.android.prtdrv.PrtDrv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aSearchKeepsOnlyPrintersWithANameAndAModelOrDeviceId()
    {
        // Records are split by '#' and fields by '|'. The test expects the first and last records
        // to be kept, since the second has no name and the third has neither model nor device id.
        // The fifth field is 1 only in the first record and the sixth only in the last, which
        // matches the colour and duplex assertions.
        System.setProperty("snmp.printers", "10.0.0.1|one|Model One||1|0" + "#10.0.0.2||Nameless|CMD:PCL;|0|0"
                + "#10.0.0.3|blank|||0|0" + "#10.0.0.4|four||MFG:Y;CMD:PCL5E;|0|1");
        try
        {
            Printer printer = new Printer();
            printer.SearchAllPrinter();
            assertEquals(2, printer.totalCount);
            assertEquals(2, printer.item.length);
            assertEquals("10.0.0.1", printer.item[0].ip);
            assertEquals("Model One", printer.item[0].makeModel);
            assertEquals(0, printer.item[0].emulator);
            assertTrue(printer.item[0].isColorSupported);
            assertEquals("10.0.0.4", printer.item[1].ip);
            assertEquals(Printer.PCL5E_SUPPORTED, printer.item[1].emulator);
            assertEquals(1, printer.item[1].duplexSupported);

            // When no record is kept, the search leaves item null rather than an empty array.
            System.setProperty("snmp.printers", "10.0.0.3|blank|||0|0");
            printer.SearchAllPrinter();
            assertEquals(0, printer.totalCount);
            assertEquals(null, printer.item);
        }
        finally
        {
            // Cleared even when an assertion fails, so the property does not reach other tests in
            // the same JVM.
            System.clearProperty("snmp.printers");
        }
    }

    /** A printer connection that records what is sent, or fails every write. */
    private static class Recorder extends AppSocket
    {
        final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        final boolean failing;

        Recorder(boolean failing)
        {
            this.failing = failing;
        }

        @Override
        public int WriteData(byte[] data, int offset, int length)
        {
            // A failing recorder returns -1 for every write and keeps nothing; otherwise it
            // records the bytes and returns 0.
            if (failing)
                return -1;
            sent.write(data, offset, length);
            return 0;
        }
    }

    private final List<Message> messages = new ArrayList<Message>();

    /**
     * Sends a 100-byte page to socket in copies copies, in emulator with manualDuplexMode, returns
     * the last message of the thread.
     */
    private Message send(Recorder socket, int copies, boolean cancel, byte emulator, byte manualDuplexMode) throws Exception
    {
        String temp = dir.getRoot().getPath() + File.separator;
        File page = new File(temp, "page.bmp");
        Files.write(page.toPath(), new byte[100]);
        PrtManage manage = new PrtManage(RuntimeEnvironment.getApplication(), temp, null, null, null, null);
        PrtManage.PrtJobInfo job = manage.getFastSetting("127.0.0.1", emulator, false, null);
        job.copy = copies;
        job.manualDuplexMode = manualDuplexMode;
        PrtDrv driver = new PrtDrv();
        // The driver writes header.prt in the temp folder; the first test expects its JOB line at
        // the start of what was sent.
        driver.DrvStartJob(temp + "header.prt", job.printEmulator, false, 0);
        PrtManage.isHeader = true;
        // The list is a field shared by every send, so it is emptied first and the message
        // returned comes from this run.
        messages.clear();
        Handler handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Copied with Message.obtain because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        OutputDataThread thread = new OutputDataThread(new String[] { page.getPath() }, job, temp, driver, socket,
                PrtManage.MSG_NEXT_PAGE, 2, handler);
        // The flag is set before start, so a cancelled run is cancelled before any page goes out.
        thread.SetDestoryFlag(cancel);
        thread.start();
        thread.join();
        // join only waits for the thread; the messages it posted are delivered when the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void aPageIsSentOncePerCopyAfterTheHeaderUnlessCancelled() throws Exception
    {
        Recorder printer = new Recorder(false);
        Message last = send(printer, 3, false, (byte) 6, (byte) 2);
        String data = printer.sent.toString("ISO-8859-1");
        assertTrue(data.startsWith("JOB emulator=6 colour=false quality=0\n"));
        // Splitting with limit -1 keeps trailing empty pieces, so n occurrences give n+1 pieces:
        // three copies give four.
        assertEquals(3, data.split("PAGE 100\n", -1).length - 1);
        assertEquals(PrtManage.MSG_NEXT_PAGE, last.what);
        // arg1 echoes the 2 passed to the thread constructor.
        assertEquals(2, last.arg1);
        int progress = 0;
        for (Message message : messages)
            if (message.what == PrtManage.MSG_PROGRESS)
                progress = message.arg1;
        // Only the last progress message counts, and it must reach 100.
        assertEquals(100, progress);

        printer = new Recorder(false);
        last = send(printer, 3, true, (byte) 6, (byte) 2);
        assertEquals(0, printer.sent.size());
        // A run cancelled up front ends with MSG_CANCELLED and arg1 0; a failed write ends with
        // MSG_CANCELLED and arg1 1.
        assertEquals(PrtManage.MSG_CANCELLED, last.what);
        assertEquals(0, last.arg1);

        last = send(new Recorder(true), 1, false, (byte) 6, (byte) 2);
        assertEquals(PrtManage.MSG_CANCELLED, last.what);
        assertEquals(1, last.arg1);
    }

    @Test
    public void aManualDuplexJobWithBackPagesWaitsForThePaperToBeTurned() throws Exception
    {
        // the back pages that the driver rendered beside the front ones
        Files.write(new File(dir.getRoot(), "content_b.prt").toPath(), new byte[10]);
        // With manual duplex mode 0, emulator 15 and a back-page file present, the run should end
        // on MSG_DUPLEX_BACK instead of MSG_NEXT_PAGE.
        assertEquals(PrtManage.MSG_DUPLEX_BACK, send(new Recorder(false), 1, false, (byte) 15, (byte) 0).what);
    }
}
