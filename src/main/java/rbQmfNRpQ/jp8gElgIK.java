package rbQmfNRpQ;

import java.io.File;

public final class jp8gElgIK {
    /**
     * @return the length of the file in bytes.
     */
    public static long neEA56gcw(File file) {
        return file.length();
    }
}
