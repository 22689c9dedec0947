/*
 * Plain holder for one entry in a recce upload list: the recce and shop ids, outlet, town and
 * village names, plus the flags isCheck, isSrc and isShopInProgress.
 */
package com.jaltara.invitation.entities;

public class UploadRecceEntity {

    public int recceId;
    public long shopId;
    public String outlet;
    public String town;
    public String village;
    public boolean isCheck;
    public boolean isSrc;
    public boolean isShopInProgress;

    /**
     * Prints every field, with shopId last.
     */
    @Override
    public String toString() {
        return "recceId =" + recceId + " outlet =" + outlet + " town =" + town + " village =" + village + " isCheck =" + isCheck + " isSrc= " +
                "" + isSrc+" isShopInProgress= "+isShopInProgress+" shopId= "+shopId;
    }
}
