package com.renvaren.tgv.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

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
}
