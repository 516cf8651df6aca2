// Host stand-in: loads the EGL stand-in's GL classes once before each test, so that the order of
// tests cannot leave them split between class loaders.
package com.renvaren.tgv.host;

import javax.microedition.khronos.egl.EGL10;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class EglPreload implements TestEnvironmentLifecyclePlugin
{
    @Override
    public void onSetupApplicationState()
    {
        EGL10.EGL_NO_CONTEXT.getGL();
    }
}
