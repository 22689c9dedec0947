/*
 * Lists the keys of the settings table, each rendered by toString as the text stored in its name
 * column; only USER_ID differs from its constant name, being stored as LOGIN.
 */
package com.synenix.notifications.enums;

public enum Settings {
    LOGFILE("LOGFILE"),
    STORAGE_BASE_PATH("STORAGE_BASE_PATH"),
    DB_NAME("DB_NAME"),
    APP_NAME("APP_NAME"),
    BASE_URL("BASE_URL"),
    FIRST_NAME ("FIRST_NAME") ,
    SESS_NAME_ID ("SESS_NAME_ID") ,
    USER_ID ("LOGIN") ,
    PASSWORD ("PASSWORD") ;



    private final String text;

    Settings(String text) {
        this.text = text;
    }

    /**
     * Method returns the value of @private final String text value
     * */
    @Override
    public String toString() {
        return text;
    }


}
