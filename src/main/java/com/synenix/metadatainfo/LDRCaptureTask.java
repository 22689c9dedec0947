/*
 * Collects device facts and, when permitted, the last known location into a JSONObject in
 * doInBackground. It appends the resulting text to the module's log through B1SMETADATA.writeLog
 * and passes it to afterExecution on the UI thread. The app name comes from the preferences that
 * setupB1SMetadata wrote, or is "" before setup.
 */
package com.synenix.metadatainfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import org.json.JSONObject;

/**
 * Builds the device and location metadata string that the app sends as "metadata" with every
 * request, e.g. {"model":"...","os_version":"...","app_name":"...","capture_time":1700000000,
 * "lat":"...","lng":"...","accuracy":"...","location_time":1700000000}. The location is the last
 * known one (GPS, else network) and only when the permission is granted: the context is never an
 * Activity, so nothing is asked and nothing waits for a fix. afterExecution always runs, with ""
 * at worst, since every caller starts its server call there.
 */
public abstract class LDRCaptureTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "LDRCaptureTask";

    private Context context;

    public LDRCaptureTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("app_name", context.getSharedPreferences(B1SMETADATA.SHARED_PREF, Context.MODE_PRIVATE).getString(B1SMETADATA.PREF_APP_NAME, ""));
            // Epoch seconds from milliseconds; location_time below is converted the same way from
            // the fix's own time.
            json.put("capture_time", System.currentTimeMillis() / 1000);
            // Either fine or coarse permission is enough; without both, the lat, lng, accuracy and
            // location_time keys are absent.
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // GPS is preferred, and the network provider's last location is used only when GPS
                // has none. If both are null, the location keys are left out.
                if (location == null) location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    json.put("lat", String.valueOf(location.getLatitude()));
                    json.put("lng", String.valueOf(location.getLongitude()));
                    json.put("accuracy", String.valueOf(location.getAccuracy()));
                    json.put("location_time", location.getTime() / 1000);
                }
            }
            String metadata = json.toString();
            B1SMETADATA.writeLog(context, metadata);
            return metadata;
        } catch (Exception e) {
            Log.e(TAG, "doInBackground", e);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String metadata) {
        // Passes the string on unchanged, including "".
        afterExecution(metadata);
    }

    public abstract void afterExecution(String metadata);
}
