package com.renvaren.tgv.lib;

import android.os.Environment;

/**
 * Where the app keeps documents and temporary copies: the primary external storage when it is
 * mounted, otherwise the app's data folder.
 */
public final class TGVExternalStorage {
    private static TGVExternalStorage instance = null;

    private final String dataDir;

    private TGVExternalStorage(String dataDir) {
        this.dataDir = dataDir;
    }

    public static synchronized void resetTGVExternalStorageObject() {
        instance = null;
    }

    public static synchronized TGVExternalStorage getTGVExternalStorageObject(String dataDir) {
        if (instance == null) {
            instance = new TGVExternalStorage(dataDir);
        }
        return instance;
    }

    public static TGVExternalStorage getTGVExternalStorageObject() {
        return getTGVExternalStorageObject(null);
    }

    /**
     * @return the path of the primary external storage when it is mounted, otherwise the app's data
     *         folder (null when none was given).
     */
    public String getPrimaryExternalDrive() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return dataDir;
    }
}
