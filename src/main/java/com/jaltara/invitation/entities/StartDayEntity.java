package com.jaltara.invitation.entities;

import java.io.Serializable;

/**
 * One start-of-day record; startDate is in epoch seconds and referenceId is the village id.
 */
public class StartDayEntity implements Serializable {
    public int startId;
    public String imagePath;
    public String imagePath2;
    public int startDate;
    public String remarks;
    public String latitude;
    public String longitude;
    public String accuracy;
    public String status;
    public String day;
    public String deviceId;
    public String dateId;
    public int referenceId;

    @Override
    public String toString() {
        return "startId =" + startId + " imagePath =" + imagePath + " imagePath2 =" + imagePath2 + " startDate =" + startDate
                + " remarks =" + remarks + " latitude =" + latitude + " longitude =" + longitude + " accuracy =" + accuracy
                + " status =" + status + " day =" + day + " deviceId =" + deviceId + " dateId =" + dateId + " referenceId =" + referenceId;
    }
}
