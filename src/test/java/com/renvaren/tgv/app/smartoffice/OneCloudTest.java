/*
 * Drives the viewer the way the Box app's OneCloud integration does: each test sends a broadcast
 * carrying a OneCloudData extra, checks that the receiver started RenvarenViewer with the same
 * action, and opens that activity through Engine. The engine's log, read with Engine.got and
 * Engine.last, then shows where the document was copied, what was loaded, and what the save-path
 * and upload notifications reported. savedDocument relies on an isBoxOneCloud line already being
 * in the log, so it is only called after broadcast has opened a viewer. Each test closes its
 * viewer before sending the next broadcast.
 */
package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.box.onecloud.android.OneCloudData;
import com.renvaren.tgv.lib.request.TGVRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OneCloudTest
{
    /**
     * The three OOXML MIME types; newDocumentsStartFromTheTemplateOfTheirType pairs each one with
     * the template file it expects.
     */
    private static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    /**
     * A fresh folder for each test, holding the Box-side copies that boxCopy writes.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The Box app's copy of a document. */
    private File boxCopy(String text) throws Exception
    {
        // newFile makes a uniquely named empty file, so several copies in one test never collide.
        File copy = dir.newFile();
        Files.write(copy.toPath(), text.getBytes("UTF-8"));
        return copy;
    }

    /** The Box app's broadcast; returns the viewer that the receiver starts. */
    private ActivityController<RenvarenViewer> broadcast(String action, OneCloudData data)
    {
        // setPackage makes the broadcast explicit to this app, and the OneCloudData travels under
        // the "one_cloud" extra.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("one_cloud", data));
        // Runs queued main-thread work so the receiver has already started its activity when the
        // shadow is asked for it.
        Engine.idle();
        // If the receiver started nothing, start is null and the next line throws
        // NullPointerException rather than failing an assertion.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(RenvarenViewer.class.getName(), start.getComponent().getClassName());
        assertEquals(action, start.getAction());
        return Engine.open(start);
    }

    /** Where the engine saves the document it was given: the URL that isBoxOneCloud named. */
    private File savedDocument()
    {
        // Takes the last log line that begins "isBoxOneCloud url=file:" and strips the
        // "isBoxOneCloud url=" prefix, leaving a file: URL whose path becomes the File. For
        // example, "isBoxOneCloud url=file:/x/report.docx" gives /x/report.docx.
        return new File(Uri.parse(Engine.last("isBoxOneCloud url=file:").substring("isBoxOneCloud url=".length())).getPath());
    }

    private static String text(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static void waitFor(String line) throws Exception
    {
        // Polls up to 100 times at 20 ms, about two seconds, because the upload result arrives
        // later; the loop stops as soon as the line appears.
        for (int i = 0; i < 100 && !Engine.got(line); i++)
            Thread.sleep(20);
        // The awaited line is the assertion message, so a timeout names what never arrived.
        assertTrue(line, Engine.got(line));
    }

    @Test
    public void aDocumentEditedFromTheBoxAppIsSavedBackAndUploaded() throws Exception
    {
        File copy = boxCopy("box text");
        ActivityController<RenvarenViewer> viewer = broadcast("com.box.android.EDIT_FILE", new OneCloudData("report.docx", DOCX, copy.getPath()));

        File temp = savedDocument();
        // The local copy keeps the Box name and the Box bytes; "box text" is 8 bytes, matching the
        // loaded-document line.
        assertEquals("report.docx", temp.getName());
        assertEquals("box text", text(temp));
        assertTrue(Engine.got("document loaded: " + temp.getPath() + ", 8 bytes, 1 pages"));
        assertTrue(Engine.got("config RenvarenConfig_startedWithTempFile=1"));

        // Stands in for an edit by the engine, writing straight into the temp file.
        Files.write(temp.toPath(), "edited text".getBytes("UTF-8"));
        // The save-path request for handle 1 copies the temp file back over the Box copy, as the
        // next assertion checks, and answers result 0 with the file name.
        Engine.fire(TGVRequest.getInstance(), "fireRequestGetSavePath", 1, "report.docx");
        assertEquals("edited text", text(copy));
        assertEquals("notifyGetSavePath handle=1 result=0 text=report.docx", Engine.last("notifyGetSavePath"));
        // The upload result comes after the save, so it is polled for rather than checked once.
        waitFor("notifyUploadResult name=report.docx success=1");
        Engine.close(viewer);
    }

    @Test
    public void anOlderBoxAppReportsTheUploadThroughTheListener() throws Exception
    {
        // A Box package with versionCode 18000 is installed so the package manager reports that
        // version; the test then expects the upload to be logged under the ArtifexSO tag as well
        // as notified to the engine.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.box.android";
        box.versionCode = 18000;
        shadowOf(app.getPackageManager()).installPackage(box);

        ActivityController<RenvarenViewer> viewer = broadcast("com.box.android.EDIT_FILE", new OneCloudData("a.docx", DOCX, boxCopy("a").getPath()));
        Engine.fire(TGVRequest.getInstance(), "fireRequestGetSavePath", 2, "a.docx");
        boolean heard = false;
        // Scans every item under the tag; |= keeps heard true once any message matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ArtifexSO"))
            heard |= item.msg.equals("Upload to Box complete");
        assertTrue(heard);
        waitFor("notifyUploadResult name=a.docx success=1");
        Engine.close(viewer);
    }

    @Test
    public void newDocumentsStartFromTheTemplateOfTheirType() throws Exception
    {
        // Each row pairs a MIME type with the template name expected under /templates.mcf/.
        String[][] types = { { DOCX, "document-blank.docx" }, { PPTX, "presentation-blank.pptx" }, { XLSX, "spreadsheet-blank.xlsx" } };
        for (String[] type : types)
        {
            // CREATE_FILE carries a null name, so the type alone selects the template, and
            // boxCopy("") gives an empty Box file to save into.
            ActivityController<RenvarenViewer> viewer = broadcast("com.box.android.CREATE_FILE", new OneCloudData(null, type[0], boxCopy("").getPath()));
            assertTrue(Engine.got("start app=dispman-ue2fileviewer path=/templates.mcf/" + type[1] + " view=0"));
            // Only the presence of the TGVFile read is checked, not its byte count.
            assertTrue(Engine.last("read templates.mcf/" + type[1] + " through TGVFile: ") != null);
            // The local document takes the template's name, so the save-path answer below gives
            // that name even though the engine asks for "Untitled".
            assertEquals(type[1], savedDocument().getName());

            Files.write(savedDocument().toPath(), "new".getBytes("UTF-8"));
            Engine.fire(TGVRequest.getInstance(), "fireRequestGetSavePath", 3, "Untitled");
            assertEquals("notifyGetSavePath handle=3 result=0 text=" + type[1], Engine.last("notifyGetSavePath"));
            Engine.close(viewer);
        }

        // A type with no template starts the engine with no path.
        ActivityController<RenvarenViewer> viewer = broadcast("com.box.android.CREATE_FILE", new OneCloudData(null, "text/plain", boxCopy("").getPath()));
        assertTrue(Engine.got("start app=dispman-ue2fileviewer path=(null) view=0"));
        Engine.close(viewer);
    }

    @Test
    public void withoutAUsableNameTheViewerStartsWithNoDocument() throws Exception
    {
        // Three ways of ending up with no usable name: VIEW_FILE with a null name, LAUNCH even
        // with a name, and EDIT_FILE with a name that climbs out through "..".
        String[][] cases = { { "com.box.android.VIEW_FILE", null }, { "com.box.android.LAUNCH", "a.docx" },
                { "com.box.android.EDIT_FILE", "../escape.docx" } };
        for (String[] c : cases)
        {
            ActivityController<RenvarenViewer> viewer = broadcast(c[0], new OneCloudData(c[1], DOCX, boxCopy("x").getPath()));
            assertTrue(c[0], Engine.got("start app=dispman-ue2fileviewer path=(null) view=0"));
            Engine.close(viewer);
        }
        // Confirms that the ".." name left no escape.docx in the app's Android/data folder.
        assertFalse(new File(new File(app.getApplicationInfo().dataDir, "Android/data"), "escape.docx").exists());
    }
}
