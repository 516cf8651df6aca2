/*
 * Robolectric tests that fire the engine's callbacks on the TGVApp instance through Engine.fire
 * and check how the viewer activity responds: soft keyboard, window flags, orientation, clipboard,
 * started intents, the content-URI map and finishing. Each test opens a fresh viewer and destroys
 * it afterwards. Engine.fire runs the main looper after each call, so its effects can be asserted
 * at once.
 */
package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.renvaren.tgv.lib.TGVFile;
import com.renvaren.tgv.lib.app.TGVApp;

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

@RunWith(RobolectricTestRunner.class)
public class EngineEventsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private ActivityController<RenvarenViewer> viewer;
    private RenvarenViewer activity;
    /**
     * Engine.fire invokes the callback methods on this instance, found by name and argument count.
     */
    private final TGVApp app = TGVApp.getInstance();

    @Before
    public void open()
    {
        // ACTION_MAIN with no data URI.
        viewer = Engine.open(new Intent(Intent.ACTION_MAIN));
        activity = viewer.get();
    }

    @After
    public void close()
    {
        // Pauses, stops and destroys the activity, so the next test starts from a new one.
        Engine.close(viewer);
    }

    @Test
    public void theViewerActsOnTheEnginesEvents() throws Exception
    {
        // The content frame's first child supplies the input connection used below.
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // inline text entry on: the keyboard shows, for secret text
        Engine.fire(app, "fireInlineTextEntry", true, true, false);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        EditorInfo info = new EditorInfo();
        InputConnection input = root.onCreateInputConnection(info);
        // Masking with the password variation checks only those bits of inputType, whatever class
        // bits are also set.
        assertEquals(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD, info.inputType & EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        // off: the pending composition is committed and the keyboard hidden
        input.setComposingText("ab", 1);
        Engine.fire(app, "fireInlineTextEntry", false, false, false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(Engine.got("imeTextCommitted \"ab\""));
        // Engine.last picks the latest keyboardVisible line, so lines logged when entry was turned
        // on do not count.
        assertEquals("keyboardVisible inline=1 visible=0", Engine.last("keyboardVisible"));

        // full screen off and on
        Engine.fire(app, "fireSetFullScreen", false);
        // A masked result of zero means the fullscreen flag is cleared.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Engine.fire(app, "fireSetFullScreen", true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        Engine.fire(app, "fireSetRequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        Engine.fire(app, "fireSetClipboardText", "copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // URLs: in the app's web view without history, otherwise by the intent's action
        Engine.fire(app, "fireStartActivityWithIntent", Intent.ACTION_VIEW, false, "http://example.com/a");
        // getNextStartedActivity hands out started intents in order, one per call, so each check
        // sees the intent of the fire just before it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com/a", started.getStringExtra("URL"));
        assertFalse(started.getBooleanExtra("HISTORY", true));
        Engine.fire(app, "fireStartActivityWithIntent", Intent.ACTION_VIEW, true, "http://example.com/b");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/b", started.getDataString());
        Engine.fire(app, "fireStartActivityWithIntent", Intent.ACTION_DIAL, false, "tel:123");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:123", started.getDataString());

        // the document closed: the content-URI map is cleared
        Field field = RenvarenViewer.class.getDeclaredField("tgvFile");
        // tgvFile is private in the viewer, so it is read by reflection.
        field.setAccessible(true);
        TGVFile tgvFile = (TGVFile) field.get(activity);
        File image = dir.newFile("pic.png");
        java.nio.file.Files.write(image.toPath(), new byte[] { 1, 2, 3 });
        // The image holds three bytes, so the provider opens a real, non-empty file; addContentUri
        // returns a name that fileOpen accepts.
        String name = tgvFile.addContentUri(FileContent.share(image));
        assertTrue(tgvFile.fileOpen(name, 0) != null);
        Engine.fire(app, "fireDocumentClosed");
        assertNull(tgvFile.fileOpen(name, 0));

        // a shutdown request of another type leaves the viewer running
        Engine.fire(app, "fireRequestShutdown", 2);
        // The test expects only type 1 to finish the activity.
        assertFalse(activity.isFinishing());
        Engine.fire(app, "fireRequestShutdown", 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSensorOrientationKeepsThePortrait() throws Exception
    {
        // Robolectric's default screen is in portrait
        Engine.fire(app, "fireSetRequestedOrientation", 5);
        // The requested value 5 is not kept as given; the viewer asks for sensor portrait instead.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    private String fatalMessage()
    {
        // Takes the most recent dialog, asserts that it is showing and returns its message text,
        // so each check reads the dialog of the fire just before it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void initFailuresAndFatalErrorsShowTheFatalDialog() throws Exception
    {
        Engine.fire(app, "fireFatal");
        assertEquals(activity.getString(R.string.error_msg_fatal), fatalMessage());

        Engine.fire(app, "fireInitFailed", 99);
        // An init code with no message of its own, such as 99, gets the unknown-error text.
        assertEquals(activity.getString(R.string.init_error_unknown), fatalMessage());

        Engine.fire(app, "fireInitFailed", 1);
        assertEquals(activity.getString(R.string.init_error_license), fatalMessage());
        // after a failed start, a shutdown request does not finish the viewer; OK does
        Engine.fire(app, "fireRequestShutdown", 1);
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the click posted run before isFinishing is checked.
        Engine.idle();
        assertTrue(activity.isFinishing());
    }
}
