/*
 * Requests a single GPS update from onPreExecute on the UI thread and delivers the fix through
 * afterExecution. doInBackground does nothing, so the task finishing says nothing about whether a
 * fix came. Only the GPS provider is asked, and provider changes are ignored.
 */
package com.jaltara.invitation.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.jaltara.invitation.logreports.Logger;

/**
 * Gets one GPS fix and hands it to afterExecution on the UI thread: latitude, longitude and
 * accuracy as text, and the fix time in seconds since the epoch. The callers check that GPS is on
 * and start a new task from onResume until a fix arrives; without the location permission no fix
 * is asked for.
 */
public abstract class LocationCaptureTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "LocationCaptureTask";

    private Context context;

    public LocationCaptureTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        Logger.d(TAG, "inside onPreExecute");
        // Without fine-location permission the method returns and afterExecution is never called,
        // so callers get no callback at all rather than an empty one.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The listener runs on the UI thread, so waiting for the fix holds up no other task.
        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Logger.d(TAG, "location=" + location);
                // getTime is in milliseconds, so dividing by 1000 gives seconds, e.g.
                // 1700000000123 becomes 1700000000. The coordinates and accuracy are passed as
                // text, exactly as String.valueOf formats them.
                afterExecution(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                        String.valueOf(location.getAccuracy()), (int) (location.getTime() / 1000));
            }

            // These callbacks are empty, so a provider switched off while the request waits
            // produces no call to afterExecution.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Returns at once; the fix arrives later through the listener.
        return null;
    }

    protected abstract void afterExecution(String lat, String lon, String acc, int captureTime);
}
