/*
 * Robolectric tests that drive the viewer's touch, key and soft-keyboard input and read the calls
 * that reached the engine from Engine.log. Each test opens a fresh viewer before and destroys it
 * after, so each starts from a cleared log. The helpers build multi-pointer touch events and
 * down/up key pairs, and they strip the varying time field so logged pointer calls compare as
 * exact strings.
 */
package com.renvaren.tgv.app.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
    private ActivityController<RenvarenViewer> viewer;
    private RenvarenViewer activity;

    @Before
    public void open()
    {
        viewer = Engine.open(new Intent(Intent.ACTION_MAIN));
        activity = viewer.get();
    }

    @After
    public void close()
    {
        Engine.close(viewer);
    }

    /** A touch event with pointers at points {id, x, y}; index is the pointer that acts. */
    private boolean touch(int action, int index, int[]... points)
    {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = points[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][1];
            coords[i].y = points[i][2];
        }
        long now = SystemClock.uptimeMillis();
        // The acting pointer's index is shifted into the action bits, as MotionEvent packs
        // ACTION_POINTER_DOWN and UP; the event goes straight to the activity's onTouch.
        MotionEvent event = MotionEvent.obtain(now, now, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        return activity.onTouch(null, event);
    }

    private static int[] p(int id, int x, int y)
    {
        return new int[] { id, x, y };
    }

    private List<String> pointerCalls()
    {
        List<String> calls = new ArrayList<String>();
        // Timestamps vary between runs, so they are removed before comparing.
        for (String line : Engine.log())
            if (line.startsWith("pointer"))
                calls.add(line.replaceAll(" time=\\d+", ""));
        return calls;
    }

    @Test
    public void touchesReachTheEngineWithinTheWindowAndTheSlotTable()
    {
        touch(MotionEvent.ACTION_DOWN, 0, p(0, 10, 20));
        touch(MotionEvent.ACTION_POINTER_DOWN, 1, p(0, 10, 20), p(1, 50, 60));
        touch(MotionEvent.ACTION_MOVE, 0, p(0, 11, 21), p(1, 55, 65));
        touch(MotionEvent.ACTION_POINTER_UP, 0, p(0, 11, 21), p(1, 55, 65));
        // a release outside the window is clamped into it
        touch(MotionEvent.ACTION_UP, 0, p(1, -5, 100000));
        // Each finger id is sent plus 256 (finger 1 gives 257); the release at (-5, 100000) lands
        // at x 0 and y one below the display height.
        assertEquals("[pointerDown id=256 x=10 y=20, pointerDown id=257 x=50 y=60, pointerMove id=256 x=11 y=21, "
                + "pointerMove id=257 x=55 y=65, pointerUp id=256 x=11 y=21, pointerUp id=257 x=0 y="
                + (activity.getResources().getDisplayMetrics().heightPixels - 1) + "]", pointerCalls().toString());

        // a press outside the window is consumed and dropped
        int before = pointerCalls().size();
        // onTouch returns true for the dropped press, yet the log gains no pointer line.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 0, p(0, -1, 5)));
        assertEquals(before, pointerCalls().size());

        // ten fingers fill the table; an eleventh is not sent down, but its release is
        for (int id = 0; id < 11; id++)
            touch(MotionEvent.ACTION_DOWN, 0, p(id, 5, 5));
        // The earlier fingers were all released, so ids 0 to 9 took the ten slots; finger 10's
        // release is still sent, as 266.
        touch(MotionEvent.ACTION_UP, 0, p(10, 5, 5));
        List<String> calls = pointerCalls();
        assertTrue(calls.contains("pointerDown id=265 x=5 y=5"));
        assertFalse(calls.contains("pointerDown id=266 x=5 y=5"));
        assertEquals("pointerUp id=266 x=5 y=5", calls.get(calls.size() - 1));

        // a cancelled gesture releases every finger still down where it last was, freeing the table
        int sent = calls.size();
        // The cancel's own point at (-1, -1) is not used: the ten fingers are released at (5, 5),
        // the last being id 9, sent as 265.
        touch(MotionEvent.ACTION_CANCEL, 0, p(9, -1, -1));
        calls = pointerCalls();
        assertEquals(10, calls.size() - sent);
        assertEquals("pointerUp id=265 x=5 y=5", calls.get(calls.size() - 1));
        touch(MotionEvent.ACTION_DOWN, 0, p(10, 5, 5));
        // calls.size() is the index of the first line logged after the cancel, so this is the new
        // press.
        assertEquals("pointerDown id=266 x=5 y=5", pointerCalls().get(calls.size()));
    }

    private boolean key(int keyCode, int meta)
    {
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta);
        KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta);
        boolean handled = activity.onKeyDown(keyCode, down);
        // Down and up must agree on being handled, so the helper checks one against the other and
        // returns it.
        assertEquals(handled, activity.onKeyUp(keyCode, up));
        return handled;
    }

    @Test
    public void keysReachTheEngineAsCharactersCommandsAndSpecialKeys()
    {
        assertTrue(key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON));
        // Ctrl+C goes as one command code with flags 0, and its release as a matching keyRelease.
        assertTrue(Engine.got("keyPress key=0xE100 flags=0"));
        assertTrue(Engine.got("keyRelease key=0xE100"));
        assertTrue(key(KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
        assertTrue(Engine.got("keyPress key=0xE109 flags=0"));
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.META_SHIFT_ON));
        assertTrue(Engine.got("keyPress key=0xE10B flags=0"));
        assertTrue(key(KeyEvent.KEYCODE_A, 0));
        // A plain letter goes as its character code, 0x61 for 'a', and DEL goes as backspace, 0x8.
        assertTrue(Engine.got("keyPress key=0x61 flags=0"));
        assertTrue(key(KeyEvent.KEYCODE_DEL, 0));
        assertTrue(Engine.got("keyPress key=0x8 flags=0"));

        // refused: the volume keys, ctrl+shift with no command, and the menu key
        int sent = Engine.log().size();
        // Refused keys return false; only lines logged after sent are scanned below, and none may
        // be a key call.
        assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP, 0));
        // Ctrl with shift and C has no command, so it is refused, unlike ctrl+shift+home above.
        assertFalse(key(KeyEvent.KEYCODE_C, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        for (String line : Engine.log().subList(sent, Engine.log().size()))
            assertFalse(line, line.startsWith("key"));

        // the options menu that the menu key opens sends soft key 1
        assertFalse(activity.onCreateOptionsMenu(new RoboMenu()));
        // onCreateOptionsMenu returned false, so no menu is shown, yet a soft-key press and
        // release still reach the engine.
        assertTrue(Engine.got("keyPress key=0xE00D flags=0"));
        assertTrue(Engine.got("keyRelease key=0xE00D"));
    }

    @Test
    public void theSoftKeyboardsTextReachesTheEngine()
    {
        View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        InputConnection input = root.onCreateInputConnection(new EditorInfo());

        input.setComposingText("he", 1);
        input.commitText("hello", 1);
        // Deleting two characters before the cursor is sent as a commit of two backspaces.
        input.deleteSurroundingText(2, 0);
        input.setComposingText("wor", 1);
        // finishComposingText commits the pending composition as it stands.
        input.finishComposingText();

        List<String> ime = new ArrayList<String>();
        for (String line : Engine.log())
            if (line.startsWith("ime"))
                ime.add(line);
        assertEquals("[imeTextComposing \"he\", imeTextCommitted \"hello\", imeTextCommitted \"\b\b\", "
                + "imeTextComposing \"wor\", imeTextCommitted \"wor\"]", ime.toString());
    }

    @Test
    public void pausingReleasesFingersAndResumingActivatesAgain()
    {
        touch(MotionEvent.ACTION_DOWN, 0, p(3, 7, 8));
        viewer.pause();
        // Pausing releases finger 3 (id 259) at its last point, then logs hidden and deactivate,
        // in that order, as the last two lines.
        assertEquals("pointerUp id=259 x=7 y=8", Engine.last("pointerUp").replaceAll(" time=\\d+", ""));
        List<String> log = Engine.log();
        assertEquals("[hidden, deactivate]", log.subList(log.size() - 2, log.size()).toString());

        viewer.resume();
        log = Engine.log();
        // Resuming sends activate before exposed.
        assertEquals("[activate, exposed]", log.subList(log.size() - 2, log.size()).toString());
    }
}
