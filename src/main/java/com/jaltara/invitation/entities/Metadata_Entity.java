/*
 * Plain holder for one metadata row linking a view id and tag to a data record by DATA_ID and
 * DATA_SERVER_ID. It also holds a file path, position as strings, creation time and status.
 */
package com.jaltara.invitation.entities;

public class Metadata_Entity {
    public String ID;
    public int VIEWID;
    public String TAG;
    public String DATA_ID;
    public String PATH;
    public String LAT;
    public String LNG;
    public String ACCURACY;
    public String CREATED;
    public String STATUS;
    public String DATA_SERVER_ID;

    /**
     * ID is not a parameter and stays null; every other field is set from its argument.
     */
    public Metadata_Entity(int VIEWID, String TAG, String DATA_ID,
                           String PATH, String LAT,
                           String LNG, String ACCURACY, String CREATED,
                           String STATUS, String DATA_SERVER_ID) {
        super();
        this.VIEWID = VIEWID;
        this.TAG = TAG;
        this.DATA_ID = DATA_ID;
        this.PATH = PATH;
        this.LAT = LAT;
        this.LNG = LNG;
        this.ACCURACY = ACCURACY;
        this.CREATED = CREATED;
        this.STATUS = STATUS;
        this.DATA_SERVER_ID = DATA_SERVER_ID;

    }

    /**
     * Leaves every field null and VIEWID at 0.
     */
    public Metadata_Entity() {

    }

    /**
     * Prints every field except VIEWID.
     */
    public String toString() {
        return "ID = " + ID + "TAG = " + TAG + " DATA_ID = " + DATA_ID + " PATH = " + PATH + " LAT = "
                + LAT + " LNG=" + LNG + " ACCURACY =" + ACCURACY + "CREATED = " + CREATED + " STATUS = " + STATUS
                + " DATA_SERVER_ID = " + DATA_SERVER_ID;
    }
}
