/*
 * Calls SetRepeatingAlarmPresenter makes on the reminder dialog: text setters for title, time and
 * repeat, pickers to open, and closing or discard prompts.
 */
package com.drarinex.tracker.interfaces;

import android.os.Bundle;

/**
 * The reminder dialog as its presenter drives it.
 */
public interface SetRepeatingAlarmFragmentInterface {

    void onReminderUpdated();

    void showDiscardDialog();

    void dismissDialog();

    void setRepeatText(String repeatText);

    void setTimeText(String timeText);

    void showRecurrencePicker(Bundle bundle);

    void showTimePicker(int hourOfDay, int minute);

    void setReminderTitle(String title);
}
