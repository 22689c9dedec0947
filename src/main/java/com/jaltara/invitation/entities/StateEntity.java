/*
 * Serializable holder for one state: an int id, a name and audit ints for creation and update.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class StateEntity implements Serializable {

    public int stateId;
    public String name;
    public int created;
    public int createdBy;
    public int updated;
    public int updatedBy;

    @Override
    public String toString() {
        return "stateId =" + stateId + " name =" + name + " created =" + created + " createdBy =" + createdBy + " updated = " + updated + " " +
                "updatedBy =" + updatedBy;
    }
}
