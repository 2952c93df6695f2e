/*
 * Thrown by FacebookHelper.check when the message contains "Invalid email returned from provider".
 */
package com.drarinex.tracker.exceptions;

/** A sign-in service refusal; the message is the server's. */
public class FacebookInvalidEmailProviderException extends Exception {
    public FacebookInvalidEmailProviderException(String message) {
        super(message);
    }
}
