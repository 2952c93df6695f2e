/*
 * Checked exception carrying only a message; only this package constructs it.
 */
package com.drarinex.tracker.googlefitmodule.main;

public class LSGoogleFitException extends Exception{
    LSGoogleFitException(String detailMessage) {
        super(detailMessage);
    }
}
