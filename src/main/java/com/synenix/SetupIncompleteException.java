/*
 * A checked exception, so every caller of the guarded entry points must catch or declare it.
 */
package com.synenix;

/**
 * Thrown by B1SNotifications until setupB1SNotifications has run.
 */
public class SetupIncompleteException extends Exception {
    public SetupIncompleteException(String message) {
        super(message);
    }
}
