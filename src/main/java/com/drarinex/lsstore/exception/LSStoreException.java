/*
 * Checked base type of the store's failures; it carries only a message.
 */
package com.drarinex.lsstore.exception;

/** A failed store call. */
public class LSStoreException extends Exception {

    public LSStoreException(String message) {
        super(message);
    }
}
