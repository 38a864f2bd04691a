/*
 * Moves bytes between streams, files and zip entries using 8192-byte buffers. Copying goes through
 * writeFileFromIS and reading through readBytes, and each one closes the stream it is handed, so
 * callers give up that stream. closeIO does the closing and ignores close errors. Methods that
 * return a boolean or "" log an IOException and report failure, while the read and zip methods let
 * it propagate.
 */
package com.tencent.estv.livesdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static final String TAG = "livesdk_FileUtils";

    /**
     * Replaces any existing content; false when the file can't be opened or written, e.g. because
     * its parent directory does not exist.
     */
    public static boolean byteArray2File(byte[] bytes, File file) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(bytes);
            return true;
        } catch (IOException e) {
            L.e(TAG, "byteArray2File error:" + e.getMessage());
            return false;
        } finally {
            closeIO(os);
        }
    }

    /**
     * SHA-256 of the file's bytes as lower-case hex, or "" when it can't be read.
     */
    public static String getFileHash256ToString(File file) {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            MessageDigest digest = SHA256Util.digest();
            byte[] buffer = new byte[8192];
            int len;
            // The digest is fed chunk by chunk, so memory use stays at one buffer; a 20000-byte
            // file can arrive as 8192, 8192 and 3616 bytes.
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return SHA256Util.toHex(digest.digest());
        } catch (IOException e) {
            L.e(TAG, "getFileHash256ToString error:" + e.getMessage());
            return "";
        } finally {
            closeIO(is);
        }
    }

    public static boolean copyFile(File src, File dest) {
        try {
            // The stream is handed to writeFileFromIS, which closes it; a missing src throws
            // FileNotFoundException here and gives false.
            return writeFileFromIS(dest, new FileInputStream(src), false);
        } catch (IOException e) {
            L.e(TAG, "copyFile error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Extracts the zip entry entryName into destDir under its own name.
     */
    public static void copyFileFormZip(File zip, String entryName, File destDir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                throw new FileNotFoundException(entryName + " not in " + zip);
            }
            // The entry name is placed under destDir as given, so an entry such as lib/a.so needs
            // destDir/lib to exist already, or the failed write becomes an IOException.
            if (!writeFileFromIS(new File(destDir, entryName), zipFile.getInputStream(entry), false)) {
                throw new IOException("can't write " + entryName);
            }
        } finally {
            zipFile.close();
        }
    }

    public static String readFile2String(File file, String charsetName) throws IOException {
        // An unknown charsetName throws UnsupportedEncodingException, an IOException, after the
        // bytes have been read.
        return new String(readBytes(new FileInputStream(file)), charsetName);
    }

    public static String readInputStream2String(InputStream is) throws IOException {
        return new String(readBytes(is), "UTF-8");
    }

    /**
     * Writes the stream to file and closes it; false when that fails.
     */
    public static boolean writeFileFromIS(File file, InputStream is, boolean append) {
        OutputStream os = null;
        try {
            // append true adds to the end of an existing file; false truncates it first.
            os = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            L.e(TAG, "writeFileFromIS error:" + e.getMessage());
            return false;
        } finally {
            closeIO(is, os);
        }
    }

    public static void closeIO(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            // Null entries are skipped, so callers can pass streams that were never opened.
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable directory, so a file goes
        // straight to delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        // Failures on children are not returned, but a directory that still has children can't be
        // deleted, so the result is then false.
        return dir.delete();
    }

    private static byte[] readBytes(InputStream is) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } finally {
            closeIO(is);
        }
    }
}
