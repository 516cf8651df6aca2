/*
 * Opens RenvarenViewer with different intents and checks, through the engine's log, what the
 * engine was started with: the document path, config values taken from intent extras, and a
 * locale, followed by the load and display events. The tests cover a plain file view, a launch
 * with no document, a content URI served by FileContent, a missing file, a replacement document
 * delivered through newIntent, and the licence dialog. Each test opens its own viewer with
 * Engine.open and closes it with Engine.close.
 */
package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class OpenDocumentTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes the text as UTF-8, so the byte counts in the log follow from it; for example, "hello"
     * is 5 bytes.
     */
    private File document(String name, String text) throws Exception
    {
        File file = dir.newFile(name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void aViewIntentStartsTheEngineOnTheDocumentWithItsConfig() throws Exception
    {
        File doc = document("notes.txt", "hello");
        // ENABLE_EDIT and ENABLE_PRINT set to 0 appear as docEditable=0 and printingSupported=0;
        // email support, which is not given, stays at 1.
        Intent intent = Engine.view(doc).putExtra("ENABLE_EDIT", 0).putExtra("ENABLE_PRINT", 0);
        ActivityController<RenvarenViewer> viewer = Engine.open(intent);

        assertTrue(Engine.got("start app=dispman-ue2fileviewer path=" + doc.getPath() + " view=0"));
        assertTrue(Engine.got("config RenvarenConfig_docEditable=0"));
        assertTrue(Engine.got("config RenvarenConfig_printingSupported=0"));
        assertTrue(Engine.got("config RenvarenConfig_emailSupported=1"));
        // The page buffer size and the locale are only checked as sent, because the test fixes
        // neither value.
        assertTrue(Engine.last("config DispmanPageBufferSize=") != null);
        assertTrue(Engine.last("setLocale ") != null);
        assertTrue(Engine.got("document loaded: " + doc.getPath() + ", 5 bytes, 1 pages"));
        assertTrue(Engine.got("document on screen: " + doc.getPath()));
        Engine.close(viewer);
    }

    @Test
    public void aMainIntentStartsTheEngineWithNoDocument()
    {
        ActivityController<RenvarenViewer> viewer = Engine.open(new Intent(Intent.ACTION_MAIN));
        // "(null)" is how the log writes a missing path, as it does in notify lines.
        assertTrue(Engine.got("start app=dispman-ue2fileviewer path=(null) view=0"));
        assertTrue(Engine.last("document loaded") == null);
        Engine.close(viewer);
    }

    @Test
    public void aContentUriIsATempFileReadThroughTGVFile() throws Exception
    {
        File doc = document("shared.txt", "shared text");
        ActivityController<RenvarenViewer> viewer = Engine.open(new Intent(Intent.ACTION_VIEW, FileContent.share(doc)));

        // A content URI has no file path, so the engine gets a name built from "/content/", the
        // provider authority, the shared file's path and "document.txt", read through TGVFile;
        // "shared text" is 11 bytes.
        String name = "/content/" + FileContent.AUTHORITY + doc.getPath() + "/document.txt";
        assertTrue(Engine.got("read " + name + " through TGVFile: 11 bytes"));
        assertTrue(Engine.got("config RenvarenConfig_startedWithTempFile=1"));
        Engine.close(viewer);
    }

    @Test
    public void aMissingFileGivesTheErrorEvent()
    {
        // gone.txt is never created.
        ActivityController<RenvarenViewer> viewer = Engine.open(Engine.view(new File(dir.getRoot(), "gone.txt")));
        assertTrue(Engine.last("cannot read document ") != null);
        assertTrue(Engine.last("document loaded") == null);
        // A failed load is reported to the engine as an event; the activity keeps running instead
        // of finishing.
        assertFalse(viewer.get().isFinishing());
        Engine.close(viewer);
    }

    @Test
    public void aNewViewIntentLoadsTheNewDocument() throws Exception
    {
        ActivityController<RenvarenViewer> viewer = Engine.open(Engine.view(document("first.txt", "1")));
        File second = document("second.txt", "22");
        // TEMPORARY_DOC=1 appears twice in the log: as flags=1 on loadDocument and as
        // startedWithTempFile=1.
        viewer.newIntent(Engine.view(second).putExtra("TEMPORARY_DOC", 1));
        Engine.idle();

        assertTrue(Engine.got("loadDocument path=" + second.getPath() + " flags=1 view=0"));
        assertTrue(Engine.got("config RenvarenConfig_startedWithTempFile=1"));
        assertTrue(Engine.got("document loaded: " + second.getPath() + ", 2 bytes, 1 pages"));

        // a VIEW intent without a document leaves the one on screen
        int loads = Engine.log().size();
        viewer.newIntent(new Intent(Intent.ACTION_VIEW));
        Engine.idle();
        // Only lines logged after the count was taken are inspected; a reload or a fresh start
        // among them would fail the test.
        for (String line : Engine.log().subList(loads, Engine.log().size()))
            assertFalse(line, line.startsWith("loadDocument") || line.startsWith("start"));
        Engine.close(viewer);
    }

    @Test
    public void theLicenceServerRefusesSoTheInvalidLicenceDialogShows() throws Exception
    {
        ActivityController<RenvarenViewer> viewer = Engine.open(Engine.view(document("a.txt", "a")));
        // The licence check fails under test as soon as the viewer opens, so the latest dialog is
        // the invalid-licence one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(viewer.get().getString(R.string.invalid_license),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The negative button opens this app's store page and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        Intent market = shadowOf(viewer.get()).getNextStartedActivity();
        assertEquals("market://details?id=com.renvaren.tgv.app.smartoffice", market.getDataString());
        assertTrue(viewer.get().isFinishing());
        Engine.close(viewer);
    }
}
