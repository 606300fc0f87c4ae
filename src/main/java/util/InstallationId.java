/*
 * Gives the installation a stable random UUID string. It is written once to the file INSTALLATION
 * in the app's files directory and cached in a static field after the first read.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId {

    public static String installationId = null;

    /**
     * Synchronized so that only one caller creates the file. A null Context returns null without
     * touching the cache, and any I/O error is rethrown as a RuntimeException.
     */
    synchronized public static String getInstallationId(Context c) {
        if (c == null)
            return null;

        if (installationId == null) {
            File installation = new File(c.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    String id = UUID.randomUUID().toString();
                    out.write(id.getBytes());
                    out.close();
                }
                installationId = readFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    /**
     * Reads the whole file into one byte array and decodes it with the platform default charset.
     */
    public static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
}
