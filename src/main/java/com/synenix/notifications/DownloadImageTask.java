package com.synenix.notifications;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.synenix.notifications.enums.Settings;
import com.synenix.notifications.queries.SelectQueries;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Downloads the summary, detail and icon images of every stored notification into the images
 * folder. It then calls afterExecution or notUploaded on the main thread.
 */
public abstract class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
    private final static String TAG = "DownloadImageTask";
    private String msg = "Error downloading images";
    private Context context;

    DownloadImageTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        ArrayList<String> imagesarrlist = new ArrayList<>();
        ArrayList<String> iconarrlist = new ArrayList<>();
        ArrayList<String> detailarrlist = new ArrayList<>();
        boolean allDone = false;
        try {
            ArrayList<NotificationEntity> notificationarraylist = SelectQueries.getAllNotification(context);
            String image = "";
            String icon = "";
            String detailimage = "";
            // The catch sits outside this loop. One unparsable entry stops collection, but URLs
            // gathered so far are still downloaded.
            for (int i = notificationarraylist.size() - 1; i >= 0; i--) {
                NotificationEntity notificationEntity = notificationarraylist.get(i);
                String noti_str = notificationEntity.noti_json;

                JSONObject jsonObject = new JSONObject(noti_str);
                JSONObject summary = jsonObject.getJSONObject("summary");
                String img = summary.getString("image");
                String icn = summary.getString("icon");

                image = Commons.decodeString(img);
                icon = Commons.decodeString(icn);

                // details is optional. Only when it is present is its image required.
                JSONObject detailobj = jsonObject.optJSONObject("details");
                if (detailobj != null) {
                    String detail = detailobj.getString("image");
                    detailimage = Commons.decodeString(detail);
                    detailarrlist.add(detailimage);
                }

                iconarrlist.add(icon);
                imagesarrlist.add(image);
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
            e.printStackTrace();
        }

        // Without the storage permission nothing is downloaded, yet the task reports success, so
        // notifications still post with fallback bitmaps.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allDone = true;
        } else {

            // Having nothing to download counts as success.
            if (imagesarrlist.size() == 0 && iconarrlist.size() == 0 && detailarrlist.size() == 0) {
                allDone = true;
            } else
                for (int i = imagesarrlist.size() - 1; i >= 0; i--) {
                    try {
                        URL url = new URL(imagesarrlist.get(i));
                        Log.d("imgarrlisturl", imagesarrlist.get(i));
                        String image = imagesarrlist.get(i);
                        // The last path segment becomes the file name. Two URLs ending in the same
                        // name overwrite each other.
                        String filename = image.substring(image.lastIndexOf("/") + 1);
                        Log.d(TAG, "filename=" + filename + "; savedFile=" + image + "; url=" + url.toString());

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();

                        Log.d(TAG, "inputstream=" + input);

                        Bitmap myBitmap = BitmapFactory.decodeStream(input);

                        Log.d(TAG, "myBitmap=" + myBitmap);

                        File output = getOutputMediaFile(filename);
                        FileOutputStream fos = new FileOutputStream(output);
                        // The image is re-encoded as PNG under its original name, and PNG ignores
                        // the quality value. A response that does not decode leaves myBitmap null,
                        // and the resulting exception marks failure.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        if (fos != null) {
                            fos.close();
                        }
                        connection.disconnect();
                        allDone = true;
                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        e.printStackTrace();
                        allDone = false;
                        break;
                    }
                }

            // A failure here is logged and the loop continues with the next detail image.
            for (int i = detailarrlist.size() - 1; i >= 0; i--) {
                try {
                    URL url = new URL(detailarrlist.get(i));
                    String image = detailarrlist.get(i);
                    String filename = image.substring(image.lastIndexOf("/") + 1);
                    Log.d(TAG, "filename=" + filename + "; savedFile=" + image + "; url=" + url.toString());

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();

                    Log.d(TAG, "inputstream=" + input);

                    Bitmap myBitmap = BitmapFactory.decodeStream(input);

                    Log.d(TAG, "myBitmap=" + myBitmap);

                    File output = getOutputMediaFile(filename);
                    FileOutputStream fos = new FileOutputStream(output);
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    if (fos != null) {
                        fos.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    allDone = false;
                }
            }

            for (int i = iconarrlist.size() - 1; i >= 0; i--) {
                try {
                    URL url = new URL(iconarrlist.get(i));
                    String image = iconarrlist.get(i);
                    String filename = image.substring(image.lastIndexOf("/") + 1);
                    Log.d(TAG, "filename=" + filename + "; savedFile=" + image + "; url=" + url.toString());

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();

                    Log.d(TAG, "inputstream=" + input);

                    Bitmap myBitmap = BitmapFactory.decodeStream(input);

                    Log.d(TAG, "myBitmap=" + myBitmap);

                    File output = getOutputMediaFile(filename);
                    FileOutputStream fos = new FileOutputStream(output);
                    myBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    if (fos != null) {
                        fos.close();
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                    allDone = false;
                }
            }
        }
        // A success leaves allDone as the summary images set it, so any failed download is reported.
        return allDone;
    }


    private File getOutputMediaFile(String filename) {
        String basePath = SelectQueries.getSetting(context, Settings.STORAGE_BASE_PATH);
        // The folder path is basePath joined directly to the folder name, with no separator added.
        File mediaStorageDir = new File(basePath + Constants.FLDR_NOTIFICATIONS_IMAGES);
        File notificationsDir = new File(basePath + Constants.FLDR_NOTIFICATIONS);
        if (!notificationsDir.exists()) {
            notificationsDir.mkdirs();
        }
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        return new File(mediaStorageDir.getPath() + File.separator + filename);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (done) {
            afterExecution();
        } else {
            // msg is always the fixed default text.
            notUploaded(msg);
        }
    }

    protected abstract void afterExecution();

    protected abstract void notUploaded(String msg);
}
