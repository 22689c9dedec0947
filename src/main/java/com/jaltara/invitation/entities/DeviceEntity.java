/*
 * Serializable holder for a device's identity (ids, IMEI, model, uid) and an int creation time,
 * with toString for logging.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class DeviceEntity implements Serializable {
    public int pId;
    public String deviceId;
    public String imei;
    public String model;
    public String uid;
    public int created;

    @Override
    public String toString() {
        return "pId =" + pId + " deviceId =" + deviceId + " imei =" + imei + " model =" + model + " uid = " + uid + " created =" + created;
    }
}
