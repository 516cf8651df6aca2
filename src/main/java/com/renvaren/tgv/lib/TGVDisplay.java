package com.renvaren.tgv.lib;

import android.content.Context;
import android.view.View;

/**
 * A plain view for the TGV Core to draw into. It tells its listener that the view is ready once
 * it has a size.
 */
public class TGVDisplay extends View implements TGVDisplayInterface {
    private final TGVDisplayListener listener;
    private boolean ready = false;

    public TGVDisplay(Context context, TGVDisplayListener listener) {
        super(context);
        this.listener = listener;
        setFocusable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!ready && w > 0 && h > 0) {
            ready = true;
            listener.onViewReady();
        }
    }

    static native void nativeSetActiveRectangle(int width, int height, int left, int top);

    static native void nativeDialogVisible(boolean visible);
}
