/*
 * Stand-in for the maker's image chooser library: the picked image could not be read or saved.
 */
package com.demandmedia.imagechooser;

public class CannotOpenFileException extends Exception {

    public CannotOpenFileException(String message) {
        super(message);
    }
}
