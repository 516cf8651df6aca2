/*
 * Hosts the TGV library inside an Android Activity and routes screen, key, soft keyboard,
 * clipboard, locale and card events to it. setupCoreComponents builds a FrameLayout root
 * (ViewWithBIC), runs a one-time EGL probe to choose a GL or software display, and registers the
 * DRM check plus network, SD card and zoom listeners. onTouch keeps a ten-slot table of fingers
 * that are down, so releases, cancels and pauses can always send tgvApp a pointerUp at a known
 * position. onKeyDown and onKeyUp turn hardware keys into characters, commands or special keys,
 * and the RenvarenBIC input connection passes composing and committed soft keyboard text to
 * tgvApp. The initOK flag is set only by setupCoreComponents, and onResume, onPause and onDestroy
 * do no TGV work until it is true.
 */
package com.renvaren.tgv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.renvaren.tgv.lib.TGVCommand;
import com.renvaren.tgv.lib.TGVCore;
import com.renvaren.tgv.lib.TGVDisplay;
import com.renvaren.tgv.lib.TGVDisplayInterface;
import com.renvaren.tgv.lib.TGVDisplayListener;
import com.renvaren.tgv.lib.TGVFileSys;
import com.renvaren.tgv.lib.TGVGlDisplay;
import com.renvaren.tgv.lib.TGVGlRenderer;
import com.renvaren.tgv.lib.TGVKey;
import com.renvaren.tgv.lib.TGVLog;
import com.renvaren.tgv.lib.TGVNetwork;
import com.renvaren.tgv.lib.TGVPointer;
import com.renvaren.tgv.lib.TGVSystem;
import com.renvaren.tgv.lib.TGVTcp;
import com.renvaren.tgv.lib.TGVVideo;
import com.renvaren.tgv.lib.app.TGVApp;
import com.renvaren.tgv.lib.control.TGVControl;
import com.renvaren.tgv.lib.control.TGVControlAdapter;
import com.renvaren.tgv.lib.control.TGVControlListener;
import com.renvaren.tgv.lib.control.TGVControlZoomEvent;
import com.renvaren.tgv.lib.locale.TGVLocale;
import com.renvaren.tgv.lib.locale.TGVLocaleLocales;

import java.lang.reflect.Method;
import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL11;

/**
 * TGV base Activity hosting the TGV display and routing touch, key and soft
 * keyboard input to the TGV library.
 */
public abstract class TGVBase extends Activity implements View.OnTouchListener, TGVDisplayListener, DRMChecker.DRMCallback
{
  /**
   * Tag for logging purposes.
   */
  private static final String debugTag = "TGVViewer";

  /**
   * Maximum supported number of simultaneous touch points.
   */
  private static final int MAX_TOUCHES = 10;

  /**
   * A database of touch input points.
   */
  private TGVTouchPoint[] touchPoints;

  /**
   * The display manager.
   */
  protected TGVDisplayInterface tgvDisplay;

  /**
   * Licence checker.
   */
  private DRMChecker drmChecker;

  /**
   * File system interface.
   */
  private TGVFileSys tgvFileSys;

  /**
   * Card state receiver.
   */
  private CardStateBroadcastReceiver csbr;

  /**
   * The entry point into the Tgv library - interacting with the Tgv library
   * should be done via this pointer to the tgvApp subsystem.
   */
  protected TGVApp tgvApp;

  /**
   * @see TGVVideo
   */
  protected TGVVideo tgvVideo;

  /**
   * Directory passed to the TGVCore constructor when it is not null; when it is null,
   * setupCoreComponents uses the TGVCore(Context) constructor instead. Only the two TGVBase
   * constructors set it.
   */
  protected String libraryPath = null;

  /**
   * @see TGVNetwork
   */
  private TGVNetwork tgvNetwork;

  /**
   * TGVControl.
   */
  protected TGVControl tgvControl;

  /**
   * Holds the adapter that setupCoreComponents registers with tgvControl, so that doCleanUp can
   * remove that same instance.
   */
  private TGVControlListener tgvControlListener;

  /**
   * Both reflectors are created in setupCoreComponents. onKeyDown, onKeyUp and onTouch use them
   * without a null check, so they rely on setup having run first.
   */
  private TouchScreenReflector tsReflector;
  private KeyEventReflector keyEventReflector;

  /**
   * Static, so the EGL probe in gpuRenderingCapable runs at most once per process and later
   * Activity instances reuse its result. UNDETECTED means the probe has not run yet.
   */
  private static GpuCapability gpuCapable = GpuCapability.UNDETECTED;
  /**
   * Set to true at the start of setupCoreComponents and back to false by cancelCreate. While it is
   * false, onResume, onPause and onDestroy skip all TGV work, including doCleanUp.
   */
  protected boolean initOK = false;

  /**
   * Root view hosting the display.
   */
  protected ViewWithBIC viewGroup;

  /**
   * setupCoreComponents creates this only if it is still null, so a subclass can assign its own
   * TGVCore before setup runs.
   */
  protected TGVCore tgvCore = null;

  /**
   * While true, getClipboardText reads the system clipboard. On API 11 and later the read sets it
   * to false, so later calls return null until onResume or setupCoreComponents sets it to true
   * again.
   */
  public boolean getNewClipboardText = true;
  public String lastUniqueClipboardText = null;

  /**
   * A subclass sets this to true before super.onCreate runs in order to skip the automatic
   * setupCoreComponents call. It must then call setupCoreComponents itself, because initOK, the
   * touch table and both reflectors are only created there.
   */
  protected boolean deferCoreSetup = false;

  /**
   * Starting zoom value. The control listener registered in setupCoreComponents overwrites it, and
   * the two bounds below, each time a zoom event arrives, casting the event's values to int.
   */
  protected int zoomLevel = 64 * 1024;
  private int minZoom;
  private int maxZoom;

  /**
   * Adds to the root FrameLayout, so it needs viewGroup from setupCoreComponents. A FrameLayout
   * draws later children on top, so a view added here lies above the display.
   */
  public final void addView(final View v)
  {
    viewGroup.addView(v);
  }

  public final void removeView(final View v)
  {
    viewGroup.removeView(v);
  }

