/*
 * Plain holder for one data record: local and server ids for the record and its selection, a type
 * and subtype, a JSON payload, a creation time and a status, all held as strings.
 */
package com.jaltara.invitation.entities;

public class Data_Entity {
    public String DATA_ID;
    public String SELECTION_ID;
    public String SELECTION_SERVER_ID;
    public String DATA_SERVER_ID;
    public String TYPE;
    public String SUBTYPE;
    public String JSON;
    public String CREATED;
    public String STATUS;

    /**
     * Parameter order differs from field order: SUBTYPE comes before JSON, STATUS before CREATED,
     * and TYPE is last, so callers must match positions.
     */
    public Data_Entity(String DATA_ID, String SELECTION_ID,
                       String SELECTION_SERVER_ID,
                       String DATA_SERVER_ID, String SUBTYPE,
                       String JSON,
                       String STATUS, String CREATED, String TYPE) {
        super();
        this.DATA_ID = DATA_ID;
        this.SELECTION_ID = SELECTION_ID;
        this.SELECTION_SERVER_ID = SELECTION_SERVER_ID;
        this.DATA_SERVER_ID = DATA_SERVER_ID;
        this.TYPE = TYPE;
        this.SUBTYPE = SUBTYPE;
        this.JSON = JSON;
        this.CREATED = CREATED;
        this.STATUS = STATUS;
    }

    /**
     * Leaves every field null for filling in one field at a time.
     */
    public Data_Entity() {

    }

    public String toString() {
        return "DATA_ID = " + DATA_ID + " SELECTION_ID = " + SELECTION_ID + " SELECTION_SERVER_ID = " + SELECTION_SERVER_ID
                + " DATA_SERVER_ID = " + DATA_SERVER_ID + " TYPE =" + TYPE + " SUBTYPE=" + SUBTYPE + " JSON =" + JSON + "CREATED = " + CREATED + " STATUS = " + STATUS;
    }
}
