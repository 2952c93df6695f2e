/*
 * Stores reminders as Gson JSON strings in the shared preferences, under a key made of a prefix
 * and the reminder id.
 */
package com.drarinex.tracker.helper;

import com.drarinex.tracker.model.ReminderItem;
import com.drarinex.tracker.utils.Utils;
import com.google.gson.Gson;

/**
 * Keeps reminders in the shared preferences, one JSON value per reminder id.
 */
public class ReminderStorage {

    private static final String PREF_REMINDER = "PREF_REMINDER_";

    public static void save(ReminderItem reminderItem) {
        // The key is the prefix plus the id, for example id 7 gives "PREF_REMINDER_7"; saving
        // another reminder with the same id overwrites it.
        Utils.setPref(PREF_REMINDER + reminderItem.getId(), new Gson().toJson(reminderItem));
    }

    /** The stored reminder, or null when none has that id. */
    public static ReminderItem get(int id) {
        // A missing key yields a null string, and Gson's fromJson returns null for null input.
        return new Gson().fromJson(Utils.getPref(PREF_REMINDER + id, (String) null), ReminderItem.class);
    }
}