  /**
   * Set the fullscreen window flag.
   * 
   * @param hideTitle whether the title needs to be hidden or not
   */
  public void setFullscreen(final boolean hideTitle)
  {
    if (hideTitle)
    {
      setNoTitle();
    }

    // Because the mask and the value are the same flag, only the fullscreen bit changes and the
    // other window flags are left alone.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * No window title.
   */
  public void setNoTitle()
  {
    // The platform accepts requestWindowFeature only before the content view is set, so this has
    // to run before setupCoreComponents calls setContentView.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
  }

  /**
   * Unlike setFullscreen, this only adds or clears the fullscreen flag and never asks for a title
   * change, so it can be called at any time to toggle fullscreen.
   */
  @SuppressWarnings("deprecation")
  public void setFullScreen2(boolean enable)
  {
    if (enable)
    {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    else
    {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  /**
   * Will set the contents of the clipboard to 'text'.
   * 
   * @param text The text to place on the clipboard.
   */
  public void setClipboardText(final String text)
  {
    // Below API 11 only the text-only android.text.ClipboardManager is available; from API 11 the
    // content ClipboardManager, which takes a ClipData, is used instead.
    if (Build.VERSION.SDK_INT < 11)
    {
      ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      if (clip != null)
      {
        clip.setText(text);
      }
    }
    else
    {
      // The first argument of newPlainText is only a descriptive label; the clipboard content is
      // the plain text item.
      ClipData cd = ClipData.newPlainText("SmartOffice", text);
      android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
      if ((clip != null) && (cd != null))
      {
        clip.setPrimaryClip(cd);
      }
    }
  }

  /**
   * Get the contents of the clipboard.
   * 
   * @return The contents of the clipboard.
   */
  public String getClipboardText()
  {
    String s = null;
    // The read happens only while the flag is set; otherwise the method returns null without
    // touching the clipboard.
    if (getNewClipboardText)
    {
      if (Build.VERSION.SDK_INT < 11)
      {
        ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Null or empty clipboard text leaves s null, so callers see no difference between an
        // empty clipboard and no clipboard service.
        if ((clip != null) && (clip.getText() != null) && (clip.getText().toString().length() > 0))
        {
          s = clip.getText().toString();
        }
      }
      else
      {
        ClipData cd = null;
        android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The flag is cleared before the clipboard is read, even when the clipboard is empty. A
        // second call before the next onResume therefore returns null. The pre-11 branch above
        // never clears the flag.
        getNewClipboardText = false;

        if (clip != null && clip.hasPrimaryClip())
        {
          cd = clip.getPrimaryClip();
        }

        if (cd != null)
        {
          // Only the first item of the clip is used.
          CharSequence textToPaste = null;
          ClipData.Item item = cd.getItemAt(0);
          if(item != null)
          {
            textToPaste = item.getText();
          }

          // An item that holds only a URI or an intent has no text, so it also yields null.
          if (textToPaste != null && textToPaste.length() > 0)
          {
            s = textToPaste.toString();
          }
        }
      }
    }
    return s;
  }

  /**
   * Will start an activity by providing it with the Uri in 'url'. See static
   * members of Intent for available values in 'action'.
   * 
   * @param action The action.
   * @param url The url.
   */
  public void startActivityWithIntent(final String action, final String url)
  {
    // Uri.parse does not validate the string. startActivity throws ActivityNotFoundException when
    // no installed activity handles the action and data pair.
    Uri uri = Uri.parse(url);
    Intent intent = new Intent(action, uri);
    startActivity(intent);
  }

  /**
   * Determine if TGV is interested in the particular key press detected by this
   * android device.
   * 
   * @param key
   */
  protected boolean keyCodeIsRelevantToOurInterests(int key)
  {
    // translateSpecialKey maps the volume keys to these two zoom values. Rejecting them here makes
    // onKeyDown and onKeyUp return false, which leaves volume key events to the platform's default
    // handling.
    if (key == TGVKey.DED_ZOOM_IN.getValue() || key == TGVKey.DED_ZOOM_OUT.getValue())
      return false;

    return true;
  }

  /**
   * Defines android specific behaviour on key down. Printable characters,
   * newline, backspace and translated commands are sent onto TGV.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    // Worked cases: Ctrl+C becomes COPY's value through translateCommand. Shift+DPAD_LEFT has no
    // Unicode character, so it becomes SelectionCharBack. A plain DEL also has none and becomes
    // BACKSPACE through translateSpecialKey. Shift+a already has the character 'A', so it is sent
    // unchanged.
    boolean handled = false;
    int key = msg.getUnicodeChar();
    // Tests the state reported for this event, before trackCtrlKey records any change this event
    // makes, so pressing Ctrl on its own is not yet seen as Ctrl held.
    boolean isCtrlPressed = keyEventReflector.isCtrlPressed(msg);
    boolean isShiftPressed = msg.isShiftPressed();

    // Track ctrl key state for API levels less than Honeycomb.
    keyEventReflector.trackCtrlKey(keyCode, true);

    if (isCtrlPressed)
    {
      // Every Ctrl chord replaces the character, including keys translateCommand does not list.
      // Those become TGVCommand.NONE's value, and the filter below then decides whether that value
      // is sent.
      key = translateCommand(keyCode, isCtrlPressed, isShiftPressed).getValue();
    }
    else if ((key == 0) && (isShiftPressed))
    {
      key = translateCommand(keyCode, false, isShiftPressed).getValue();
    }
    else if (key == 0)
    {
      key = translateSpecialKey(keyCode).getValue();
    }

    // Values below a space are dropped, except newline and backspace. Translated command and key
    // values face the same numeric test, so whether one reaches TGV depends on the value
    // TGVCommand or TGVKey gives it.
    if ((key < 0x20) && (key != 0x0A) && (key != 0x08))
    {
      // Key is not a printable character.
      handled = false;
    }
    else
    {
      handled = keyCodeIsRelevantToOurInterests(key);
    }

    if (handled)
    {
      // The second argument is always 0 from this path.
      tgvApp.keyPress(key, 0);
    }
    return handled;
  }

  /**
   * Defines android specific behaviour on handling of key up events. Similar
   * behaviour to onKeyDown.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent msg)
  {
    // The translation and the filter match onKeyDown exactly. This keeps each keyPress that TGV
    // receives paired with a keyRelease of the same value.
    boolean handled = false;
    int key = msg.getUnicodeChar();
    boolean isCtrlPressed = keyEventReflector.isCtrlPressed(msg);
    boolean isShiftPressed = msg.isShiftPressed();

    // Track ctrl key state for API levels less than Honeycomb.
    keyEventReflector.trackCtrlKey(keyCode, false);

    if (isCtrlPressed)
    {
      key = translateCommand(keyCode, isCtrlPressed, isShiftPressed).getValue();
    }
    else if ((key == 0) && (isShiftPressed))
    {
      key = translateCommand(keyCode, false, isShiftPressed).getValue();
    }
    else if (key == 0)
    {
      key = translateSpecialKey(keyCode).getValue();
    }

    if ((key < 0x20) && (key != 0x0A) && (key != 0x08))
    {
      // Key is not a printable character.
      handled = false;
    }
    else
    {
      handled = keyCodeIsRelevantToOurInterests(key);
    }

    if (handled)
    {
      tgvApp.keyRelease(key);
    }
    return handled;
  }

  /**
   * Defines android specific behaviour on the handling of MotionEvents from the
   * touch sensor. Multi-touch events are emulated by sending multiple pointer
   * messages to the TGV library.
   */
  @Override
  public boolean onTouch(View v, MotionEvent e)
  {
    // The pointer count comes through the reflector, which reports 1 on platforms without the
    // multi-touch API, so those devices always take the single-pointer paths below.
    final int numTouches = tsReflector.getPointerCount(e);
    final long eventTime = e.getEventTime();
    final int action = e.getAction() & MotionEvent.ACTION_MASK;
    // For ACTION_POINTER_DOWN and ACTION_POINTER_UP, the index of the finger that changed is
    // packed into the action bits. For example, a second finger lifting at index 1 gives
    // pointerIndex 1; for other actions the field is 0.
    final int pointerIndex = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    // Android pointer ids are offset by TOUCHBASE. The slot table stores these offset ids, and TGV
    // receives them.
    int touchId = tsReflector.getPointerId(e, pointerIndex) + TGVPointer.TOUCHBASE.getValue();
    int x = 0;
    int y = 0;
    Rect windowVisibleDisplayFrame = new Rect();

    // The visible frame bounds the coordinates below. A press or move outside it is consumed
    // without reaching TGV.
    viewGroup.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
    // With a single pointer the plain getters are used. With several, the reflected per-index
    // getters read the finger that pointerIndex names.
    if (numTouches > 1)
    {
      x = tsReflector.getX(e, pointerIndex);
      y = tsReflector.getY(e, pointerIndex);
    }
    else
    {
      x = (int) e.getX();
      y = (int) e.getY();
    }

    // Releases and cancels are clamped rather than dropped, so TGV always receives a pointerUp for
    // the finger. For example, in a 720 pixel wide frame a release at x = -5 is sent at x = 0 and
    // one at x = 800 is sent at x = 719.
    if ((action == MotionEvent.ACTION_UP) || (action == TouchScreenReflector.ACTION_POINTER_UP)
        || (action == MotionEvent.ACTION_CANCEL))
    {
      // Trap events that are out of bounds of the window and bring them
      // back into range for primary release events otherwise the display will get "stuck".
      if (x < 0)
      {
        x = 0;
      }
      if (y < 0)
      {
        y = 0;
      }
      if (x >= windowVisibleDisplayFrame.width())
      {
        x = windowVisibleDisplayFrame.width() - 1;
      }
      if (y >= windowVisibleDisplayFrame.height())
      {
        y = windowVisibleDisplayFrame.height() - 1;
      }
    }
    else if ((x < 0) || (y < 0) || (x >= windowVisibleDisplayFrame.width()) ||
             (y >= windowVisibleDisplayFrame.height()))
    {
      // Refuse to process touch events outside our window
      return true;
    }
    
    // Events outside the frame that are not releases or cancels have already returned true. They
    // are consumed without reaching TGV, and a press that starts outside never takes a touch slot.
    switch (action)
    {
      case MotionEvent.ACTION_DOWN:
      case TouchScreenReflector.ACTION_POINTER_DOWN:
        // Declared here because the loops in the later cases reuse it; the down case leaves it at
        // the slot it filled, or at MAX_TOUCHES.
        int i;
        for (i = 0; i < MAX_TOUCHES; i++)
        {
          // Takes the first free slot. The stored position gives a later cancel or onPause a point
          // to release the finger at.
          if (touchPoints[i].id == TGVTouchPoint.INVALID_TOUCH_ID)
          {
            touchPoints[i].id = touchId;
            touchPoints[i].lastX = x;
            touchPoints[i].lastY = y;
            break;
          }
        }

        // i equals MAX_TOUCHES only when no slot was free, for example for an eleventh finger held
        // down. That press is not forwarded to TGV and gets no slot.
        if (i != MAX_TOUCHES)
        {
          tgvApp.pointerDown(touchId, eventTime, x, y);
        }
        break;
      case MotionEvent.ACTION_UP:
      case TouchScreenReflector.ACTION_POINTER_UP:
        // Frees the slot holding this id, if there is one. pointerUp is sent even when no slot
        // matched, such as for a finger whose press found the table full.
        for (i = 0; i < MAX_TOUCHES; i++)
        {
          if (touchPoints[i].id == touchId)
          {
            touchPoints[i].id = TGVTouchPoint.INVALID_TOUCH_ID;
            break;
          }
        }
        tgvApp.pointerUp(touchId, eventTime, x, y);
        break;
      case MotionEvent.ACTION_CANCEL:
        // The platform ended the gesture: release every touch still down, at its last place.
        for (i = 0; i < MAX_TOUCHES; i++)
        {
          if (touchPoints[i].id != TGVTouchPoint.INVALID_TOUCH_ID)
          {
            // Each slot's stored last position is used, not the cancel event's coordinates,
            // because those coordinates describe only one pointer.
            tgvApp.pointerUp(touchPoints[i].id, eventTime, touchPoints[i].lastX, touchPoints[i].lastY);
            touchPoints[i].id = TGVTouchPoint.INVALID_TOUCH_ID;
          }
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // On the single-pointer path only the finger from pointerIndex is updated, using x and y
        // as clamped or checked above.
        if (numTouches == 1)
        {
          for (i = 0; i < MAX_TOUCHES; i++)
          {
            if (touchPoints[i].id == touchId)
            {
              touchPoints[i].lastX = x;
              touchPoints[i].lastY = y;
              break;
            }
          }
          tgvApp.pointerMove(touchId, eventTime, x, y);
        }
        else
        {
          // Forward a move for every pointer in the event.
          for (i = 0; i < numTouches; i++)
          {
            // touchId, x and y are overwritten for each finger in the event. These per-finger
            // positions skip the bounds check above, which tested only the pointerIndex finger.
            touchId = tsReflector.getPointerId(e, i) + TGVPointer.TOUCHBASE.getValue();
            x = tsReflector.getX(e, i);
            y = tsReflector.getY(e, i);
            // A finger with no slot, such as one past the tenth, still has its move forwarded but
            // keeps no stored position.
            for (int j = 0; j < MAX_TOUCHES; j++)
            {
              if (touchPoints[j].id == touchId)
              {
                touchPoints[j].lastX = x;
                touchPoints[j].lastY = y;
                break;
              }
            }
            tgvApp.pointerMove(touchId, eventTime, x, y);
          }
        }
        break;
      default:
    }
    // Returning true consumes every event that reaches here, so the display view never handles
    // touches itself.
    return true;
  }

  /**
   * Helper method to ensure resources are released.
   */
  private void doCleanUp()
  {
    // Each resource is nulled after release, so a second call skips it. This happens when onPause
    // cleans up on finishing and onDestroy then runs. The control listener removal runs on every
    // call.
    if (this.drmChecker != null)
    {
      this.drmChecker.cleanUp();
      this.drmChecker = null;
    }

    if (this.csbr != null)
    {
      this.csbr.unregister();
      this.csbr = null;
    }

    if (this.tgvNetwork != null)
    {
      this.tgvNetwork.unregisterNetworkStateBroadcastReceiver();
      this.tgvNetwork = null;
    }

    this.tgvControl.removeControlListener(this.tgvControlListener);
  }

  /**
   * Standard android lifecycle restart callback.
   */
  @Override
  public void onRestart()
  {
    TGVLog.d(debugTag, "onRestart");

    super.onRestart();
  }

  /**
   * Standard android lifecycle resume callback.
   */
  @Override
  public void onResume()
  {
    TGVLog.d(debugTag, "onResume");

    super.onResume();
    // Before setup has run, tgvApp is not set, so the guard keeps resume from calling it.
    if (this.initOK)
    {
      // Re-arms the clipboard read, so the first paste after returning picks up text copied in
      // another app.
      getNewClipboardText = true;
      tgvApp.activate();
      tgvApp.exposed();
    }
  }

  /**
   * Standard android lifecycle pause callback.
   */
  @Override
  public void onPause()
  {
    TGVLog.d(debugTag, "onPause:" + this.isFinishing());

    if (this.initOK)
    {
      // A finishing Activity releases its resources here. It does not send hidden and deactivate,
      // and onDestroy's later cleanup call then finds the resources already nulled.
      if (this.isFinishing() == true)
      {
        doCleanUp();
      }
      else
      {
        // Release any touches still down in order to terminate any in
        // progress drawing/selecting/moving events.
        for (int i = 0; i < MAX_TOUCHES; i++)
        {
          if (touchPoints[i].id != TGVTouchPoint.INVALID_TOUCH_ID)
          {
            // The release uses the current wall-clock time, because there is no MotionEvent to
            // take a time from.
            tgvApp.pointerUp(touchPoints[i].id, System.currentTimeMillis(), touchPoints[i].lastX, touchPoints[i].lastY);
            touchPoints[i].id = TGVTouchPoint.INVALID_TOUCH_ID;
          }
        }
        // hidden then deactivate is the reverse of onResume's activate then exposed.
        tgvApp.hidden();
        tgvApp.deactivate();
      }
    }
    super.onPause();
  }

  /**
   * Standard android lifecycle onStop callback.
   */
  @Override
  protected void onStop()
  {
    TGVLog.d(debugTag, "onStop:" + this.isFinishing());

    super.onStop();
  }

  /**
   * Estimate a heap size in KB from three quarters of the memory available
   * above the low memory threshold, never less than the given minimum.
   * 
   * @param minHeapSizeKb Minimum heap size in Kb.
   */
  public int getMaxHeap(int minHeapSizeKb)
  {
    // Worked example: availMem minus threshold of 419430400 bytes gives 314572800 at 75%, then
    // 307200 KB. With minHeapSizeKb of 65536, the result is 307200.
    ActivityManager actvityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    int result = minHeapSizeKb;

    if (actvityManager == null)
    {
      TGVLog.d(debugTag, "Error: getMaxHeap could not obtain ACTIVITY_SERVICE");
    }
    else
    {
      ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();

      if (mInfo == null)
      {
        TGVLog.d(debugTag, "Error: getMaxHeap could not instantiate MemoryInfo");
      }
      else
      {
        actvityManager.getMemoryInfo(mInfo);
        // When available memory is below the low-memory threshold, heap is negative, and the
        // comparison below keeps the minimum.
        long heap = mInfo.availMem - mInfo.threshold;

        heap = (heap * 75) / 100;
        heap /= 1024;

        if (result < heap)
        {
          // The cast to int is safe here because heap has already been divided down to kilobytes.
          result = (int) heap;
        }
        TGVLog.d(debugTag, "Maximum Heap Size: " + result + " KB");
      }
    }

    return result;
  }

  /**
   * Passed to showSoftInput by ViewWithBIC.showSoftKeyboard. A subclass can override it to request
   * the keyboard with a different flag.
   */
  public int getInputFlag()
  {
    return InputMethodManager.SHOW_FORCED;
  }

  /**
   * Notify TGV library what the locale of the android device is.
   */
  public void setLocale()
  {
    // Uses the JVM default locale, which on Android follows the device language setting.
    this.setLocale(Locale.getDefault());
  }

  /**
   * Notify the TGV library about the desired application language.
   * 
   * @param thisLocale A java Locale representing the desired locale.
   */
  public void setLocale(Locale thisLocale)
  {
    TGVLocale locale = TGVLocale.getInstance();

    TGVLog.d(debugTag, "setLocale():" + thisLocale.toString());
    // Locale.equals compares language, country and variant together. So Locale.ENGLISH matches
    // only a bare "en". A locale such as en_AU matches no branch, since there is no "en_" prefix
    // test, and falls to the final UK English default.
    if (thisLocale.equals(Locale.UK))
    {
      // UK English locale is required.
      locale.set(TGVLocaleLocales.ENGLISH_UNITED_KINGDOM);
    }
    else if (thisLocale.equals(Locale.ENGLISH))
    {
      // UK English locale is used when English is requested.
      locale.set(TGVLocaleLocales.ENGLISH_UNITED_KINGDOM);
    }
    else if (thisLocale.equals(Locale.CANADA_FRENCH))
    {
      // Canadian French locale is required.
      locale.set(TGVLocaleLocales.FRENCH_CANADA);
    }
    else if (thisLocale.equals(Locale.FRANCE) || thisLocale.equals(Locale.FRENCH))
    {
      // French France locale is required.
      locale.set(TGVLocaleLocales.FRENCH_FRANCE);
    }
    else if (thisLocale.equals(Locale.CHINA) || thisLocale.equals(Locale.CHINESE) || 
             thisLocale.equals(Locale.SIMPLIFIED_CHINESE) || thisLocale.equals(Locale.PRC))
    {
      // Mainland China locale is required.
      locale.set(TGVLocaleLocales.CHINESE_CHINA);
    }
    else if (thisLocale.equals(Locale.TRADITIONAL_CHINESE))
    {
      // Taiwan locale is required.
      locale.set(TGVLocaleLocales.CHINESE_TAIWAN);
    }
    else if (thisLocale.equals(Locale.GERMAN) || thisLocale.equals(Locale.GERMANY))
    {
      // German locale is required.
      locale.set(TGVLocaleLocales.GERMAN_GERMANY);
    }
    else if (thisLocale.equals(Locale.ITALIAN) || thisLocale.equals(Locale.ITALY))
    {
      // Italian locale is required.
      locale.set(TGVLocaleLocales.ITALIAN_ITALY);
    }
    else if (thisLocale.equals(Locale.JAPAN) || thisLocale.equals(Locale.JAPANESE))
    {
      // Japanese locale is required.
      locale.set(TGVLocaleLocales.JAPANESE_JAPAN);
    }
    else if (thisLocale.equals(Locale.KOREA) || thisLocale.equals(Locale.KOREAN))
    {
      // Korean locale is required.
      locale.set(TGVLocaleLocales.KOREAN_KOREA);
    }
    else if (thisLocale.equals(Locale.US))
    {
      // American locale is required.
      locale.set(TGVLocaleLocales.ENGLISH_UNITED_STATES);
    }
    else if (thisLocale.toString().equals("pl_PL"))
    {
      // The exact-match tests come before the prefix tests, so specific regions win. For example,
      // pt_BR becomes PORTUGUESE_BRAZIL through its exact test, while pt_AO reaches the "pt_"
      // prefix and becomes PORTUGUESE_PORTUGAL.
      locale.set(TGVLocaleLocales.POLISH_POLAND);
    }
    else if (thisLocale.toString().equals("ru_RU"))
    {
      locale.set(TGVLocaleLocales.RUSSIAN_RUSSIA);
    }
    else if (thisLocale.toString().equals("tr_TR"))
    {
      locale.set(TGVLocaleLocales.TURKISH_TURKEY);
    }
    else if (thisLocale.toString().equals("pt_PT"))
    {
      locale.set(TGVLocaleLocales.PORTUGUESE_PORTUGAL);
    }
    else if (thisLocale.toString().equals("es_ES"))
    {
      locale.set(TGVLocaleLocales.SPANISH_SPAIN);
    }
    else if (thisLocale.toString().equals("ar_AR"))
    {
      locale.set(TGVLocaleLocales.ARABIC);
    }
    else if (thisLocale.toString().equals("bn_IN"))
    {
      locale.set(TGVLocaleLocales.BEGALI_INDIA);
    }
    else if (thisLocale.toString().equals("hr_HR"))
    {
      locale.set(TGVLocaleLocales.CROATIAN_CROATIA);
    }
    else if (thisLocale.toString().equals("cs_CZ"))
    {
      locale.set(TGVLocaleLocales.CZECH_CZECH_REPUBLIC);
    }
    else if (thisLocale.toString().equals("da_DK"))
    {
      locale.set(TGVLocaleLocales.DANISH_DENMARK);
    }
    else if (thisLocale.toString().equals("nl_NL"))
    {
      locale.set(TGVLocaleLocales.DUTCH_THE_NETHERLANDS);
    }
    else if (thisLocale.toString().equals("fi_FI"))
    {
      locale.set(TGVLocaleLocales.FINNISH_FINLAND);
    }
    else if (thisLocale.toString().equals("el_GR"))
    {
      locale.set(TGVLocaleLocales.GREEK_GREECE);
    }
    else if (thisLocale.toString().equals("gu_IN"))
    {
      locale.set(TGVLocaleLocales.GUJARATI_INDIA);
    }
    else if (thisLocale.toString().equals("he_IL"))
    {
      locale.set(TGVLocaleLocales.HEBREW_ISRAEL);
    }
    // iw_IL should fit the same language set as he_IL.
    else if (thisLocale.toString().equals("iw_IL"))
    {
      locale.set(TGVLocaleLocales.HEBREW_ISRAEL);
    }
    else if (thisLocale.toString().equals("hi_IN"))
    {
      locale.set(TGVLocaleLocales.HINDI_INDIA);
    }
    else if (thisLocale.toString().equals("hu_HU"))
    {
      locale.set(TGVLocaleLocales.HUNGARIAN_HUNGARY);
    }
    else if (thisLocale.toString().equals("kn_IN"))
    {
      locale.set(TGVLocaleLocales.KANNADA_INDIA);
    }
    else if (thisLocale.toString().equals("ml_IN"))
    {
      locale.set(TGVLocaleLocales.MALAYALAM_INDIA);
    }
    else if (thisLocale.toString().equals("mr_IN"))
    {
      locale.set(TGVLocaleLocales.MARATHI_INDIA);
    }
    else if (thisLocale.toString().equals("no_NO"))
    {
      locale.set(TGVLocaleLocales.NORWEGIAN);
    }
    else if (thisLocale.toString().equals("pt_BR"))
    {
      locale.set(TGVLocaleLocales.PORTUGUESE_BRAZIL);
    }
    else if (thisLocale.toString().equals("pa_IN"))
    {
      locale.set(TGVLocaleLocales.PUNJABI_INDIA);
    }
    else if (thisLocale.toString().equals("ro_RO"))
    {
      locale.set(TGVLocaleLocales.ROMANIAN_ROMANIA);
    }
    else if (thisLocale.toString().equals("sk_SK"))
    {
      locale.set(TGVLocaleLocales.SLOVAK_SLOVAKIA);
    }
    else if (thisLocale.toString().equals("es_AR") || thisLocale.toString().equals("es_BO") || thisLocale.toString().equals("es_CL")
             || thisLocale.toString().equals("es_CO") || thisLocale.toString().equals("es_CR") || thisLocale.toString().equals("es_DO")
             || thisLocale.toString().equals("es_EC") || thisLocale.toString().equals("es_GT") || thisLocale.toString().equals("es_HN")
             || thisLocale.toString().equals("es_MX") || thisLocale.toString().equals("es_NI") || thisLocale.toString().equals("es_PA")
             || thisLocale.toString().equals("es_PE") || thisLocale.toString().equals("es_PR") || thisLocale.toString().equals("es_PY")
             || thisLocale.toString().equals("es_SV") || thisLocale.toString().equals("es_US") || thisLocale.toString().equals("es_UY")
             || thisLocale.toString().equals("es_VE"))
    {
      // Only the listed Latin American and US Spanish regions map to SPANISH_MEXICO. An unlisted
      // region such as es_GQ falls through to the "es_" prefix and becomes SPANISH_SPAIN.
      locale.set(TGVLocaleLocales.SPANISH_MEXICO);
    }
    else if (thisLocale.toString().equals("sv_SE"))
    {
      locale.set(TGVLocaleLocales.SWEDISH_SWEDEN);
    }
    else if (thisLocale.toString().equals("ta_IN"))
    {
      locale.set(TGVLocaleLocales.TAMIL_INDIA);
    }
    else if (thisLocale.toString().equals("te_IN"))
    {
      locale.set(TGVLocaleLocales.TELUGU_INDIA);
    }
    else if (thisLocale.toString().equals("th_TH"))
    {
      locale.set(TGVLocaleLocales.THAI_THAILAND);
    }
    else if (thisLocale.toString().equals("uk_UA"))
    {
      locale.set(TGVLocaleLocales.UKRAINIAN_UKRAINE);
    }
    else if (thisLocale.toString().equals("vi_VN"))
    {
      locale.set(TGVLocaleLocales.VIETNAMESE_VIETNAM);
    }
    else if (thisLocale.toString().startsWith("pl_"))
    {
      // The prefix fallbacks cover regions not matched above. For example, de_AT becomes
      // GERMAN_GERMANY, fr_BE becomes FRENCH_FRANCE, and zh_HK or zh_SG become CHINESE_CHINA;
      // zh_TW was already taken by Locale.TRADITIONAL_CHINESE.
      locale.set(TGVLocaleLocales.POLISH_POLAND);
    }
    else if (thisLocale.toString().startsWith("ru_"))
    {
      locale.set(TGVLocaleLocales.RUSSIAN_RUSSIA);
    }
    else if (thisLocale.toString().startsWith("tr_"))
    {
      locale.set(TGVLocaleLocales.TURKISH_TURKEY);
    }
    else if (thisLocale.toString().startsWith("pt_"))
    {
      locale.set(TGVLocaleLocales.PORTUGUESE_PORTUGAL);
    }
    else if (thisLocale.toString().startsWith("es_"))
    {
      locale.set(TGVLocaleLocales.SPANISH_SPAIN);
    }
    else if (thisLocale.toString().startsWith("fr_"))
    {
      locale.set(TGVLocaleLocales.FRENCH_FRANCE);
    }
    else if (thisLocale.toString().startsWith("it_"))
    {
      locale.set(TGVLocaleLocales.ITALIAN_ITALY);
    }
    else if (thisLocale.toString().startsWith("ar_"))
    {
      locale.set(TGVLocaleLocales.ARABIC);
    }
    else if (thisLocale.toString().startsWith("bn_"))
    {
      locale.set(TGVLocaleLocales.BEGALI_INDIA);
    }
    else if (thisLocale.toString().startsWith("hr_"))
    {
      locale.set(TGVLocaleLocales.CROATIAN_CROATIA);
    }
    else if (thisLocale.toString().startsWith("cs_"))
    {
      locale.set(TGVLocaleLocales.CZECH_CZECH_REPUBLIC);
    }
    else if (thisLocale.toString().startsWith("da_"))
    {
      locale.set(TGVLocaleLocales.DANISH_DENMARK);
    }
    else if (thisLocale.toString().startsWith("de_"))
    {
      locale.set(TGVLocaleLocales.GERMAN_GERMANY);
    }
    else if (thisLocale.toString().startsWith("nl_"))
    {
      locale.set(TGVLocaleLocales.DUTCH_THE_NETHERLANDS);
    }
    else if (thisLocale.toString().startsWith("fi_"))
    {
      locale.set(TGVLocaleLocales.FINNISH_FINLAND);
    }
    else if (thisLocale.toString().startsWith("el_"))
    {
      locale.set(TGVLocaleLocales.GREEK_GREECE);
    }
    else if (thisLocale.toString().startsWith("gu_"))
    {
      locale.set(TGVLocaleLocales.GUJARATI_INDIA);
    }
    else if (thisLocale.toString().startsWith("he_"))
    {
      locale.set(TGVLocaleLocales.HEBREW_ISRAEL);
    }
    else if (thisLocale.toString().startsWith("hi_"))
    {
      locale.set(TGVLocaleLocales.HINDI_INDIA);
    }
    else if (thisLocale.toString().startsWith("hu_"))
    {
      locale.set(TGVLocaleLocales.HUNGARIAN_HUNGARY);
    }
    else if (thisLocale.toString().startsWith("ja_"))
    {
      locale.set(TGVLocaleLocales.JAPANESE_JAPAN);
    }
    else if (thisLocale.toString().startsWith("ko_"))
    {
      locale.set(TGVLocaleLocales.KOREAN_KOREA);
    }
    else if (thisLocale.toString().startsWith("kn_"))
    {
      locale.set(TGVLocaleLocales.KANNADA_INDIA);
    }
    else if (thisLocale.toString().startsWith("ml_"))
    {
      locale.set(TGVLocaleLocales.MALAYALAM_INDIA);
    }
    else if (thisLocale.toString().startsWith("mr_"))
    {
      locale.set(TGVLocaleLocales.MARATHI_INDIA);
    }
    else if (thisLocale.toString().startsWith("no_"))
    {
      locale.set(TGVLocaleLocales.NORWEGIAN);
    }
    else if (thisLocale.toString().startsWith("pa_"))
    {
      locale.set(TGVLocaleLocales.PUNJABI_INDIA);
    }
    else if (thisLocale.toString().startsWith("ro_"))
    {
      locale.set(TGVLocaleLocales.ROMANIAN_ROMANIA);
    }
    else if (thisLocale.toString().startsWith("sk_"))
    {
      locale.set(TGVLocaleLocales.SLOVAK_SLOVAKIA);
    }
    else if (thisLocale.toString().startsWith("sv_"))
    {
      locale.set(TGVLocaleLocales.SWEDISH_SWEDEN);
    }
    else if (thisLocale.toString().startsWith("ta_"))
    {
      locale.set(TGVLocaleLocales.TAMIL_INDIA);
    }
    else if (thisLocale.toString().startsWith("te_"))
    {
      locale.set(TGVLocaleLocales.TELUGU_INDIA);
    }
    else if (thisLocale.toString().startsWith("th_"))
    {
      locale.set(TGVLocaleLocales.THAI_THAILAND);
    }
    else if (thisLocale.toString().startsWith("uk_"))
    {
      locale.set(TGVLocaleLocales.UKRAINIAN_UKRAINE);
    }
    else if (thisLocale.toString().startsWith("vi_"))
    {
      locale.set(TGVLocaleLocales.VIETNAMESE_VIETNAM);
    }
    else if (thisLocale.toString().startsWith("zh_"))
    {
      locale.set(TGVLocaleLocales.CHINESE_CHINA);
    }
    else
    {
      // If all else fails, use UK English for rendering
      locale.set(TGVLocaleLocales.ENGLISH_UNITED_KINGDOM);
    }
  }

  private void eglCheckError(EGL10 egl, String tag)
  {
    // eglGetError returns and resets the last EGL error, so a check placed right after each call
    // ties any error to that step. The error is only logged, and the probe carries on.
    int error = egl.eglGetError();
    if (error != EGL10.EGL_SUCCESS)
    {
      TGVLog.d("EGL", tag + " error " + Integer.toHexString(error));
    }
  }

  // Subclasses can override this to reject a GPU by its GL_RENDERER string.
  protected boolean isAcceptableGpu(String s)
  {
    // The default accepts every renderer, so unless a subclass overrides this, the probe always
    // caches CAPABLE.
    return true;
  }

  /**
   * Probe the GPU once through a temporary EGL pbuffer context and cache
   * whether isAcceptableGpu() accepts its renderer.
   */
  private GpuCapability gpuRenderingCapable()
  {
    // Starts as CAPABLE; only a rejected renderer string changes it.
    GpuCapability gpuCheck = GpuCapability.CAPABLE;
    EGL10 egl = (EGL10) EGLContext.getEGL();

    if (gpuCapable == GpuCapability.UNDETECTED)
    {
      EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

      int[] version = new int[2];
      egl.eglInitialize(dpy, version);
      eglCheckError(egl, "eglInitialize");

      // Asks for any config with at least a 16-bit depth buffer, and only the first match is used.
      int configSpec[] = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

      EGLConfig[] configs = new EGLConfig[1];
      int[] num_config = new int[1];

      egl.eglChooseConfig(dpy, configSpec, configs, 1, num_config);
      eglCheckError(egl, "eglChooseConfig");

      EGLConfig config = configs[0];

      EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, null);
      eglCheckError(egl, "eglCreateContext");

      // A tiny 16 by 16 pbuffer is enough, because the surface exists only so the context can be
      // made current. glGetString needs a current context.
      int waterMark = 16;
      int attrList[] = { EGL10.EGL_WIDTH, waterMark, EGL10.EGL_HEIGHT, waterMark, EGL10.EGL_NONE };

      EGLSurface surface = egl.eglCreatePbufferSurface(dpy, config, attrList);
      eglCheckError(egl, "eglCreatePbufferSurface");

      if (surface == EGL10.EGL_NO_SURFACE)
      {
        TGVLog.d("EGL", "EGL_NO_SURFACE created");
      }

      egl.eglMakeCurrent(dpy, surface, surface, context);

      // The renderer string goes both to the log and to isAcceptableGpu, which decides the cached
      // capability.
      String gl_renderer = ((GL11) context.getGL()).glGetString(GL11.GL_RENDERER);
      TGVLog.d("EGL", "GL_RENDERER: " + gl_renderer);
      if (this.isAcceptableGpu(gl_renderer) == false)
      {
        gpuCheck = GpuCapability.INCAPABLE;
      }
      // The context and surface are unbound before they are destroyed, and the display is
      // terminated so the probe leaves no EGL state behind for the real display to inherit.
      egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
      egl.eglDestroySurface(dpy, surface);
      egl.eglDestroyContext(dpy, context);
      egl.eglTerminate(dpy);

      // Stored in the static field, so the probe runs again only in a new process.
      gpuCapable = gpuCheck;
    }

    return gpuCapable;
  }

  /**
   * Cancel the subclass creation process.
   * 
   * @param savedInstanceState
   */
  public void cancelCreate(Bundle savedInstanceState)
  {
    TGVLog.d(debugTag, "cancelCreate");

    // An Activity must call super.onCreate from its onCreate, so a subclass calls this in its
    // place to bail out before setupCoreComponents.
    super.onCreate(savedInstanceState);

    // If initOK is not set, the cleanup in onPause/onDestroy is skipped.
    // We still call super.onCreate() as this makes the finish call work.
    this.initOK = false;
    // Because initOK is false, the lifecycle callbacks after finish never reach doCleanUp or
    // tgvApp, which stay unset on this path.
    finish();
  }

  /**
   * Create a new instance of TGVBase.
   */
  public TGVBase()
  {
    // With a null path, setupCoreComponents uses the TGVCore(Context) constructor.
    this.libraryPath = null;
  }

  /**
   * Create a new instance of TGVBase.
   * 
   * @param libPath Path to search for libraries in.
   */
  public TGVBase(String libPath)
  {
    this.libraryPath = libPath;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    TGVLog.d(debugTag, "onCreate");

    super.onCreate(savedInstanceState);

    // When deferCoreSetup is true, nothing past super.onCreate happens here, and the subclass is
    // responsible for calling setupCoreComponents.
    if (this.deferCoreSetup == false)
    {
      setupCoreComponents();
    }
  }
  
  public void setupCoreComponents()
  {
    TGVLog.d(debugTag, "setupCoreComponents");
    
    // Set first so that lifecycle callbacks after this point run their TGV handling and cleanup.
    initOK = true;
    
    if (this.tgvCore == null)
    {
      if (this.libraryPath != null)
      {
        this.tgvCore = new TGVCore(this, this.libraryPath);
      }
      else
      {
        this.tgvCore = new TGVCore(this);
      }
    }

    // Every slot starts with INVALID_TOUCH_ID, meaning free. Calling setup again discards any
    // touches still tracked.
    touchPoints = new TGVTouchPoint[MAX_TOUCHES];
    for (int i = 0; i < MAX_TOUCHES; ++i)
    {
      touchPoints[i] = new TGVTouchPoint();
    }

    getNewClipboardText = true;

    // Starts the licence check. Its results come back through validLicense, noValidLicense or
    // noCheckMade on this object.
    drmChecker = new DRMChecker(this);

    if (drmChecker != null)
    {
      this.drmChecker.doCheck(this);
    }

    tgvApp = TGVApp.getInstance();

    // The root view is created before the displays, because adding them and setting the content
    // view below both need it.
    this.viewGroup = new ViewWithBIC(this);

    // The cached GPU probe is combined with TGVCore.useOpenGL(). Only when both allow it does the
    // GL display replace the software TGVDisplay.
    GpuCapability gpuCheck = gpuRenderingCapable();

    View view;

    if (TGVCore.useOpenGL() && (gpuCheck == GpuCapability.CAPABLE))
    {
      TGVLog.d(debugTag, "onCreate: gpu hardware rendering is enabled. tgvCore.useOpenGL=" + TGVCore.useOpenGL() + " gpuCapable=" + gpuCheck);
      final TGVGlDisplay display = new TGVGlDisplay(this, this);

      final TGVGlRenderer renderer = new TGVGlRenderer(display);
      // Both display kinds receive this Activity as their listener, and each is stored as the
      // display interface that onGlobalLayout and notifyDialogVisible use.
      display.setRenderer(renderer);

      // Render only when requested.
      display.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

      this.tgvDisplay = display;
      view = display;
    }
    else
    {
      TGVLog.d(debugTag, "onCreate: gpu hardware rendering is disabled. tgvCore.useOpenGL=" + TGVCore.useOpenGL() + " gpuCapable=" + gpuCheck);
      final TGVDisplay display = new TGVDisplay(this, this);

      this.tgvDisplay = display;
      view = display;
    }

    if (TGVVideo.isVideoEnabled() == true)
    {
      this.tgvVideo = new TGVVideo(this, this.tgvDisplay);
      // Added before the display, so in the FrameLayout the video view lies underneath it.
      this.viewGroup.addView(this.tgvVideo);
    }

    this.viewGroup.addView(view);

    // Subclass hook that runs after the display is in viewGroup and before setContentView, so
    // extra views can be added to the root here.
    onPreContentViewSetup();

    this.setContentView(this.viewGroup);

    // The touch listener goes on the display view, so onTouch coordinates are relative to the
    // display.
    view.setOnTouchListener(this);

    this.tgvFileSys = new TGVFileSys();

    this.tgvNetwork = new TGVNetwork(this);
    // Both broadcast receivers registered here are unregistered in doCleanUp.
    this.tgvNetwork.registerNetworkStateBroadcastReceiver();

    this.csbr = new CardStateBroadcastReceiver();
    this.csbr.register();

    this.tsReflector = new TouchScreenReflector();
    this.keyEventReflector = new KeyEventReflector();

    this.tgvControl = TGVControl.getInstance();
    // The adapter updates zoomLevel, minZoom and maxZoom from each zoom event. It is kept in
    // tgvControlListener so doCleanUp can remove it.
    this.tgvControl.addControlListener(this.tgvControlListener = new TGVControlAdapter()
    {
      @Override
      public void onZoom(TGVControlZoomEvent event)
      {
        zoomLevel = (int) event.getZoom();
        minZoom = (int) event.getMinZoom();
        maxZoom = (int) event.getMaxZoom();
      }
    });
    // Constructed for their effect on this Activity; the instances are not kept in any field here.
    new TGVTcp(this);
    new TGVSystem(this);
  }

  /**
   * Empty default; see the hook call in setupCoreComponents.
   */
  public void onPreContentViewSetup()
  {
  }

  /**
   * Logs whether hardware acceleration is enabled for this window.
   */
  @Override
  public void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    // Logged here because the window's hardware-acceleration flag can be read once it is attached.
    TGVLog.d(debugTag, "onAttachedToWindow" + ":" + "hasHardwareAcceleration=" + hasHardwareAcceleration(this));
  }


  @Override
  protected void onDestroy()
  {
    TGVLog.d(debugTag, "onDestroy:" + this.isFinishing());

    // After cancelCreate, or with setup deferred and never run, initOK is false and no cleanup is
    // attempted.
    if (initOK)
    {
      doCleanUp();
    }

    super.onDestroy();
  }

  /**
   * Always reports that this can act as a text editor.
   */
  public boolean onCheckIsTextEditor()
  {
    return true;
  }

  // DRMChecker callback methods.

  @Override
  public void validLicense()
  {
  }

  /**
   * The licence result is accepted without any action; invalidText is not used.
   */
  @Override
  public void noValidLicense(int invalidText)
  {
  }

  @Override
  public void noCheckMade()
  {
    TGVLog.d(debugTag, "noCheckMade");
  }

  /**
   * Ctrl+Shift is tested first, so its two Home/End selections take precedence. For example,
   * Ctrl+Shift+Home gives SelectionDocStart, but Ctrl+Shift+C gives NONE, because the Ctrl-only
   * table is never consulted. Any key not listed returns NONE.
   */
  private TGVCommand translateCommand(int in, boolean isCtrlPressed, boolean isShiftPressed)
  {
    TGVCommand c = TGVCommand.NONE;
    TGVLog.d(debugTag, "translateCommand:::keyCode " + in);

    if (isCtrlPressed && isShiftPressed)
    {
      TGVLog.d(debugTag, "translateCommand:::ctrl+shift pressed:::" + in);
      switch (in)
      {
      case KeyEvent.KEYCODE_MOVE_END:
        c = TGVCommand.SelectionDocEnd;
        break;
      case KeyEvent.KEYCODE_MOVE_HOME:
        c = TGVCommand.SelectionDocStart;
        break;
      }
    }
    else if (isCtrlPressed)
    {
      TGVLog.d(debugTag, "translateCommand:::ctrl pressed:::" + in);
      switch (in)
      {
      case KeyEvent.KEYCODE_C:
        c = TGVCommand.COPY;
        break;
      case KeyEvent.KEYCODE_F:
        c = TGVCommand.SEARCH;
        break;
      case KeyEvent.KEYCODE_S:
        c = TGVCommand.SAVE;
        break;
      case KeyEvent.KEYCODE_V:
        c = TGVCommand.PASTE;
        break;
      case KeyEvent.KEYCODE_X:
        c = TGVCommand.CUT;
        break;
      case KeyEvent.KEYCODE_Y:
        c = TGVCommand.REDO;
        break;
      case KeyEvent.KEYCODE_Z:
        c = TGVCommand.UNDO;
        break;
      case KeyEvent.KEYCODE_MOVE_HOME:
        c = TGVCommand.DocStart;
        break;
      case KeyEvent.KEYCODE_MOVE_END:
        c = TGVCommand.DocEnd;
        break;
      }

    }
    else if (isShiftPressed)
    {
      TGVLog.d(debugTag, "translateCommand:::shift pressed:::" + in);
      switch (in)
      {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        c = TGVCommand.SelectionCharBack;
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        c = TGVCommand.SelectionCharForward;
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        c = TGVCommand.SelectionLineDown;
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
        c = TGVCommand.SelectionLineUp;
        break;
      case KeyEvent.KEYCODE_MOVE_HOME:
        c = TGVCommand.SelectionLineStart;
        break;
      case KeyEvent.KEYCODE_MOVE_END:
        c = TGVCommand.SelectionLineEnd;
        break;
      }
    }
    else
    {
      // The callers in this class always pass at least one modifier as true, so this branch does
      // not run from key handling.
      c = TGVCommand.NONE;
    }

    return c;

  }

  /**
   * Maps keys that have no Unicode character. Any key not listed returns TGVKey.NONE.
   */
  private TGVKey translateSpecialKey(int keyCode)
  {
    TGVKey k = TGVKey.NONE;
    TGVLog.d(debugTag, "translateSpecialKey:::" + keyCode);

    switch (keyCode)
    {
    case KeyEvent.KEYCODE_DEL:
      k = TGVKey.BACKSPACE;
      break;
    case KeyEvent.KEYCODE_BACK:
      k = TGVKey.BACK;
      break;
    case KeyEvent.KEYCODE_SEARCH:
      k = TGVKey.SEARCH;
      break;
    case KeyEvent.KEYCODE_PAGE_DOWN:
      k = TGVKey.PAGEDOWN;
      break;
    case KeyEvent.KEYCODE_PAGE_UP:
      k = TGVKey.PAGEUP;
      break;
    case KeyEvent.KEYCODE_DPAD_LEFT:
      k = TGVKey.LEFT;
      break;
    case KeyEvent.KEYCODE_DPAD_RIGHT:
      k = TGVKey.RIGHT;
      break;
    case KeyEvent.KEYCODE_DPAD_DOWN:
      k = TGVKey.DOWN;
      break;
    case KeyEvent.KEYCODE_DPAD_UP:
      k = TGVKey.UP;
      break;

    case KeyEvent.KEYCODE_MOVE_HOME:
      k = TGVKey.HOME;
      break;
    case KeyEvent.KEYCODE_MOVE_END:
      k = TGVKey.END;
      break;
    case KeyEvent.KEYCODE_DPAD_CENTER:
      // The DPAD center key maps to TGV's dedicated select key.
      k = TGVKey.DED_SELECT;
      break;

    case KeyEvent.KEYCODE_VOLUME_DOWN:
      // Volume keys become the zoom values, which keyCodeIsRelevantToOurInterests then refuses, so
      // they never reach tgvApp.
      k = TGVKey.DED_ZOOM_OUT;
      break;

    case KeyEvent.KEYCODE_VOLUME_UP:
      k = TGVKey.DED_ZOOM_IN;
      break;
    }
    return k;

  }

  /***************************************************************************
   * Pass on to the display whether TGV is showing a dialog.
   * 
   * @param visible True if a dialog is visible.
   */
  public void notifyDialogVisible(boolean visible)
  {
    // Needs tgvDisplay, which is set only in setupCoreComponents.
    tgvDisplay.notifyDialogVisible(visible);
  }

  /***************************************************************************
   * Get the title bar height, amazingly complicated to do at runtime in Android.
   */
  private int getTitleBarHeight()
  {
    int top = 0;
    Rect r = new Rect();
    Window win = getWindow();
    win.getDecorView().getWindowVisibleDisplayFrame(r);
    // Takes the content view's top and subtracts the top of the visible frame. A negative
    // difference, for example content top 0 against a frame top of 75 (giving -75), is clamped to
    // 0.
    top = win.findViewById(android.R.id.content).getTop() - r.top;
    if (top < 0)
      top = 0;
    return top;
  }
  
  public static boolean hasHardwareAcceleration(Activity p_oActivity)
  {
      // Check if Hardware Acceleration is activated in this Window
      Window oWindow = p_oActivity.getWindow();
      // The window flag is checked first. If the window is missing or lacks the flag, the
      // activity's manifest flag decides.
      if (    null == oWindow
           || (oWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0
         )
      {//if this window is not set to be HardwareAccelerated or the window is null
              //we check if the Activity itself is HardwareAccelerated or not.
              try
        {
              // Looks up this activity's own component, so the lookup is expected to succeed. If
              // it fails, it is logged and the method returns false.
              ActivityInfo oActivityInfo = p_oActivity.getPackageManager().getActivityInfo(p_oActivity.getComponentName(),0);
              if ((oActivityInfo.flags & ActivityInfo.FLAG_HARDWARE_ACCELERATED) !=0)
              {
                  return true;
              }
        }
        catch (PackageManager.NameNotFoundException oNameNotFoundException)
        {//not expected, as we are looking up this activity itself.
            TGVLog.e(debugTag, "getActivityInfo(self) should not fail");
        }
      }
      else
      {//the window is HardwareAccelerated
    		return true;
      }
      return false;
  }
  /***************************************************************************
   * innerclass of BaseInputConnection class to handle InputCommections between
   * soft Keyboard and TGV.
   */
  private class RenvarenBIC extends BaseInputConnection
  {
    /**
     * Needed by updateExtractedText to push text updates and by sendKeyEvent to restart input on
     * newline.
     */
    private InputMethodManager imm;
    private ViewWithBIC view;

    /**
     * Set by getExtractedText. Until the IME has made that request, updateExtractedText sends
     * nothing.
     */
    private ExtractedTextRequest etReq = null;

    /**
     * The latest composing string. finishComposingText and commitThenClearComposingText commit it
     * to TGV; commitText and commitCompletion drop it without sending.
     */
    private String currentComposition = null;

    /**
     * Local mirror of the text the IME is editing. BaseInputConnection edits it through
     * getEditable, while TGV keeps its own text, so this buffer is emptied at each commit
     * boundary.
     */
    public SpannableStringBuilder myEditable = new SpannableStringBuilder();

    public RenvarenBIC(ViewWithBIC targetView, boolean fullEditor, InputMethodManager imm_incoming)
    {
      // fullEditor is true, so the base class treats this as a full text editor backed by
      // getEditable.
      super(targetView, fullEditor);
      myEditable.clear();
      myEditable.clearSpans();
      // Puts the cursor at position 0 of the empty buffer, so selection queries return 0 rather
      // than -1.
      Selection.setSelection(myEditable, 0, 0);
      this.imm = imm_incoming;
      this.view = targetView;
    }

    /**
     * Sends the whole buffer. Partial offsets of -1 tell the IME to replace all of its text, and
     * the selection is copied from the buffer.
     */
    private void updateExtractedText()
    {
      ExtractedTextRequest req = etReq;
      if (req != null)
      {
        ExtractedText outText = new ExtractedText();
        if (this.myEditable != null)
        {
          int startOffset = 0;
          int endOffset = this.myEditable.length();

          if ((req.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0)
          {
            outText.text = this.myEditable.subSequence(startOffset, endOffset);
          }
          else
          {
            outText.text = TextUtils.substring(this.myEditable, startOffset, endOffset);
          }
          outText.partialEndOffset = -1;
          outText.partialStartOffset = -1;
          outText.flags = 0;
          outText.startOffset = 0;
          outText.selectionStart = Selection.getSelectionStart(this.myEditable);
          outText.selectionEnd = Selection.getSelectionEnd(this.myEditable);
          this.imm.updateExtractedText(this.view, req.token, outText);
        }
      }
    }

    public Editable getEditable()
    {
      TGVLog.d(debugTag, "PBIC: getEditable, length " + this.myEditable.length());
      return this.myEditable;
    }

    public boolean setComposingText(CharSequence text, int newCursorPosition)
    {
      TGVLog.d(debugTag, "PBIC: setComposingText, length " + text.length());

      // The full composition is stored and forwarded on each call, not just the change. For
      // example, typing "c", "ca", "cat" sends "c", then "ca", then "cat" to imeTextComposing.
      currentComposition = text.toString();
      boolean did = super.setComposingText(text, newCursorPosition);
      tgvApp.imeTextComposing(text.toString());
      updateExtractedText();
      return did;
    }

    public boolean beginBatchEdit()
    {
      TGVLog.d(debugTag, "beginBatchEdit");
      boolean did = super.beginBatchEdit();
      return did;
    }

    public boolean clearMetaKeyStates(int states)
    {
      TGVLog.d(debugTag, "clearMetaKeyStates");
      boolean did = super.clearMetaKeyStates(states);
      return did;
    }

    public boolean commitCompletion(CompletionInfo text)
    {
      TGVLog.d(debugTag, "commitCompletion");
      // TGV is not told anything here; only the pending composition is dropped.
      boolean did = super.commitCompletion(text);
      updateExtractedText();
      currentComposition = null;
      return did;
    }

    public boolean commitText(CharSequence text, int newCursorPosition)
    {
      TGVLog.d(debugTag, "commitText, length " + text.length());

      // TGV is told before the base class updates the buffer, and the commit replaces any
      // composition, so currentComposition is cleared afterwards.
      tgvApp.imeTextCommitted(text.toString());
      boolean did = super.commitText(text, newCursorPosition);
      updateExtractedText();
      currentComposition = null;
      return did;
    }

    public boolean deleteSurroundingText(int leftLength, int rightLength)
    {
      TGVLog.d(debugTag, "deleteSurroundingText:" + leftLength + "," + rightLength);
      StringBuffer bs;

      // The local buffer is always updated, but TGV hears about deletions only when nothing after
      // the cursor is removed.
      boolean did = super.deleteSurroundingText(leftLength, rightLength);

      // Deletions before the cursor are passed on to TGV as backspaces.
      if (rightLength == 0)
      {
        // For example, leftLength 3 sends "\b\b\b" as one commit. A call with a non-zero
        // rightLength sends nothing to TGV.
        bs = new StringBuffer(leftLength);
        for (int i = 0; i < leftLength; i++)
        {
          bs.append("\b");
        }
        tgvApp.imeTextCommitted(bs.toString());
      }

      updateExtractedText();

      return did;
    }

    public boolean endBatchEdit()
    {
      TGVLog.d(debugTag, "endBatchEdit");
      boolean did = super.endBatchEdit();
      return did;
    }

    public boolean finishComposingText()
    {
      TGVLog.d(debugTag, "finishComposingText");
      boolean did = super.finishComposingText();
      // Any pending composition is committed to TGV first, then the buffer is emptied, so the IME
      // next sees an empty field.
      if (currentComposition != null)
      {
        tgvApp.imeTextCommitted(currentComposition);
        currentComposition = null;
      }
      myEditable.clear();
      myEditable.clearSpans();
      Selection.setSelection(myEditable, 0, 0);
      return did;
    }

    public int getCursorCapsMode(int reqModes)
    {
      TGVLog.d(debugTag, "getCursorCapsMode");
      int did = super.getCursorCapsMode(reqModes);
      return did;
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags)
    {
      ExtractedText outText = null;
      outText = new ExtractedText();
      // Remembers the request, so later edits push updates through updateExtractedText. The
      // snapshot built here matches what that method sends.
      this.etReq = request;

      if (myEditable != null)
      {
        int startOffset = 0;
        int endOffset = this.myEditable.length();

        if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0)
        {
          outText.text = this.myEditable.subSequence(startOffset, endOffset);
        }
        else
        {
          outText.text = TextUtils.substring(this.myEditable, startOffset, endOffset);
        }
        outText.partialEndOffset = -1;
        outText.partialStartOffset = -1;
        outText.flags = 0;
        outText.startOffset = 0;
        outText.selectionStart = Selection.getSelectionStart(this.myEditable);
        outText.selectionEnd = Selection.getSelectionEnd(this.myEditable);
      }
      else
      {
        // Not reached for myEditable, which is assigned at construction and never set to null.
        outText = null;
      }
      return outText;
    }

    public CharSequence getTextAfterCursor(int length, int flags)
    {
      TGVLog.d(debugTag, "getTextAfterCursor");
      return super.getTextAfterCursor(length, flags);
    }

    public CharSequence getTextBeforeCursor(int length, int flags)
    {
      TGVLog.d(debugTag, "getTextBeforeCursor 1");
      return super.getTextBeforeCursor(length, flags);
    }

    public boolean performContextMenuAction(int id)
    {
      TGVLog.d(debugTag, "performContextMenuAction");
      return super.performContextMenuAction(id);
    }

    public boolean performEditorAction(int editorAction)
    {
      TGVLog.d(debugTag, "performEditorAction");
      return super.performEditorAction(editorAction);
    }

    public boolean performPrivateCommand(String action, Bundle data)
    {
      TGVLog.d(debugTag, "performPrivateCommand");
      return super.performPrivateCommand(action, data);
    }

    public boolean reportFullscreenMode(boolean enabled)
    {
      TGVLog.d(debugTag, "reportFullscreenMode:" + enabled);
      // Only entering fullscreen is reported to TGV. Leaving fullscreen passes to the base class
      // without any TGV call.
      if (enabled == true)
      {
        tgvApp.keyboardVisible(true, true);
      }
      return super.reportFullscreenMode(enabled);
    }

    public boolean sendKeyEvent(KeyEvent event)
    {
      TGVLog.d(debugTag, "sendKeyEvent:" + event.getKeyCode());

      int x = event.getKeyCode();
      // Only key releases adjust the local buffer. Presses pass straight to the base class.
      if (event.getAction() == KeyEvent.ACTION_UP)
      {
        switch (x)
        {
        case KeyEvent.KEYCODE_DEL:
          int cursorpos;
          beginBatchEdit();
          // For example, in "cat" with the cursor at 3, the character at index 2 ('t') is removed.
          // At cursor 0 nothing is deleted.
          cursorpos = Selection.getSelectionStart(myEditable);

          TGVLog.d(debugTag, "deleting char at cursor: " + cursorpos);
          if (cursorpos > 0)
          {
            myEditable.delete((cursorpos - 1), (cursorpos));
          }
          endBatchEdit();
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          int cl = Selection.getSelectionStart(myEditable);
          if (cl > 0)
          {
            Selection.setSelection(myEditable, cl - 1);
          }
          else if (cl == 0)
          {
            myEditable.clear();
            myEditable.clearSpans();
            Selection.setSelection(myEditable, 0, 0);
          }
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          int cr = Selection.getSelectionStart(myEditable);
          if ((cr > -1) && (cr < myEditable.length()))
          {
            Selection.setSelection(myEditable, cr + 1);
          }
          else if (cr == myEditable.length())
          {
            myEditable.clear();
            myEditable.clearSpans();
            Selection.setSelection(myEditable, 0, 0);
          }
          break;
        default:
          // A newline commits the composed text and restarts input.
          if (event.getUnicodeChar() == '\n')
          {
            // The composition is committed before restartInput, so the text reaches TGV before the
            // IME resets its view of the field.
            commitThenClearComposingText();
            imm.restartInput(view);
            myEditable.clear();
            myEditable.clearSpans();
            Selection.setSelection(myEditable, 0, 0);
          }
        }
      }

      // Every event, whatever it did to the buffer, is handed to the base class, which sends it on
      // as a key event.
      return super.sendKeyEvent(event);
    }

    public boolean setSelection(int start, int end)
    {
      TGVLog.d(debugTag, "setSelection");
      return super.setSelection(start, end);
    }

    public void commitThenClearComposingText()
    {
      TGVLog.d(debugTag, "commitThenClearComposingText");

      // If nothing is pending, TGV receives no call.
      if (currentComposition != null)
      {
        tgvApp.imeTextCommitted(currentComposition);
        currentComposition = null;
      }
    }
  }

  /***************************************************************************
   * extend view to support InputConnection for soft Keyboard input.
   */
  protected class ViewWithBIC extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
  {
    /**
     * A single connection created in the constructor. onCreateInputConnection returns this same
     * instance each time, so its buffer survives input restarts.
     */
    protected RenvarenBIC bic;

    /**
     * The last visible frame size seen by onGlobalLayout, used to skip layouts that did not change
     * size.
     */
    private int currentWidth = 0;
    private int currentHeight = 0;

    private Context ctx;
    private InputMethodManager imm;
    /**
     * Whether the input type is a password field. showSoftKeyboard restarts input when this
     * changes.
     */
    private boolean isSecret = false;

    // Fraction of the screen height lost above which the soft keyboard is
    // taken to be showing.
    private final double MIN_KEYBOARD_HEIGHT = 0.3;

    public ViewWithBIC(Context context)
    {
      super(context);

      this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

      bic = new RenvarenBIC(this, true, imm);

      // The view must be focusable in touch mode to hold focus and receive an input connection
      // from the IME.
      setFocusableInTouchMode(true);
      setFocusable(true);

      ctx = context;

      ViewTreeObserver treeObserver = this.getViewTreeObserver();
      if (treeObserver != null)
      {
        // Registered once here, so onGlobalLayout runs on every layout pass of this view tree.
        treeObserver.addOnGlobalLayoutListener(this);
      }
    }

    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
      final Configuration conf = ctx.getResources().getConfiguration();
      TGVLog.d(debugTag,"onCreateInputConnection(),config.keyboard" + conf.keyboard);
      outAttrs.imeOptions = 0;
      // A 12-key keypad keeps the IME's fullscreen extract UI. Any other hardware keyboard setting
      // disables it.
      if (conf.keyboard != Configuration.KEYBOARD_12KEY)
      {
        outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
      }
      outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
      TGVLog.d(debugTag, "isSecret:" + this.isSecret);
      
      if (this.isSecret)
      {
        // Adds the password variation to the text class, which asks the IME to hide what is typed
        // and to skip suggestions.
        outAttrs.inputType |= EditorInfo.TYPE_TEXT_VARIATION_PASSWORD;
      }

      // Initial capitalisation based on the start of the text.
      outAttrs.initialCapsMode = this.bic.getCursorCapsMode(outAttrs.inputType);
      outAttrs.privateImeOptions = null;
      outAttrs.initialSelStart = Selection.getSelectionStart(bic.myEditable);
      outAttrs.initialSelEnd = Selection.getSelectionEnd(bic.myEditable);
      outAttrs.actionLabel = null;
      outAttrs.actionId = 0;
      outAttrs.extras = null;
      outAttrs.hintText = null;
      // The same connection is returned every time.
      return bic;
    }

    public void showSoftKeyboard(boolean isSecret, boolean forceKeyboardReset)
    {
      TGVLog.d(debugTag, "showSoftKeyboard(): " + isSecret + ", " + forceKeyboardReset);
      
      // restartInput makes the IME call onCreateInputConnection again, which is how a change of
      // isSecret, or a forced reset, reaches the input type.
      if ((this.isSecret != isSecret) || (forceKeyboardReset == true))
      {
        this.isSecret = isSecret;
        imm.restartInput(this);
      }
      
      // The ResultReceiver reports to TGV whether the keyboard actually appeared: shown or already
      // shown reports visible; any other result reports not visible.
      imm.showSoftInput(this, getInputFlag(), new ResultReceiver(getHandler())
      {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
          switch (resultCode)
          {
          case InputMethodManager.RESULT_SHOWN:
          case InputMethodManager.RESULT_UNCHANGED_SHOWN:
            tgvApp.keyboardVisible(true, true);
            break;
          default:
            tgvApp.keyboardVisible(true, false);
            break;
          }
        }
      });
    }

    public void hideSoftKeyboard()
    {
      TGVLog.d(debugTag, "hideSoftKeyboard()");

      // The pending composition is committed before hiding, so text still being composed reaches
      // TGV.
      bic.commitThenClearComposingText();
      imm.hideSoftInputFromWindow(viewGroup.getWindowToken(), 0);

      tgvApp.keyboardVisible(true, false);
    }

    public void onGlobalLayout()
    {
      // If the visible frame is smaller than the screen by more than
      // MIN_KEYBOARD_HEIGHT of its height, assume the soft keyboard is showing.
      int screenVirtualHeight = getResources().getDisplayMetrics().heightPixels;
      Rect windowVisibleDisplayFrame = new Rect();

      // The visible frame shrinks when the soft keyboard covers part of the window.
      viewGroup.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
      TGVLog.d(debugTag, "onGlobalLayout()");
      // Raising the top by the title bar height shrinks the frame's height. For example, a frame
      // spanning 0 to 1800 with a 100-pixel title bar becomes 1700 high.
      windowVisibleDisplayFrame.top += getTitleBarHeight();

      // When the size is unchanged, neither the keyboard state nor the active rectangle is sent
      // again.
      if (currentWidth == windowVisibleDisplayFrame.width() && 
          currentHeight == windowVisibleDisplayFrame.height())
      {
        TGVLog.d(debugTag, "Don't bother resetting focusable rectangle");
      }
      else
      {
        currentWidth = windowVisibleDisplayFrame.width();
        currentHeight = windowVisibleDisplayFrame.height();

        // Worked example: on a 1920-pixel screen the threshold is 576. A visible height of 1200
        // loses 720, so the keyboard is reported as visible; a height of 1500 loses 420, so it is
        // reported as hidden.
        if (screenVirtualHeight - currentHeight > MIN_KEYBOARD_HEIGHT * screenVirtualHeight)
        {
          tgvApp.keyboardVisible(true, true);
        }
        else
        {
          tgvApp.keyboardVisible(true, false);
        }

        // The display's active area is updated only when the root view is at least as tall as the
        // visible frame, and it is given that frame's size and offset.
        if (viewGroup.getHeight() >= windowVisibleDisplayFrame.height())
        {
          tgvDisplay.screenSetActiveRectangle(
                        windowVisibleDisplayFrame.width(), 
                        windowVisibleDisplayFrame.height(), 
                        windowVisibleDisplayFrame.left,
                        windowVisibleDisplayFrame.top);
        }

      }
    }
  }

  /***************************************************************************
   * Uses KeyEvent.isCtrlPressed() through reflection where it exists,
   * otherwise tracks the state of the ctrl keys explicitly.
   */
  private class KeyEventReflector
  {
    public static final int KEYCODE_PAGE_UP = 92;
    public static final int KEYCODE_PAGE_DOWN = 93;
    public static final int KEYCODE_MOVE_HOME = 122;
    public static final int KEYCODE_MOVE_END = 123;
    
    /**
     * Used only when reflection could not find isCtrlPressed; it is updated by trackCtrlKey.
     */
    private boolean ctrlKeyPressed;
    /**
     * Stays null when KeyEvent has no isCtrlPressed method, which switches both methods below to
     * explicit tracking.
     */
    private Method reflectIsCtrlPressed;

    public KeyEventReflector()
    {
      this.ctrlKeyPressed = false;
      initMembers();
    }

    private void initMembers()
    {
      try
      {
        this.reflectIsCtrlPressed =
          KeyEvent.class.getMethod("isCtrlPressed");
      }
      catch (NoSuchMethodException nsme)
      {
        TGVLog.d(debugTag, "KeyEvent.isCtrlPressed() not supported");
      }
    }
    
    public void trackCtrlKey(int keyCode, boolean pressed)
    {
      // When reflection is available, the event itself reports the Ctrl state, so no tracking is
      // needed.
      if (this.reflectIsCtrlPressed == null)
      {
        if (keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT)
        {
          this.ctrlKeyPressed = pressed;
        }
      }
    }

    public boolean isCtrlPressed(KeyEvent ke)
    {
      boolean result;
      
      // Falls back to the tracked state when reflection is unavailable. A failed reflective call
      // counts as Ctrl not pressed.
      if (this.reflectIsCtrlPressed == null)
      {
        result = this.ctrlKeyPressed;
      }
      else
      {
        try
        {
          result = (Boolean) this.reflectIsCtrlPressed.invoke(ke);
        }
        catch (Exception e)
        {
          TGVLog.d(debugTag, "KeyEventReflector:::isCtrlPressed, exception");
          result = false;
        }
      }
      return result;
    }
  }
  
  /**
   * As some Android devices do not support multi-touch some of the API calls do not
   * exist on these devices hence we have to use reflection to call out to the
   * API instead of using the API directly.
   */
  private class TouchScreenReflector
  {
    /**
     * These values are compared with the masked action in onTouch to detect a second or later
     * finger going down or up.
     */
    public    static final int             ACTION_POINTER_DOWN          = 5;
    public    static final int             ACTION_POINTER_UP            = 6;
    
    /**
     * Each field stays null when its MotionEvent method is missing, and the getters then fall back
     * to single-touch values.
     */
    private Method reflectGetPointerCount;
    private Method reflectGetPointerId;
    private Method reflectGetX;
    private Method reflectGetY;

    public TouchScreenReflector()
    {
      initMembers();
    }
    
    private void initMembers()
    {
      try
      {
        this.reflectGetPointerCount =
          MotionEvent.class.getMethod("getPointerCount");
      }
      catch (NoSuchMethodException nsme)
      {
        TGVLog.d(debugTag, "MotionEvent.getPointerCount() not supported");
      }

      try
      {
        Class<?> [] partypes = new Class[1];
        partypes[0] = Integer.TYPE;
        this.reflectGetPointerId =
          MotionEvent.class.getMethod("getPointerId", partypes);
      }
      catch (NoSuchMethodException nsme)
      {
        TGVLog.d(debugTag, "MotionEvent.getPointerId() not supported");
      }

      try
      {
        this.reflectGetX =
          MotionEvent.class.getMethod("getX", Integer.TYPE);
      }
      catch (NoSuchMethodException nsme)
      {
        TGVLog.d(debugTag, "MotionEvent.getX() not supported");
      }

      try
      {
        this.reflectGetY =
          MotionEvent.class.getMethod("getY", Integer.TYPE);
      }
      catch (NoSuchMethodException nsme)
      {
        TGVLog.d(debugTag, "MotionEvent.getY() not supported");
      }
    }
    
    public int getPointerCount(MotionEvent me)
    {
      int result;
      
      if (this.reflectGetPointerCount == null)
      {
        // Without the method, every event is treated as having one pointer, as is any failed call.
        result = 1;
      }
      else
      {
        try
        {
          result = (Integer) this.reflectGetPointerCount.invoke(me);
        }
        catch (Exception e)
        {
          TGVLog.d(debugTag, "getPointerCount, exception");
          result = 1;
        }
      }
    
      return result;
    }
 
    
    public int getPointerId(MotionEvent me, int index)
    {
      // The fallback is 0, so without multi-touch support every touch uses the id TOUCHBASE.
      int result = 0;
      
      if (this.reflectGetPointerId != null)
      {
        try
        {
          result = (Integer) this.reflectGetPointerId.invoke(me, index);
        }
        catch (Exception e)
        {
          TGVLog.d(debugTag, "getPointerId, exception");
          result = 0;
        }
      }
      
      return result;
    } 
    
    public int getX(MotionEvent me, int index)
    {
      int result = 0;
      
      if (this.reflectGetPointerId != null)
      {
        try
        {
          float fResult = (Float) this.reflectGetX.invoke(me, index);
          // Casting the float truncates toward zero. For example, 12.7 becomes 12 and -0.5 becomes
          // 0, which onTouch's bounds check then accepts.
          result = (int) fResult;
        }
        catch (Exception e)
        {
          TGVLog.d(debugTag, "getX, exception");
          result = 0;
        }
      }
      
      return result;      
    } 
    
    public int getY(MotionEvent me, int index)
    {
      int result = 0;
      
      if (this.reflectGetPointerId != null)
      {
        try
        {
          float fResult = (Float) this.reflectGetY.invoke(me, index);
          result = (int) fResult;
        }
        catch (Exception e)
        {
          TGVLog.d(debugTag, "getY, exception");
          result = 0;
        }
      }
      
      return result;      
    }
  }

  /**
   * Listen for SD card change events.
   */
  private class CardStateBroadcastReceiver extends BroadcastReceiver
  {
    /**
     * Doubles as the registered flag: register does nothing once the filter exists.
     */
    IntentFilter intentFilter;

    @Override
    public void onReceive(Context arg0, Intent intent)
    {
      TGVLog.d(debugTag, "SD card state changed:" + intent.getAction());

      // Only unmount and mount reach the file system. Other actions are logged and ignored.
      if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction()))
      {
        tgvFileSys.notifyCardUnmount();
      }
      else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()))
      {
        tgvFileSys.notifyCardMount();
      }
    }

    /**
     * Registers the Intent messages that we are interested in.
     */
    public void register()
    {
      if (intentFilter == null)
      {
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file URI as their data, and a filter with no data scheme would
        // not match them.
        intentFilter.addDataScheme("file");

        TGVBase.this.registerReceiver(this, intentFilter);
      }
    }

    public void unregister()
    {
      // Called from doCleanUp after register has run in setupCoreComponents.
      TGVBase.this.unregisterReceiver(this);
    }
  }

  /**
   * TGVGpuCapability.
   */
  private enum GpuCapability
  {
    /**
     * UNDETECTED is the starting value of gpuCapable; the probe replaces it with CAPABLE or
     * INCAPABLE.
     */
    CAPABLE, INCAPABLE, UNDETECTED
  }

  /**
   * Information about a touch event.
   */
  private class TGVTouchPoint
  {
    /**
     * The marker for a free slot in the touch table. onTouch and onPause reset used slots to it
     * after sending pointerUp.
     */
    private static final int INVALID_TOUCH_ID = -1;

    public int id;
    /**
     * The last position seen for this finger. Cancel and pause send it when they release a finger
     * that has no current event position.
     */
    public int lastX;
    public int lastY;

    public TGVTouchPoint()
    {
      this.id = INVALID_TOUCH_ID;
      this.lastX = 0;
      this.lastY = 0;
    }
  }
}
