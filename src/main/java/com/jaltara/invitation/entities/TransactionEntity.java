/*
 * Serializable holder for one transaction with a uuid, village id, JSON payload, type, subtype,
 * status and device id. Unlike Transc_Entitiy, it holds the creation time as an int.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class TransactionEntity implements Serializable {

    public String uuid;
    public int village_id;
    public String json;
    public String type;
    public String subtype;
    public int created;
    public String status;
    public String deviceid;

    @Override
    public String toString() {
        return "uuid =" + uuid + " village_id =" + village_id + " json =" + json + " type =" + type + " subtype = " + subtype +
                " created = " + created + " status =" + status + " deviceid =" + deviceid;
    }
}
