/*
 * FacebookHelper.check's catch-all for any non-null message no other test matched.
 */
package com.drarinex.tracker.exceptions;

/** A sign-in service refusal; the message is the server's. */
public class FacebookInvalidTokenException extends Exception {
    public FacebookInvalidTokenException(String message) {
        super(message);
    }
}
