/*
 * Gives repeated submissions their own LSStoreException subtype, so callers can tell them apart.
 */
package com.drarinex.lsstore.exception;

/** The server already holds what was sent (such as a receipt). */
public class DuplicateRequest extends LSStoreException {

    public DuplicateRequest(String message) {
        super(message);
    }
}
