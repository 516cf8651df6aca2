package com.renvaren.tgv.lib;

import android.content.Context;

import java.io.File;

/**
 * Loads the TGV Core, the native library that implements the native methods of this package.
 */
public class TGVCore {
    /** The library's name: libtgv.so. */
    public static final String LIBRARY = "tgv";

    /**
     * Loads the library from the system library path.
     */
    public TGVCore(Context context) {
        System.loadLibrary(LIBRARY);
    }

    /**
     * Loads the library from the folder libPath.
     */
    public TGVCore(Context context, String libPath) {
        System.load(new File(libPath, System.mapLibraryName(LIBRARY)).getAbsolutePath());
    }

    /**
     * @return whether the TGV Core can draw through OpenGL; the host also checks the GPU.
     */
    public static boolean useOpenGL() {
        return true;
    }
}
