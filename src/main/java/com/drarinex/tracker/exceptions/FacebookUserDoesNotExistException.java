/*
 * Thrown by FacebookHelper.check when the message equals USER_DOES_NOT_EXIST exactly.
 */
package com.drarinex.tracker.exceptions;

/** A sign-in service refusal; the message is the server's. */
public class FacebookUserDoesNotExistException extends Exception {
    public FacebookUserDoesNotExistException(String message) {
        super(message);
    }
}
