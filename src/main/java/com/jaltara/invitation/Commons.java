package com.jaltara.invitation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.jaltara.invitation.logreports.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers for the upload fields, the camera files, the log file and the server's errors.
 */
public class Commons {

    private static final String TAG = "Commons";

    private Commons(){}

    /**
     * Maps HTTP status codes to user-facing text. Any unlisted code returns "Error".
     */
    public static final String getWSErrors(int respCode) {
        String msg = "Error";
        switch (respCode) {
            case HttpURLConnection.HTTP_OK:
                msg = "Success!";
                break;
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                msg = "Data size too large";
                break;
            case HttpURLConnection.HTTP_FORBIDDEN:
                msg = "Session expired. Please login again.";
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                msg = "Server error. Kindly contact admin";
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                msg = "No content. Kindly contact admin if error persists.";
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                msg = "Your Id is temporarily blocked. Please try again after 10 minutes.";
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                msg = "Endpoint not available. Kindly contact admin";
                break;
            case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                msg = "Not available. Kindly contact admin";
                break;
            case HttpURLConnection.HTTP_PROXY_AUTH:
                msg = "Proxy authentication failed";
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                msg = "Unauthorised access. Please relogin.";
                break;
            case HttpURLConnection.HTTP_UNAVAILABLE:
                msg = "Service unavailable. Please try after a while";
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                msg = "Connection timed out";
                break;
            case HttpURLConnection.HTTP_REQ_TOO_LONG:
                msg = "Request too long. Kindly contact admin";
                break;
            default:
                break;
        }
        return msg;
    }

    public static int countLines(String filename) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(filename));
        try {
            byte[] c = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(c)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; ++i) {
                    if (c[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        } finally {
            is.close();
        }
    }

    public static void copyTextFile(String filePath, String dstpath) {
        Logger.d(TAG, "inside copyTextFile");
        try {
            InputStream in = new FileInputStream(filePath);
            OutputStream out = new FileOutputStream(dstpath);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            Logger.e(TAG, e);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }


    /**
     * Drops the first 25000 lines of the file, then writes the entry into the app's log.
     */
    public static void removeLines(String fileName, String tag, String msg) throws IOException {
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
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            int scale = 1;
            while (bounds.outWidth / (scale * 2) >= width && bounds.outHeight / (scale * 2) >= height) {
                scale *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return null;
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
     * A new timestamped .jpg in the app's pictures folder on external storage.
     */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Invitation");
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d(TAG, "failed to create directory " + dir);
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }
}
