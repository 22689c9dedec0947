/*
 * Builds a zip of the app's database and log file in Constants.fldr and returns its path.
 * generateZipFile copies the database, named by the stored DB_NAME setting, to a temporary file
 * named by the current time in milliseconds, passes that copy and the log file to zip, and deletes
 * the copy afterwards whatever zip returned.
 */
package com.synenix.notifications;

import android.content.Context;
import android.util.Log;

import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.SelectQueries;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SendLogs {

    private final String TAG = ".notifications.SendLogs";

    public String generateZipFile(Context context) {
        Logger.d(TAG, "inside generateZipFile");
        String dbFilePath = context.getDatabasePath(SelectQueries.getSetting(context, Settings.DB_NAME)).getAbsolutePath();
        String tempDbFile = Constants.fldr + System.currentTimeMillis() + ".db";
        Commons.copyTextFile(dbFilePath, tempDbFile);
        String logFile = Constants.logFileName;

        String[] files = new String[]{tempDbFile, logFile};
        String zipFilePath = Constants.fldr + System.currentTimeMillis() + ".zip";
        if (!zip(files, zipFilePath))
            zipFilePath = null;

        File tempDb = new File(tempDbFile);
        if (tempDb.exists())
            tempDb.delete();

        // null when zipping failed, so the caller attaches no missing or incomplete zip.
        return zipFilePath;
    }

    /**
     * Writes each file as one entry in array order, copying it through a 1024-byte buffer; any
     * exception, such as a missing log file, is logged and gives false, and try-with-resources
     * closes the output streams on both paths.
     */
    private boolean zip(String[] files, String zipFile) {
        Logger.d(TAG, "inside zip");
        BufferedInputStream origin;

        try (FileOutputStream dest = new FileOutputStream(zipFile);
             ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest))) {
            byte data[] = new byte[1024];

            Logger.d(TAG, "byte 1024");
            for (int i = 0; i < files.length; i++) {
                Log.d(TAG, "file length" + files.length);
                Log.d(TAG, "i = " + i);
                Log.v("Compress", "Adding: " + files[i]);
                Logger.d("Compress", "Adding: ");
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 1024);
                ZipEntry entry;
                // Entry names differ: the first file keeps the name after its last "/", the second
                // also drops the character after it, so "dir/xlog.txt" becomes "log.txt".
                if (i == 0)
                    entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                else
                    entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 2));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
            return false;
        }
    }
}
