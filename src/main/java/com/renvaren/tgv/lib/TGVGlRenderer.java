/*
 * Forwards nothing to draw and only watches for the first surface size.
 */
package com.renvaren.tgv.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a TGVGlDisplay: the first surface size makes the display ready.
 */
public class TGVGlRenderer implements GLSurfaceView.Renderer {
    private final TGVGlDisplay display;
    private boolean ready = false;

    public TGVGlRenderer(TGVGlDisplay display) {
        this.display = display;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The flag keeps later size changes, for example after rotation, from reporting ready
        // again.
        if (!ready) {
            ready = true;
            // onSurfaceChanged runs on the GL thread, so the listener is called on the view's UI
            // thread through post.
            display.post(new Runnable() {
                @Override
                public void run() {
                    display.listener.onViewReady();
                }
            });
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
