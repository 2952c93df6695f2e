/*
 * Gives HTTP 400 refusals their own LSStoreException subtype for separate catch blocks.
 */
package com.drarinex.lsstore.exception;

/** The server refused the request as malformed (HTTP 400). */
public class BadRequest extends LSStoreException {

    public BadRequest(String message) {
        super(message);
    }
}
