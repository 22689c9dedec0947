/*
 * Plain holder for one household entry in a village: three family member names, a status and two
 * option strings, with toString for logging.
 */
package com.jaltara.invitation.entities;

public class HouseHoldEntities {
    public int villageId;
    public String father;
    public String mother;
    public String child;

    public String status;
    public String option_one;
    public String option_two;

    @Override
    public String toString() {
        return "villageId =" + villageId + " father =" + father + " mother =" + mother + " child =" + child + " status = " + status+" option_one="+option_one+" option_two="+option_two;
    }
}
