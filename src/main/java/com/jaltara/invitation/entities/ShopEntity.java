/*
 * Serializable holder for one shop: a long local id, an int shopSerId and a shopCode. It also
 * holds outlet and contact details, the village it belongs to, height and width as text, audit
 * ints and five spare text fields. Alongside these sit recce, impl and shop status strings, a
 * village name and an isCheck flag.
 */
package com.jaltara.invitation.entities;

import java.io.Serializable;

public class ShopEntity implements Serializable {
    /**
     * A long, matching the shopId fields of RecceEntity and ImplEntity.
     */
    public long shopId;
    public int vid;
    public String outletCode;
    public String outletName;
    public String recceProduct;
    public String mobile;
    public String altMobile;
    public String address;
    /**
     * Held as an int, the same type as VillageEntity.villageId.
     */
    public int villageId;
    public String height;
    public String width;

    public int created;
    public int createdBy;
    public int updated;
    public int updatedBy;
    public String shopField1;
    public String shopField2;
    public String shopField3;
    public String shopField4;
    public String shopField5;
    /**
     * Defaults to false.
     */
    public boolean isCheck;
    public String recceStatus;
    public String implStatus;

    public String shopStatus;
    public int shopSerId;
    public String shopCode;

    public String vilName;

    /**
     * Prints every field except shopSerId.
     */
    @Override
    public String toString() {
        return "shopId =" + shopId + " vid =" + vid + " outletCode =" + outletCode + " outletName =" + outletName
                + " recceProduct =" + recceProduct + " mobile = " + mobile + " altMobile =" + altMobile
                + " address =" + address + " villageId =" + villageId
                + " created =" + created + " createdBy =" + createdBy + "updated =" + updated + " updatedBy =" + updatedBy
                + " shopField1 =" + shopField1 + "shopField2 =" + shopField2 + " shopField3 =" + shopField3 + " shopField4 =" + shopField4 + " shopField5 =" + shopField5 + " isCheck =" + isCheck
                + " recceStatus =" + recceStatus + " implStatus =" + implStatus + " vilName =" + vilName + " shopStatus =" + shopStatus + "shopeCode" +
                " =" + shopCode + " width =" + width + "height =" + height;
    }
}
