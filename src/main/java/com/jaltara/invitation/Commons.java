/*
 * Static helpers used across the app. Some pass straight through to the notification module's
 * Commons. The rest do their own work: trimming the log file, Base64 for upload fields, shrinking
 * camera JPEGs in place, naming new photo files and building a device label.
 */
package com.jaltara.invitation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.jaltara.invitation.logreports.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for the upload fields, the camera files, the log file and the server's errors.
 */
public class Commons {

    private static final String TAG = "Commons";

    private Commons(){}

    /**
     * Maps HTTP status codes to user-facing text, as the notification module does.
     */
    public static String getWSErrors(int respCode) {
        return com.synenix.notifications.Commons.getWSErrors(respCode);
    }

    public static int countLines(String filename) throws IOException {
        return com.synenix.notifications.Commons.countLines(filename);
    }

    public static void copyTextFile(String filePath, String dstpath) {
        com.synenix.notifications.Commons.copyTextFile(filePath, dstpath);
    }

    /**
     * Drops the first 25000 lines of the file, then writes the entry into the app's log.
     */
    public static void removeLines(String fileName, String tag, String msg) throws IOException {
        // Lines with index 25000 or more are kept. A 25010-line file keeps its last 10 lines, and
        // a file of 25000 lines or fewer is left empty. The whole file is read into memory before
        // it is rewritten.
        StringBuilder kept = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        String line;
        for (int i = 0; (line = reader.readLine()) != null; i++) {
            if (i >= 25000) kept.append(line).append('\n');
        }
        reader.close();
        FileWriter writer = new FileWriter(fileName);
        writer.write(kept.toString());
        writer.close();
        Logger.writeLog(tag, msg);
    }

    /**
     * Base64 (UTF-8, no wrap) of an upload field; null gives "".
     */
    public static String getBase64Encoded(String value) {
        // A failed encoding also gives "", so the caller cannot tell it from a null value.
        if (value == null) return "";
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e);
            return "";
        }
    }

    /**
     * Scales the camera JPEG at path down to about width x height and writes it back in place.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        try {
            // The first pass reads only the image size and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int scale = 1;
            // Doubles the sample size while halving again would still meet both targets. For a
            // 4000x3000 photo and targets of 800x600: scale 2 gives 2000x1500, and scale 4 gives
            // 1000x750. Scale 8 would give 500x375, which is too small, so the decode runs at 4
            // and gives 1000x750.
            while (bounds.outWidth / (scale * 2) >= width && bounds.outHeight / (scale * 2) >= height) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return null;
            // Overwrites the original file at JPEG quality 80. When the decode fails, or any step
            // throws, the method returns null and the file stays as it was, unless the failure
            // comes after the file has been opened for writing.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return bitmap;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /**
     * A new timestamped .jpg in the app's pictures folder on external storage (which the FileProvider shares).
     */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Invitation");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d(TAG, "failed to create directory " + dir);
        }
        // The name includes milliseconds, so two photos taken in the same second still get
        // different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model name already starts with it, for example
        // "Nexus 5" with maker "LGE" gives "LGE Nexus 5". The startsWith test is case-sensitive.
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }
}
