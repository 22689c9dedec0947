package com.synenix.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Static helpers for posting notifications, decoding server strings, formatting dates and handling
 * files.
 */
public class Commons {

    private static final String TAG = ".notification.Commons";
    /**
     * Used as both the PendingIntent request code and the notification id. Bumping it after each
     * post gives every notification its own slot instead of updating the previous one. It restarts
     * at 0 with the process.
     */
    private static int count = 0;

    /**
     * Function to change the buffered image (Base64) to a bitmap and build the notification for intent.
     *
     * @param context  Current context
     * @param header   Header of notification
     * @param desc     description of notification
     * @param imgStr   Image of notification
     * @param iconStr  Icon of notification
     * @param notijson Summary of notification
     */
    public static void showNotificationBig(Context context, String header, String desc, String imgStr, String iconStr, String notijson, String deviceid) {
        // If summary or clickable is missing or undecodable, this stays empty and the list screen
        // opens.
        String clickable = "";
        try {
            JSONObject summary_obj = new JSONObject(notijson).getJSONObject("summary");
            clickable = summary_obj.getString("clickable");

            clickable = decodeString(clickable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent;
        // Only "1" opens the full-screen view. Both targets receive the whole notification JSON
        // and the device id.
        if (clickable.equals("1")) {
            intent = new Intent(context, NotificationFullScreenActivity.class);
            intent.putExtra("notification", notijson);
            intent.putExtra("deviceid", deviceid);
            // With SINGLE_TOP and CLEAR_TOP, an existing instance is reused and brought to the top
            // rather than stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(context, NotificationListActivity.class);
            intent.putExtra("notification", notijson);
            intent.putExtra("deviceid", deviceid);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Add the intent, which inflates the back stack
        stackBuilder.addNextIntent(intent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent pIntent = stackBuilder.getPendingIntent(count, PendingIntent.FLAG_UPDATE_CURRENT);
        // The app icon is stored as Base64 in shared preferences, and an empty value means none is
        // stored. If the bytes do not decode, defaultBitmap stays null and the resource-icon
        // branch runs.
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        String base64Image = prefs.getString(Constants.PREF_APPICON, "");
        Bitmap defaultBitmap = null;

        if (!base64Image.equalsIgnoreCase("")) {
            byte[] defaultByte = Base64.decode(base64Image, Base64.DEFAULT);
            defaultBitmap = BitmapFactory.decodeByteArray(defaultByte, 0, defaultByte.length);
        }

        // The stored app icon is the fallback for any icon or image file that is absent.
        if (defaultBitmap != null) {
            File iconFile = new File(iconStr);
            File imgFile = new File(imgStr);
            Bitmap icon_bmp = defaultBitmap;
            Bitmap img_bmp = defaultBitmap;

            BitmapFactory.Options icon_options = new BitmapFactory.Options();
            BitmapFactory.Options img_options = new BitmapFactory.Options();
            // A file that exists but does not decode yields null, and that null replaces the
            // fallback.
            if (iconFile.exists())
                icon_bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), icon_options);
            if (imgFile.exists())
                img_bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), img_options);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setLargeIcon(icon_bmp)
                    .setContentTitle(header);

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(img_bmp);
            // The description arrives as HTML. One outer paragraph is stripped before rendering.
            style.setSummaryText(Html.fromHtml(removePTag(desc)));
            builder.setStyle(style);

            builder.setAutoCancel(true);
            builder.setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(count, builder.build());

        } else {
            File iconFile = new File(iconStr);
            File imgFile = new File(imgStr);
            Bitmap icon_bmp = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.ic_notifications);
            Bitmap img_bmp = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.ic_notifications);

