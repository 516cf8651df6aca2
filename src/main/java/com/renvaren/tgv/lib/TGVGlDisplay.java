package com.renvaren.tgv.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

/**
 * The OpenGL view for the TGV Core to draw into. Its renderer tells the listener that the view is
 * ready once the surface has a size.
 */
public class TGVGlDisplay extends GLSurfaceView implements TGVDisplayInterface {
    final TGVDisplayListener listener;

    public TGVGlDisplay(Context context, TGVDisplayListener listener) {
        super(context);
        this.listener = listener;
    }

    private DisplayMetrics metrics() {
        return getResources().getDisplayMetrics();
    }

    @Override
    public int screenGetWidth() {
        return metrics().widthPixels;
    }

    @Override
    public int screenGetHeight() {
        return metrics().heightPixels;
    }

    @Override
    public float screenGetXdpi() {
        return metrics().xdpi;
    }

    @Override
    public float screenGetYdpi() {
        return metrics().ydpi;
    }

    @Override
    public void screenSetActiveRectangle(int width, int height, int left, int top) {
        TGVDisplay.nativeSetActiveRectangle(width, height, left, top);
    }

    @Override
    public void notifyDialogVisible(boolean visible) {
        TGVDisplay.nativeDialogVisible(visible);
    }
}
