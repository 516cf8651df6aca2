package com.renvaren.tgv.app.smartoffice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the engine's native core for the tests: calls the fire methods that it calls, and reads
 * what reached it from the stand-in core's log.
 */
final class Engine
{
    static ActivityController<RenvarenViewer> open(Intent intent)
    {
        ShadowLog.clear();
        ActivityController<RenvarenViewer> viewer = Robolectric.buildActivity(RenvarenViewer.class, intent).setup();
        idle();
        return viewer;
    }

    static Intent view(File file)
    {
        return new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    }

    static void close(ActivityController<RenvarenViewer> viewer)
    {
        viewer.pause().stop().destroy();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the engine, a line a call. */
    static List<String> log()
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TGVCore"))
            lines.add(item.msg);
        return lines;
    }

    static boolean got(String line)
    {
        return log().contains(line);
    }

    /** The last line that reached the engine starting with prefix, or null. */
    static String last(String prefix)
    {
        String found = null;
        for (String line : log())
            if (line.startsWith(prefix))
                found = line;
        return found;
    }

    /** Calls target's fire method name as the engine's core does, then lets the main thread run. */
    static Object fire(Object target, String name, Object... args) throws Exception
    {
        for (Method method : target.getClass().getDeclaredMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                method.setAccessible(true);
                Object result = method.invoke(target, args);
                idle();
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