            BitmapFactory.Options icon_options = new BitmapFactory.Options();
            BitmapFactory.Options img_options = new BitmapFactory.Options();
            if (iconFile.exists())
                icon_bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), icon_options);
            if (imgFile.exists())
                img_bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), img_options);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context)
                    .setSmallIcon(R.drawable.ic_notifications)
                    .setLargeIcon(icon_bmp)
                    .setContentTitle(header);

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(img_bmp);
            style.setSummaryText(Html.fromHtml(removePTag(desc)));
            builder.setStyle(style);

            builder.setAutoCancel(true);
            builder.setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(count, builder.build());
        }
        // Incremented once per call, after notify, on either branch.
        count++;
    }


    /**
     * Function to change the buffered image (Base64) to a bitmap and build the notification for intent.
     *
     * @param context  Current context
     * @param header   Header of notification
     * @param desc     description of notification
     * @param iconStr  Icon of notification
     * @param notijson Summary of notification
     */
    public static void showNotification(Context context, String header, String desc, String iconStr, String notijson, String deviceid) {
        // If clickable cannot be read, "0" keeps the list screen as the target.
        String clickable = "0";
        try {
            JSONObject summary_obj = new JSONObject(notijson).getJSONObject("summary");
            clickable = summary_obj.getString("clickable");
            clickable = decodeString(clickable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent;
        if (clickable.equals("1")) {
            intent = new Intent(context, NotificationFullScreenActivity.class);
            intent.putExtra("notification", notijson);
            intent.putExtra("deviceid", deviceid);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(context, NotificationListActivity.class);
            intent.putExtra("notification", notijson);
            intent.putExtra("deviceid", deviceid);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Add the intent, which inflates the back stack
        stackBuilder.addNextIntent(intent);
        // Get the PendingIntent containing the entire back stack
        PendingIntent pIntent = stackBuilder.getPendingIntent(count, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREF, Context.MODE_PRIVATE);
        String base64Image = prefs.getString(Constants.PREF_APPICON, "");
        Bitmap defaultBitmap = null;

        if (!base64Image.equalsIgnoreCase("")) {
            byte[] defaultByte = Base64.decode(base64Image, Base64.DEFAULT);
            defaultBitmap = BitmapFactory.decodeByteArray(defaultByte, 0, defaultByte.length);

        }
        File iconFile = new File(iconStr);
        // With no stored app icon and no icon file, the large icon stays null.
        Bitmap icon_bmp = defaultBitmap;
        BitmapFactory.Options icon_options = new BitmapFactory.Options();
        if (iconFile.exists())
            icon_bmp = BitmapFactory.decodeFile(iconFile.getAbsolutePath(), icon_options);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context)
                .setSmallIcon(R.drawable.ic_notifications)
                .setLargeIcon(icon_bmp)
                .setContentTitle(header);

        // Prefixing "" turns the Spanned into a plain String, so HTML styling such as bold is
        // dropped. Tags are still removed.
        builder.setContentText("" + Html.fromHtml(removePTag(desc)));
        builder.setContentIntent(pIntent);

        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(count, builder.build());
        count++;
    }

    /**
     * Function to remove the <p> </p> tags of the description text which comes in as HTML format.
     *
     * @param str Description text to strip.
     * @return String with the removed tags, which can be shown in a text view.
     */
    static String removePTag(String str) {
        // The trailing CRLF goes first so that a closing "</p>" before it is found by endsWith.
        // For example, "<p>Hi</p>\r\n" becomes "Hi".
        if (str.endsWith("\r\n"))
            str = str.substring(0, str.lastIndexOf("\r\n"));
        // Only one leading "<p>" and one trailing "</p>" are removed. Inner tags remain. A null
        // argument throws.
        if (str.startsWith("<p>"))
            str = str.replaceFirst("<p>", "");
        if (str.endsWith("</p>"))
            str = str.substring(0, str.lastIndexOf("</p>"));
        return str;
    }

    /**
     * Function to decode a Base64 encoded string.
     *
     * @param str Base64 encoded text.
     * @return String with normal string format, or an empty string if it cannot be read as UTF-8.
     **/
    static String decodeString(String str) {
        // Invalid Base64 throws IllegalArgumentException, which this method does not catch.
        byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
        try {
            // UTF-8 is a required charset on every Java platform, so the empty-string return is
            // not reached in practice.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Counts '\n' bytes. "a\nb" gives 1 because a last line without a newline is not counted. A
     * non-empty file with no newline gives 1, and an empty file gives 0.
     */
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

    /**
     * Deletes the first 25000 lines in place: it skips past them, copies the rest forward in 1 KB
     * chunks, then truncates. If the file has fewer lines, nothing is copied and the file is
     * emptied.
     */
    public static void removeLines(String fileName, String tag, String method) throws IOException {

        final int R_STOP_INDEX = 25000;
        RandomAccessFile randomAccessFile = new RandomAccessFile(fileName, "rw");
        // This is 0 for a freshly opened file, so the copy lands at the start.
        long writePos = randomAccessFile.getFilePointer();

        for (int i = 0; i < R_STOP_INDEX; i++) {
            randomAccessFile.readLine();
        }

        // Shift the next lines upwards.
        long readPos = randomAccessFile.getFilePointer();

        byte[] buff = new byte[1024];
        int n;
        while (-1 != (n = randomAccessFile.read(buff))) {
            // Reads run ahead of writes, so seeking back and forth never overwrites unread bytes.
            // For example, if the skipped lines took 600000 bytes, the byte at 600000 moves to 0.
            randomAccessFile.seek(writePos);
            randomAccessFile.write(buff, 0, n);
            readPos += n;
            writePos += n;
            randomAccessFile.seek(readPos);
        }

        // Truncation drops the stale tail left behind after the shift.
        randomAccessFile.setLength(writePos);
        randomAccessFile.close();
        Logger.writeLog(tag, method);

    }


    /**
     * Sets up the action bar to display a custom image view.
     *
     * @param actionBar ActionBar object of the activity
     */
    public static void setActionBar(ActionBar actionBar) {
        // ORs in DISPLAY_SHOW_CUSTOM and keeps the other display options.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ImageView imageView = new ImageView(actionBar.getThemedContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAdjustViewBounds(true);
        // Size and margin are raw pixels, so they do not scale with screen density.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                120, 70,
                Gravity.CENTER_VERTICAL | Gravity.LEFT);
        layoutParams.rightMargin = 40;
        imageView.setLayoutParams(layoutParams);
        actionBar.setCustomView(imageView);
    }

    /**
     * The input is epoch milliseconds, formatted in the default locale and time zone. Non-numeric
     * input throws NumberFormatException.
     */
    public static String getMillisecToDate(String str_val) {
        String date;
        DateFormat formatter = new SimpleDateFormat(
                "dd MMM");
        long milliSeconds = Long.parseLong(str_val);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        date = formatter.format(calendar.getTime());
        return date;
    }

    public static String millisecToDate(String str_val) {
        String date;
        DateFormat formatter = new SimpleDateFormat(
                "dd MMM yyyy");
        // The input is epoch seconds. Appending "000" multiplies it by 1000, e.g. "1500" gives
        // 1500000 ms.
        long milliSeconds = Long.parseLong(str_val + "000");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        date = formatter.format(calendar.getTime());
        return date;
    }

    /**
     * Overwrites dstpath. Failures are logged, not thrown, so callers cannot tell whether the copy
     * succeeded.
     */
    public static void copyTextFile(String filePath, String dstpath) {
        Logger.d(TAG, "inside copyTextFile");
        try (InputStream in = new FileInputStream(filePath);
             OutputStream out = new FileOutputStream(dstpath)) {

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
}
