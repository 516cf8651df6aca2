/*
 * Fires the engine's user-facing requests at a running viewer and checks each answer through its
 * notify line: string and formula-cell dialogs, clipboard reads, email hand-off, image picking,
 * uploads, transitions and save paths. Dialog requests show an AlertDialog that the test fills in
 * and clicks. Requests that need another activity start an intent, which the test inspects and
 * then answers with receiveResult. Every answer line carries the request's handle, a result code
 * (0 for done, 1 for cancelled or refused, 2 for failed in these tests) and the text, or "(null)".
 * Engine.fire reaches the request methods by reflection, so an exception thrown by the viewer
 * arrives wrapped in an InvocationTargetException.
 */
package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.renvaren.tgv.lib.TGVFile;
import com.renvaren.tgv.lib.request.TGVRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ActivityController<RenvarenViewer> viewer;
    private RenvarenViewer activity;
    private TGVRequest request;

    @Before
    public void open() throws Exception
    {
        // Every test starts with doc.txt open; close shuts the viewer afterwards.
        viewer = Engine.open(Engine.view(file("doc.txt", "text")));
        activity = viewer.get();
        request = TGVRequest.getInstance();
    }

    @After
    public void close()
    {
        Engine.close(viewer);
    }

    private File file(String name, String text) throws Exception
    {
        // Files.write creates or truncates the file, so writing the same name twice overwrites it
        // rather than failing as dir.newFile would.
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type)
    {
        // A depth-first search that returns the first view of the given type, or null if there is
        // none.
        if (type.isInstance(view))
            return (T) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    private AlertDialog dialog()
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // Idles so the button's handler, which answers the engine, has run before the test reads
        // the log.
        Engine.idle();
    }

    @Test
    public void stringRequestsAreAnsweredFromTheDialog() throws Exception
    {
        // The length limit of 5 cuts "new value" down to "new v" in the answer.
        Engine.fire(request, "fireRequestString", 1, "old", "Name?", 5, false, false);
        EditText field = find(dialog().getWindow().getDecorView(), EditText.class);
        assertEquals("old", field.getText().toString());
        field.setText("new value");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("notifyString handle=1 result=0 text=new v", Engine.last("notifyString"));

        Engine.fire(request, "fireRequestString", 2, "old", "Name?", 0, true, false);
        // Cancelling the dialog answers result 1 with no text.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("notifyString handle=2 result=1 text=(null)", Engine.last("notifyString"));

        // A null initial text leaves the field empty, and the final flag asks for a password
        // field; accepting the empty field answers "" rather than "(null)".
        Engine.fire(request, "fireRequestString", 3, null, "Password?", 0, false, true);
        field = find(dialog().getWindow().getDecorView(), EditText.class);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("notifyString handle=3 result=0 text=", Engine.last("notifyString"));
    }

    @Test
    public void anExcelCellEditOffersTheFormulasOfEachCategory() throws Exception
    {
        // Returns a category object, passed in the array below; formula names and descriptions
        // pair up by index.
        Object sums = Engine.fire(request, "createFormulaCategory", "Maths", new String[] { "SUM()", "ABS()" },
                new String[] { "adds", "absolute value" });
        Object texts = Engine.fire(request, "createFormulaCategory", "Text", new String[] { "LEN()" }, new String[] { "length" });
        Engine.fire(request, "fireRequestExcelCellEdit", 4, "=", "Cell A1", 0, false, 2, new Object[] { sums, texts });

        View content = dialog().getWindow().getDecorView();
        ListView formulas = find(content, ListView.class);
        assertEquals("SUM() - adds", formulas.getAdapter().getItem(0));
        EditText field = find(content, EditText.class);
        // Places the cursor after "=", so the chosen formula is inserted there, giving "=ABS()".
        field.setSelection(1);
        // Position 1 selects the second entry of the first category, ABS().
        formulas.performItemClick(null, 1, 1);
        assertEquals("=ABS()", field.getText().toString());

        Spinner categories = find(content, Spinner.class);
        // Calls the listener directly to select the second category, which refills the list with
        // LEN().
        categories.getOnItemSelectedListener().onItemSelected(categories, null, 1, 1);
        assertEquals("LEN() - length", formulas.getAdapter().getItem(0));
        field.append("+1");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The answer is the field's whole text; the doubled "=" is the log's "text=" followed by
        // the formula.
        assertEquals("notifyExcelCellEdit handle=4 result=0 text==ABS()+1", Engine.last("notifyExcelCellEdit"));
    }

    @Test
    public void theClipboardIsReadOncePerNewText() throws Exception
    {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("t", "copied"));
        Engine.fire(request, "fireRequestGetClipboard", 5);
        // The first read returns the clip; the second returns null because the same text was
        // already handed over.
        assertEquals("notifyGetClipboard handle=5 result=0 text=copied", Engine.last("notifyGetClipboard"));
        Engine.fire(request, "fireRequestGetClipboard", 6);
        assertEquals("notifyGetClipboard handle=6 result=0 text=(null)", Engine.last("notifyGetClipboard"));

        // Opening a new document lets the unchanged clip be read once more.
        viewer.newIntent(Engine.view(file("other.txt", "x")));
        Engine.idle();
        Engine.fire(request, "fireRequestGetClipboard", 7);
        assertEquals("notifyGetClipboard handle=7 result=0 text=copied", Engine.last("notifyGetClipboard"));

        // After the clip is cleared and the activity is paused and resumed, there is nothing to
        // read.
        clipboard.clearPrimaryClip();
        viewer.pause().resume();
        Engine.fire(request, "fireRequestGetClipboard", 8);
        assertEquals("notifyGetClipboard handle=8 result=0 text=(null)", Engine.last("notifyGetClipboard"));
    }

    @Test
    public void aMessageIsHandedToAnEmailAppWithItsAttachments() throws Exception
    {
        File a = file("a.txt", "aaa");
        // The recipients go in as one comma-separated string and come out split in EXTRA_EMAIL;
        // the attachment travels as a stream URI whose path reads back its bytes.
        Engine.fire(request, "fireRequestMessageEdit", 9, 0, "me@x.org", "to1@x.org,to2@x.org", "cc@x.org", null,
                "Subject", "Body", new String[] { a.getPath() }, new String[] { "text/plain" });
        // The send intent is wrapped in a chooser and is taken out of EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertArrayEquals(new String[] { "to1@x.org", "to2@x.org" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("aaa", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        // A RESULT_OK from the chooser answers result 0.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("notifyMessageEdit handle=9 result=0 text=(null)", Engine.last("notifyMessageEdit"));

        // Two attachments switch the intent to ACTION_SEND_MULTIPLE with a list of stream URIs;
        // cancelling answers result 1.
        Engine.fire(request, "fireRequestMessageEdit", 10, 0, null, null, null, null, "Two", null,
                new String[] { a.getPath(), file("b.txt", "b").getPath() }, new String[] { "text/plain", "text/plain" });
        chooser = shadowOf(activity).getNextStartedActivity();
        send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("notifyMessageEdit handle=10 result=1 text=(null)", Engine.last("notifyMessageEdit"));

        // An attachment that does not exist answers result 2 at once.
        Engine.fire(request, "fireRequestMessageEdit", 11, 0, null, null, null, null, "Gone", null,
                new String[] { new File(dir.getRoot(), "missing").getPath() }, new String[] { "text/plain" });
        assertEquals("notifyMessageEdit handle=11 result=2 text=(null)", Engine.last("notifyMessageEdit"));
    }

    @Test
    public void imagesComeFromTheGalleryOrTheCamera() throws Exception
    {
        // Source 0 is the gallery, asked for with GET_CONTENT inside a chooser.
        Engine.fire(request, "fireRequestGetImage", 12, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picture = FileContent.share(file("picture.png", "PNGDATA"));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked content URI is handed to the engine as /cpcontent/item1.png, keeping the
        // picture's extension; the engine opens that name through the viewer's TGVFile, read here
        // by reflection.
        assertEquals("notifyGetImage handle=12 result=0 text=/cpcontent/item1.png", Engine.last("notifyGetImage"));
        // the engine reads the image through TGVFile
        Field field = RenvarenViewer.class.getDeclaredField("tgvFile");
        field.setAccessible(true);
        TGVFile tgvFile = (TGVFile) field.get(activity);
        assertTrue(tgvFile.fileOpen("/cpcontent/item1.png", 0) != null);

        // Source 1 starts the camera capture intent directly, without a chooser; cancelling
        // answers result 1.
        Engine.fire(request, "fireRequestGetImage", 13, 1);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("notifyGetImage handle=13 result=1 text=(null)", Engine.last("notifyGetImage"));
    }

    @Test
    public void uploadsAndTransitionsAreAccepted() throws Exception
    {
        // With a final argument of 4 the answer carries the name; with 1 it carries no text.
        Engine.fire(request, "fireRequestUploadDocument", 14, "/tmp/t.docx", "report.docx", "application/msword", 4);
        assertEquals("notifyUploadDocument handle=14 result=0 text=report.docx", Engine.last("notifyUploadDocument"));
        Engine.fire(request, "fireRequestUploadDocument", 15, "/tmp/t.docx", "report.docx", "application/msword", 1);
        assertEquals("notifyUploadDocument handle=15 result=0 text=(null)", Engine.last("notifyUploadDocument"));

        // A transition with code 0 is accepted with result 0.
        Engine.fire(request, "fireRequestTransitionEvent", 16, "http://example.com", null, false, 0);
        assertEquals("notifyTransition handle=16 result=0", Engine.last("notifyTransition"));
    }

    @Test
    public void aSavePathOutsideBoxOneCloudIsRefused() throws Exception
    {
        // When the viewer was not started from Box OneCloud, the save-path request is refused with
        // result 1.
        Engine.fire(request, "fireRequestGetSavePath", 20, "doc.txt");
        assertEquals("notifyGetSavePath handle=20 result=1 text=(null)", Engine.last("notifyGetSavePath"));
    }

    /**
     * Expects the request method to throw IllegalArgumentException, which reflection wraps in
     * InvocationTargetException. fail throws an AssertionError, which this catch does not take, so
     * a call that returns normally fails the test.
     */
    private void refused(String method, Object... args) throws Exception
    {
        try
        {
            Engine.fire(request, method, args);
            fail(method);
        }
        catch (InvocationTargetException e)
        {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void unknownCodesFromTheEngineAreRefused() throws Exception
    {
        // 99 lies outside the codes each request knows: the image source, the transition type and
        // the cell-edit type.
        refused("fireRequestGetImage", 17, 99);
        refused("fireRequestTransitionEvent", 18, "x", null, false, 99);
        refused("fireRequestExcelCellEdit", 19, "", "", 0, false, 99, new Object[0]);
    }
}
