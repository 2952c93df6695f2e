/*
 * Drives the reminder dialog through SetRepeatingAlarmFragmentInterface. onReminderItemSet must
 * come first, because every other method reads the reminder it stores. Picker results change the
 * reminder in place, refresh the dialog's text and mark it changed. Save stores the reminder, then
 * schedules a daily alarm to ReminderReceiver. Close or back asks about discarding only when
 * something changed.
 */
package com.drarinex.tracker.presenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.recurrence_picker.RecurrencePickerDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.helper.ReminderStorage;
import com.drarinex.tracker.interfaces.SetRepeatingAlarmFragmentInterface;
import com.drarinex.tracker.model.ReminderItem;
import com.drarinex.tracker.receiver.ReminderReceiver;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Edits the time and repeat rule of a reminder, then stores it and schedules its alarm.
 */
public class SetRepeatingAlarmPresenter {

    private final SetRepeatingAlarmFragmentInterface mView;
    /**
     * Edited in place by the pickers, so unsaved edits also change the object that was passed in.
     */
    private ReminderItem mReminderItem;
    /**
     * Set by time or rule edits, never cleared; it decides whether closing asks to discard.
     */
    private boolean mChanged;

    public SetRepeatingAlarmPresenter(SetRepeatingAlarmFragmentInterface view) {
        mView = view;
    }

    public void onReminderItemSet(ReminderItem reminderItem) {
        mReminderItem = reminderItem;
        mView.setReminderTitle(reminderItem.getTitle());
        updateTimeText();
        updateRepeatText();
    }

    public void onAlarmTimeButtonClicked() {
        mView.showTimePicker(mReminderItem.getHour(), mReminderItem.getMinute());
    }

    public void onRepeatButtonClicked() {
        Bundle bundle = new Bundle();
        // A null rule is passed as is, for the picker's own default.
        bundle.putString(RecurrencePickerDialog.BUNDLE_RRULE, mReminderItem.getRrule());
        mView.showRecurrencePicker(bundle);
    }

    public void onTimeSet(int hourOfDay, int minute) {
        mReminderItem.setTime(hourOfDay, minute);
        mChanged = true;
        updateTimeText();
    }

    public void onRecurrenceRuleSet(String rrule) {
        mReminderItem.setRrule(rrule);
        mChanged = true;
        updateRepeatText();
    }

    public void onSaveButtonClicked() {
        // Stored before the alarm is scheduled, so the receiver finds the saved item when it
        // fires.
        ReminderStorage.save(mReminderItem);
        scheduleAlarm();
        mView.onReminderUpdated();
        mView.dismissDialog();
    }

    public void onCloseButtonClicked() {
        if (mChanged) {
            // With unsaved edits the user confirms first; otherwise the dialog closes at once.
            mView.showDiscardDialog();
        } else {
            mView.dismissDialog();
        }
    }

    public void onBackPressed() {
        // Back follows the same discard rule as the close button.
        onCloseButtonClicked();
    }

    private void updateTimeText() {
        // Today's date is only a carrier; only the hour and minute reach the text.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, mReminderItem.getHour());
        calendar.set(Calendar.MINUTE, mReminderItem.getMinute());
        // Hour 19, minute 5 shows as "7:05 PM" in an English locale.
        mView.setTimeText(new SimpleDateFormat("h:mm a", Locale.getDefault()).format(calendar.getTime()));
    }

    private void updateRepeatText() {
        Context context = MyApplication.getContext();
        List<Integer> days = mReminderItem.getRepeatDays();
        // An empty day list, from a null rule or one without BYDAY, reads as every day.
        if (days.isEmpty()) {
            mView.setRepeatText(context.getString(R.string.reminder_every_day));
            return;
        }
        // The array is indexed by Calendar day numbers with index 0 empty, so the 1 to 7 values
        // from getRepeatDays fit it.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (int day : days) {
            // Days [2, 4] become "Mon, Wed" in an English locale.
            text.append(text.length() > 0 ? ", " : "").append(names[day]);
        }
        mView.setRepeatText(context.getString(R.string.reminder_weekly_on, text));
    }

    /**
     * Repeats daily at the reminder's time; the receiver skips the days the rule leaves out.
     */
    private void scheduleAlarm() {
        Context context = MyApplication.getContext();
        Intent intent = new Intent(context, ReminderReceiver.class)
                .putExtra(ReminderReceiver.EXTRA_REMINDER_ID, mReminderItem.getId());
        // The reminder id is the request code, so each reminder has its own PendingIntent. Saving
        // again replaces that reminder's alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, mReminderItem.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Calendar trigger = Calendar.getInstance();
        trigger.set(Calendar.HOUR_OF_DAY, mReminderItem.getHour());
        trigger.set(Calendar.MINUTE, mReminderItem.getMinute());
        trigger.set(Calendar.SECOND, 0);
        trigger.set(Calendar.MILLISECOND, 0);
        // A time already passed today starts tomorrow. A 07:00 reminder saved at 09:00 first fires
        // at 07:00 the next day.
        if (trigger.getTimeInMillis() <= System.currentTimeMillis()) {
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every INTERVAL_DAY from the first trigger; since API 19 setRepeating alarms may
        // be delivered inexactly.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
