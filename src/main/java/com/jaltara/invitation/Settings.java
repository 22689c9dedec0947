package com.jaltara.invitation;

/**
 * Keys of the app's settings table. The stored key is the text, which goes into quoted SQL
 * literals (UpdateQueries.updateSetting), so no text may hold a quote.
 */
public enum Settings {
    CURRENT_DATAID ("CURRENT_DATAID"),
    TYPE ("TYPE"),
    LAYOUT_FILENAME ("LAYOUT_FILENAME"),
    JSONARRAY_KEY ("JSONARRAY_KEY"),
    CURRENT_HHMID ("CURRENT_HHMID"),
    PASSWORD ("PASSWORD"),
    DEVICE_ID ("DEVICE_ID"),
    TOKEN ("TOKEN"),
    SESS_NAME_ID ("SESS_NAME_ID"),
    OTP_LENGTH ("OTP_LENGTH"),
    VILLAGE_ID ("VILLAGE_ID"),
    OTHER ("OTHER"),
    VILLAGE_ID_CHANGED ("VILLAGE_ID_CHANGED"),
    USER_ID ("USER_ID"),
    STATE ("STATE"),
    BRANDS ("BRANDS"),
    VIEW_HISTRY_LABEL ("VIEW_HISTRY_LABEL"),
    TLAREA ("TLAREA"),
    TL ("TL"),
    SUPPORT_CALL ("SUPPORT_CALL"),
    REASON ("REASON"),
    PRESENTATION ("PRESENTATION"),
    OTP_MESSAGE ("OTP_MESSAGE"),
    LOC_DETAILS ("LOC_DETAILS"),
    LOC_CODE ("LOC_CODE"),
    FIRST_TIME ("FIRST_TIME"),
    DISTRIBUTOR_NAME ("DISTRIBUTOR_NAME"),
    CNFRM_NECCE ("CNFRM_NECCE"),
    VIEW_HISTRY_LINK ("VIEW_HISTRY_LINK"),
    UUID_FOR_STORE ("UUID_FOR_STORE"),
    UUID_FOR_SELF ("UUID_FOR_SELF"),
    UID ("UID"),
    TOWN ("TOWN"),
    GALLERY ("GALLERY"),
    FCM_TOKEN ("FCM_TOKEN") ;

    private final String text;

    Settings(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
