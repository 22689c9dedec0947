package com.synenix.notifications.enums;

public enum Deeplinks {


    /**
     * toString returns the lowercase text, not the constant name, so anything compared against
     * toString must use these strings.
     */
    SUBSCRIBE("subscribe"), PLANS("plans"), DASHBOARD("dashboard"),REGISTER("register"), MIVAC("mivac"),
    XFIT("xfit")
    ,MIBKUP("mibkup");

    private final String text;

	/**
	 * Constructor method which is generally used to initialize the private final String text variable with the provided value
	 *
	 * @param text
	 */
    Deeplinks(String text) {
        this.text = text;
    }

	/**
     * Method returns the value of private final String
     *
     * @return
     */
    @Override
    public String toString() {
        return text;
    }


}
