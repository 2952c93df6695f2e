/*
 * Thrown by GoogleAuthHelper.check when the message matches Utils.matchesEmailAlreadyTaken.
 */
package com.drarinex.tracker.exceptions;

/** A sign-in service refusal; the message is the server's. */
public class GoogleEmailAlreadyExistException extends Exception {
    public GoogleEmailAlreadyExistException(String message) {
        super(message);
    }
}
