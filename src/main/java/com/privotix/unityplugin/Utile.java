/*
 * Wraps android.util.Log in three tag-and-message helpers and reads, writes and locates files in
 * the app's own storage. The file helpers never throw: a failure is logged and reading yields an
 * empty string, so an empty result cannot tell a missing or unreadable file from an empty one.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Debug logging and app-private file helpers for the plugins.
 */
public class Utile {
    private static final String TAG = "Utile";

    // Follows AppInfo's debug mode.
    public static boolean isDebug() {
        return AppInfo.isDebugMode();
    }

    /**
     * Logs at debug level on every call; it does not consult isDebug.
     */
    public static void LogDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * Returns the whole content of a file in the app's files folder, or "" when it does not exist.
     */
    public static String readFromFile(Context context, String fileName) {
        try {
            FileInputStream in = context.openFileInput(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads up to 1 KB per call until read returns -1 at end of file; a 2500-byte file can
            // take reads of 1024, 1024 and 452 bytes.
            while ((len = in.read(buf)) != -1)
                bos.write(buf, 0, len);
            in.close();
            // Decoded only after the whole file is read, so a multi-byte UTF-8 character split
            // across two chunks still comes out intact.
            return new String(bos.toByteArray(), "UTF-8");
        } catch (FileNotFoundException e) {
            return "";
        } catch (Throwable e) {
            Log.e(TAG, "readFromFile, Throwable: " + e.toString());
            return "";
        }
    }

    // Replaces the file's content.
    public static void writeToFile(Context context, String fileName, String content) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Encoded as UTF-8, matching readFromFile's decoding, so text written here reads back
            // unchanged.
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Throwable e) {
            Log.e(TAG, "writeToFile, Throwable: " + e.toString());
        }
    }

    /**
     * Path of a folder under the app's cache folder (external when available). The folder may not
     * exist yet; callers create it.
     */
    public static String GetCacheDir(Context context, String folderName) {
        // getExternalCacheDir gives null when external storage is unavailable, and the internal
        // cache folder is used then.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, folderName).getAbsolutePath();
    }
}
