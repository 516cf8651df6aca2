// Host stand-in (test class path, ahead of android-all) for the framework's EGL context, whose GL
// needs natives that Robolectric lacks. Its GL answers glGetString(GL_RENDERER) with a plain
// stand-in name and does nothing else.
package com.google.android.gles_jni;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class EGLContextImpl extends EGLContext
{
    public static final String RENDERER = "Host stand-in renderer";

    long mEGLContext;

    public EGLContextImpl(long ctx)
    {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL()
    {
        // Every call other than glGetString returns false, 0 or null and draws nothing, unlike the
        // framework's GL, which calls into native GL.
        return (GL) Proxy.newProxyInstance(GL.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
                new InvocationHandler()
                {
                    public Object invoke(Object proxy, Method method, Object[] args)
                    {
                        if (method.getName().equals("glGetString"))
                            return ((Integer) args[0] == GL10.GL_RENDERER) ? RENDERER : "stand-in";
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class)
                            return false;
                        if (type == int.class)
                            return 0;
                        return null;
                    }
                });
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof EGLContextImpl) && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override
    public int hashCode()
    {
        return (int) mEGLContext;
    }
}
