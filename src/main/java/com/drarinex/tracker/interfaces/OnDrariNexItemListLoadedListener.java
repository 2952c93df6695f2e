/*
 * Callback that receives one loaded list of named rows at once.
 */
package com.drarinex.tracker.interfaces;

import java.util.List;

public interface OnDrariNexItemListLoadedListener {
    void onLoaded(List<DrariNexDisplayableListItem> data);
}
