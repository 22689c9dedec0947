/*
 * Plain holder for one transaction row with the same fields as TransactionEntity, except that
 * CREATED is a string here.
 */
package com.jaltara.invitation.entities;

public class Transc_Entitiy {
    public String UUID;
    public int VILLAGE_ID;
    public String TYPE;
    public String SUBTYPE;
    public String JSON;
    public String CREATED;
    public String STATUS;

    public String DEVICEID;

    /**
     * STATUS comes before CREATED in the parameter list, though the fields are declared in the
     * other order.
     */
    public Transc_Entitiy(String UUID, int VILLAGE_ID,
                          String TYPE, String SUBTYPE, String JSON,
                          String STATUS, String CREATED, String DEVICEID) {
        super();
        this.UUID = UUID;
        this.VILLAGE_ID = VILLAGE_ID;
        this.TYPE = TYPE;
        this.SUBTYPE = SUBTYPE;
        this.JSON = JSON;
        this.CREATED = CREATED;
        this.STATUS = STATUS;
        this.DEVICEID = DEVICEID;
    }

    /**
     * Leaves all strings null and VILLAGE_ID at 0.
     */
    public Transc_Entitiy() {

    }

    public String toString() {
        return "UUID = " + UUID + " VILLAGE_ID = " + VILLAGE_ID + " TYPE =" + TYPE + " SUBTYPE=" + SUBTYPE + " JSON =" + JSON
                + "CREATED = " + CREATED + " STATUS = " + STATUS + " DEVICEID = " + DEVICEID;
    }
}
