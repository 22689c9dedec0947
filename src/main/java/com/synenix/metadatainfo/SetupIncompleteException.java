/*
 * Checked exception that only carries a message, passed unchanged to Exception.
 */
package com.synenix.metadatainfo;

/**
 * Thrown by B1SMETADATA until setupB1SMetadata has run.
 */
public class SetupIncompleteException extends Exception {
    public SetupIncompleteException(String message) {
        super(message);
    }
}
