/*
 * Serializable holder for one impl record tied to a shop by shopId. It carries image ids, capture
 * position as text, status, audit times and users as ints, five spare text fields and an isCheck
 * flag.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class ImplEntity implements Serializable {

    public int implId;
    /**
     * A long, the same type as ShopEntity.shopId.
     */
    public long shopId;
    public String deviceId;
    /**
     * Time values in this class are ints, not longs.
     */
    public int captureTime;
    public String implImageId;
    public String shopImageId;
    public String status;
    public int created;
    public int createdBy;
    public int updated;
    public int updatedBy;
    /**
     * Coordinates and accuracy are kept as strings, not numbers.
     */
    public String latitude;
    public String longitude;
    public String accuracy;
    public String implField1;
    public String implField2;
    public String implField3;
    public String implField4;
    public String implField5;
    /**
     * Defaults to false; toString includes it with the other fields.
     */
    public boolean isCheck;

    @Override
    public String toString() {
        return "implId =" + implId + " shopId =" + shopId + " deviceId =" + deviceId + " captureTime =" + captureTime + " implImageId =" + implImageId
                + " shopImageId = " + shopImageId + " status =" + status + " created =" + created + " createdBy =" + createdBy + "updated "
                + "=" + updated + " updatedBy =" + updatedBy
                + " latitude =" + latitude
                + " longitude =" + longitude
                + " accuracy =" + accuracy
                + " implField1 =" + implField1 + "implField2 =" + implField2
                + " implField3 =" + implField3 + " implField4 =" + implField4 + " implField5 =" + implField5 + " isCheck =" + isCheck;
    }
}
