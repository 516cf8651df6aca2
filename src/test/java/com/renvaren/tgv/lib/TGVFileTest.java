/*
 * Checks TGVFile on a content: URI shared through FileContent: seeks from start, current place and
 * end, reads, and repeated opening and closing of an empty file. Each test builds a TGVCore on the
 * application context before its TGVFile, then opens the stream that the other calls take.
 */
package com.renvaren.tgv.lib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renvaren.tgv.app.smartoffice.FileContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * TGVFile's seek rules, on a content stream of "0123456789" as the engine reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class TGVFileTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private TGVFile file;
    private Object stream;

    /**
     * Invokes the first public method with this name, whatever its parameters, and unboxes its
     * result as an Integer.
     */
    private int call(String name, Object... args) throws Exception
    {
        for (Method method : TGVFile.class.getMethods())
            if (method.getName().equals(name))
                return (Integer) method.invoke(file, args);
        throw new NoSuchMethodException(name);
    }

    private int seek(int offset, int whence) throws Exception
    {
        return call("fileSeek", stream, offset, whence);
    }

    private String read(int length) throws Exception
    {
        // Only the n bytes actually read become the string, so reading 5 at place 8 gives "89".
        byte[] buffer = new byte[length];
        int n = call("fileRead", stream, buffer, length);
        return new String(buffer, 0, n, "US-ASCII");
    }

    @Test
    public void seeksMoveWithinTheStreamAndFailedOnesKeepThePlace() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        new TGVCore(context);
        file = new TGVFile(context);
        File digits = dir.newFile("digits.txt");
        Files.write(digits.toPath(), "0123456789".getBytes("US-ASCII"));
        stream = file.fileOpen(file.addContentUri(FileContent.share(digits)), 0);
        assertEquals(10, call("fileSize", stream));

        // Traced on "0123456789": set 4 gives 4, reading 2 leaves 6, back 3 gives 3, reading 1
        // leaves 4, end minus 2 gives 8.
        assertEquals(4, seek(4, TGVFile.SEEK_SET));
        assertEquals("45", read(2));
        assertEquals(3, seek(-3, TGVFile.SEEK_CUR));
        assertEquals("3", read(1));
        assertEquals(8, seek(-2, TGVFile.SEEK_END));
        assertEquals("89", read(5));
        assertEquals(0, seek(0, TGVFile.SEEK_SET));
        assertEquals("0", read(1));
        // A seek past the end is clamped to the size, 10, not refused.
        assertEquals(10, seek(20, TGVFile.SEEK_SET));

        // From place 5, seeking past the end, before the start or with the unknown whence 7 each
        // gives -1; reading "56" then proves the place stayed at 5.
        assertEquals(5, seek(5, TGVFile.SEEK_SET));
        assertEquals(-1, seek(1, TGVFile.SEEK_END));
        assertEquals(-1, seek(-1, TGVFile.SEEK_SET));
        assertEquals(-1, seek(0, 7));
        assertEquals("56", read(2));
    }

    /** How many of this process's descriptors are open on file. */
    private static int openDescriptors(File file) throws Exception
    {
        // Relies on Linux's /proc/self/fd, whose entries are links that resolve to the files they
        // have open.
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles())
            if (file.getCanonicalPath().equals(fd.getCanonicalPath()))
                count++;
        return count;
    }

    @Test
    public void contentOpensWhateverItsLengthAndKeepsNoDescriptorOnceClosed() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        new TGVCore(context);
        file = new TGVFile(context);
        File emptyFile = dir.newFile("empty.txt");
        String empty = file.addContentUri(FileContent.share(emptyFile));
        // Five rounds, so one leaked descriptor per open would show as a count above zero at the
        // end.
        for (int i = 0; i < 5; i++)
        {
            stream = file.fileOpen(empty, 0);
            assertEquals(0, call("fileSize", stream));
            assertEquals(0, call("fileClose", stream));
        }
        assertEquals(0, openDescriptors(emptyFile));
    }
}
