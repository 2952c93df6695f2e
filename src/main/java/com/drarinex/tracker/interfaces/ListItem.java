package com.drarinex.tracker.interfaces;

/** A row of the app's lists. */
public interface ListItem {

    /** Kinds of rows. */
    enum TYPE {
    }
}
