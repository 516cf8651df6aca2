// Stand-in for the print driver (a renderer, not served). It renders nothing: a job's header
// names its settings, and a page's print data is the page's file behind a one-line header. For
// emulators 1 and 2, whose data carries its own copy count, the data holds each copy in turn.
package com.eg.android.prtdrv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PrtDrv
{
    private byte emulator;

    /** Writes the job's header to headerFile; 0 on success. */
    public int DrvStartJob(String headerFile, byte emulator, boolean colour, int quality)
    {
        this.emulator = emulator;
        String header = "JOB emulator=" + emulator + " colour=" + colour + " quality=" + quality + "\n";
        return write(headerFile, header.getBytes(StandardCharsets.US_ASCII));
    }

    public void DrvSetNupParameters(byte nUp, byte order, byte border, byte orientation)
    {
    }

    /** Writes the print data of pages into contentFile; 0 on success. */
    public int DrvOutputPage(String[] pages, int count, int copies, String contentFile, byte pageSize, byte firstPage, byte flags)
    {
        int times = (emulator == 1 || emulator == 2) ? copies : 1;
        try (OutputStream out = new FileOutputStream(contentFile))
        {
            for (int copy = 0; copy < times; copy++)
                for (int i = 0; i < count; i++)
                    writePage(out, pages[i]);
            return 0;
        }
        catch (IOException e)
        {
            return 1;
        }
    }

    /** @return the number of pages of a text or PDF file: one, or none when it cannot be read. */
    public int DrvGetTXTPDFPageNumber(String source, String contentFile, byte pageSize, byte flags)
    {
        return Files.isReadable(Paths.get(source)) ? 1 : 0;
    }

    public int DrvPrintTXTPDFPage(String source, int copies, String contentFile, byte pageSize, byte a, byte b, int pageID)
    {
        return DrvOutputPage(new String[] { source }, 1, copies, contentFile, pageSize, a, b);
    }

    private static void writePage(OutputStream out, String page) throws IOException
    {
        byte[] data = Files.readAllBytes(Paths.get(page));
        out.write(("PAGE " + data.length + "\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data);
    }

    private static int write(String file, byte[] data)
    {
        try
        {
            Files.write(Paths.get(file), data);
            return 0;
        }
        catch (IOException e)
        {
            return 1;
        }
    }
}
