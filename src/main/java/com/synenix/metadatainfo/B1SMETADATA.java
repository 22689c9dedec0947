/*
 * Static entry points of the metadata module, which share state through one SharedPreferences
 * file. Setup stores the app name and folder, LDRCaptureTask reads the app name, and writeLog and
 * zipLogFileB1SMetadata read the folder. A missing folder means setup has not run: logging then
 * does nothing and zipping throws.
 */
package com.synenix.metadatainfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Entry points of the metadata module. It makes no server call of its own: the string that
 * LDRCaptureTask builds travels inside the app's requests, and each capture is written to the
 * module's log, which zipLogFileB1SMetadata packs for the support mail.
 */
public class B1SMETADATA {
    private static final String TAG = "B1SMETADATA";

    static final String SHARED_PREF = "B1SMETADATA";
    static final String PREF_APP_NAME = "B1SMETADATA_APP_NAME";
    static final String PREF_FOLDER = "B1SMETADATA_FOLDER";
    /**
     * The leading dot makes the log a hidden file under the usual file-system convention.
     */
    private static final String LOG_FILE = ".metadata_log.txt";

    private B1SMETADATA() {
    }

    public static void setupB1SMetadata(Context context, String appName, String baseUrl, String folder) {
        // baseUrl is only logged; nothing here stores it.
        Log.d(TAG, "inside setupB1SMetadata baseUrl=" + baseUrl);
        // File names are appended to the folder directly, so it gets a trailing slash: "/logs"
        // becomes "/logs/" and the log is "/logs/.metadata_log.txt".
        if (!folder.endsWith("/")) folder = folder + "/";
        new File(folder).mkdirs();
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).edit();
        editor.putString(PREF_APP_NAME, appName);
        editor.putString(PREF_FOLDER, folder);
        editor.apply();
    }

    /**
     * Zips the module's log into its folder and returns the zip's path, or null when zipping failed.
     */
    public static String zipLogFileB1SMetadata(Context context) throws SetupIncompleteException {
        String folder = getFolder(context);
        if (folder == null) throw new SetupIncompleteException("Call setupB1SMetadata first");
        // Each zip is named by the current time in milliseconds, so repeated calls create new
        // files rather than overwrite one.
        String zipPath = folder + System.currentTimeMillis() + "_metadata.zip";
        File log = new File(folder + LOG_FILE);
        try {
            ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath));
            // When no log exists yet, the zip is closed without any entry.
            if (log.exists()) {
                zip.putNextEntry(new ZipEntry(LOG_FILE));
                FileInputStream in = new FileInputStream(log);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    zip.write(buffer, 0, len);
                }
                in.close();
                zip.closeEntry();
            }
            zip.close();
        } catch (IOException e) {
            Log.e(TAG, "zipLogFileB1SMetadata", e);
            // An I/O failure is logged and reported as null instead of being thrown.
            return null;
        }
        return zipPath;
    }

    static String getFolder(Context context) {
        return context.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE).getString(PREF_FOLDER, null);
    }

    /**
     * Appends one line to the module's log; nothing is written before setup.
     */
    static void writeLog(Context context, String message) {
        String folder = getFolder(context);
        if (folder == null) return;
        try {
            // FileWriter's second argument opens the file for appending, so each call adds one
            // line and earlier lines stay.
            PrintWriter pw = new PrintWriter(new FileWriter(new File(folder + LOG_FILE), true));
            // Each line is the local time as "dd-MM-yyyy HH:mm:ss", then five spaces, then the
            // message.
            pw.println(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()) + "     " + message);
            pw.close();
        } catch (IOException e) {
            Log.e(TAG, "writeLog", e);
        }
    }
}
