/*
 * Thrown by FacebookHelper.check when the server message matches Utils.matchesEmailAlreadyTaken.
 */
package com.drarinex.tracker.exceptions;

/** A sign-in service refusal; the message is the server's. */
public class FacebookEmailAlreadyExistException extends Exception {
    public FacebookEmailAlreadyExistException(String message) {
        super(message);
    }
}
