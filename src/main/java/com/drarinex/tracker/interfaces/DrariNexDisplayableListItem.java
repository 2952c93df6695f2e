/*
 * Extends ListItem with a name getter for rows that show a name.
 */
package com.drarinex.tracker.interfaces;

/** A list row shown by its name. */
public interface DrariNexDisplayableListItem extends ListItem {
    String getName();
}
