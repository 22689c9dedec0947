/*
 * Serializable holder for one recce record tied to a shop by shopId. It holds height and width as
 * strings, image ids, capture position as text, status and audit ints. It also carries five spare
 * text fields plus reason, recceFlag and mobileNumber.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class RecceEntity implements Serializable {

    public int recceId;
    /**
     * A long, the same type as ShopEntity.shopId and ImplEntity.shopId.
     */
    public long shopId;
    public String deviceId;
    public int captureTime;
    /**
     * Height and width are strings, so any arithmetic needs parsing first.
     */
    public String recceHeight;
    public String recceWidth;
    public String recceImageId;
    public String shopImageId;
    public String status;
    /**
     * Created and updated times, and the users behind them, are held as ints.
     */
    public int created;
    public int createdBy;
    public int updated;
    public int updatedBy;
    public String latitude;
    public String longitude;
    public String accuracy;
    public String recceField1;
    public String recceField2;
    public String recceField3;
    public String recceField4;
    public String recceField5;
    public String reason;
    public String recceFlag;
    public String mobileNumber;

    @Override
    public String toString() {
        return "recceId =" + recceId + " shopId =" + shopId + " deviceId =" + deviceId + " captureTime =" + captureTime + " recceHeight = "
                + recceHeight + " recceWidth =" + recceWidth + " recceImageId =" + recceImageId
                + " shopImageId = " + shopImageId + " status =" + status + " created =" + created + " createdBy =" + createdBy + "updated "
                + "=" + updated + " updatedBy =" + updatedBy
                + " latitude =" + latitude
                + " longitude =" + longitude
                + " accuracy =" + accuracy
                + " recceField1 =" + recceField1 + "recceField2 =" + recceField2
                + " recceField3 =" + recceField3 + " recceField4 =" + recceField4+" recceField5 =" +recceField5
                +" reason ="+reason + " recceFlag =" +recceFlag +" mobileNumber="+mobileNumber;
    }
}
