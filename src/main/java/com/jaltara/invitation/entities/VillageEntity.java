/*
 * Serializable holder for one village: an int id and name, state id, district, sub-district,
 * cluster, loc_code, status and uuid.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class VillageEntity implements Serializable {
    public int villageId;
    public String village;
    public int stateId;
    public String district;
    public String cluster;

    public String loc_code;
    /**
     * Status and uuid match the two columns that onUpgrade in DBAdapter adds to the village table.
     */
    public String status;
    public String sub_district;
    public String uuid;

    @Override
    public String toString() {
        return "villageId =" + villageId + " village =" + village + " stateId =" + stateId + " district =" + district + " cluster = " + cluster
                + " status=" + status +" sub_district=" +sub_district +" loc_code="+loc_code +" uuid="+uuid;
    }
}
