/*
 * Stand-in written for this project for the library cn.trinea.android.common (FileUtils).
 * It is not the original library; it offers only what this app's code calls.
 */
package cn.trinea.android.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * @return true when path names an existing file (not a directory)
     */
    public static boolean isFileExist(String filePath) {
        if (filePath == null || filePath.trim().length() == 0) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * @return the size of the file in bytes, or -1 when it does not exist
     */
    public static long getFileSize(String path) {
        if (!isFileExist(path)) {
            return -1;
        }
        return new File(path).length();
    }

    /**
     * Writes everything the stream gives to the file, replacing it and creating its folders. The
     * stream is read to its end but not closed.
     *
     * @return true when the whole stream was written; on an error the partial file is removed and
     *         false is returned
     */
    public static boolean writeFile(String filePath, InputStream stream) {
        if (filePath == null || filePath.trim().length() == 0 || stream == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
        }
    }
}
