/*
 * A checked exception that carries only a message.
 */
package com.drarinex.utils;

/** The device could not reach the network. */
public class NoInternetConnection extends Exception {

    public NoInternetConnection(String message) {
        super(message);
    }
}
