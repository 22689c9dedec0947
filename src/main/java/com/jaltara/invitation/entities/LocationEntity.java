/*
 * Plain holder for a position fix (latitude, longitude, accuracy as strings), an int capture time
 * and three image file paths.
 */
package com.jaltara.invitation.entities;

public class LocationEntity {

    public String lat;
    public String lon;
    public String acc;
    public int captureTime;
    public String shopImgPath;
    public String recceImgPath;
    public String implImgPath;

    @Override
    public String toString() {
        return "lat =" + lat + " lon =" + lon + " acc =" + acc + " captureTime =" + captureTime + " shopImgPath = " + shopImgPath+" recceImgPath =" + recceImgPath +" implImgPath =" + implImgPath;
    }
}
