// Host stand-in (test class path, ahead of android-all): Robolectric cannot run the framework's
// EGLImpl, whose natives it lacks. This EGL10 has no natives: it hands out the framework's own
// display, config and surface handles, and contexts whose GL names a plain stand-in renderer.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10
{
    private static final EGLDisplay DISPLAY = new EGLDisplayImpl(1);
    private EGLContext current = EGL_NO_CONTEXT;

    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count)
    {
        // One config is always reported, whatever the attributes ask for, where real EGL returns
        // only matching configs.
        if (configs != null && size > 0)
            configs[0] = new EGLConfigImpl(1);
        if (count != null)
            count[0] = 1;
        return true;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) { return true; }

    /**
     * The share context and attributes are ignored; each call gives a new context with the same
     * handle 1.
     */
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs)
    {
        return new EGLContextImpl(1);
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) { return new EGLSurfaceImpl(1); }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) { return new EGLSurfaceImpl(1); }

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) { return new EGLSurfaceImpl(1); }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return true; }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count)
    {
        return eglChooseConfig(display, null, configs, size, count);
    }

    public EGLContext eglGetCurrentContext() { return current; }

    public EGLDisplay eglGetCurrentDisplay() { return DISPLAY; }

    /**
     * Always EGL_NO_SURFACE, even after eglMakeCurrent with a surface, where real EGL returns the
     * current surface.
     */
    public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }

    /**
     * Always success, so no failure is ever reported.
     */
    public int eglGetError() { return EGL_SUCCESS; }

    public boolean eglInitialize(EGLDisplay display, int[] version)
    {
        if (version != null && version.length >= 2)
        {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context)
    {
        current = context;
        return true;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }

    public String eglQueryString(EGLDisplay display, int name) { return "stand-in"; }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }

    public boolean eglReleaseThread() { return true; }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglTerminate(EGLDisplay display) { return true; }

    public boolean eglWaitGL() { return true; }

    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
