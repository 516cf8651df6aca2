package com.renvaren.tgv.lib;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Video playback surface beneath the display. This build of the TGV Core plays no video.
 */
public class TGVVideo extends SurfaceView {
    public TGVVideo(Context context, TGVDisplayInterface display) {
        super(context);
    }

    public static boolean isVideoEnabled() {
        return false;
    }
}
