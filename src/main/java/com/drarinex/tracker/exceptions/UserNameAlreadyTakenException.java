/*
 * Thrown by both sign-in helpers when the message contains ALREADY_TAKEN and no email match.
 */
package com.drarinex.tracker.exceptions;

/** A sign-in service refusal; the message is the server's. */
public class UserNameAlreadyTakenException extends Exception {
    public UserNameAlreadyTakenException(String message) {
        super(message);
    }
}
