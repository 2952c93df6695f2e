/*
 * Robolectric tests that show a SetRepeatingAlarmFragment over a small host activity, then use its
 * buttons and pickers. They check the texts the dialog shows, what ReminderStorage holds for
 * reminder 7, the alarm the shadow AlarmManager records and how many times the host was notified.
 * Every test starts from setUp, which shows the dialog for an 8:30 daily reminder and then drains
 * the main looper. The helpers also drain the looper after each click, because fragment
 * transactions and click handlers only finish when queued main-looper tasks run.
 */
package com.drarinex.tracker.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;
import com.drarinex.tracker.helper.ReminderStorage;
import com.drarinex.tracker.model.ReminderItem;
import com.drarinex.tracker.receiver.ReminderReceiver;
import com.example.recurrence_picker.RecurrencePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SetRepeatingAlarmFragmentTest {

    /** The host the dialog is made for. */
    public static class HostActivity extends AppCompatActivity
            implements SetRepeatingAlarmFragment.RepeatingAlarmChangedListener {
        /**
         * Counts onRepeatingAlarmChanged calls, so a test can check that a save notifies the host
         * once and a discard does not notify it at all.
         */
        int mChanges;

        @Override
        public void onRepeatingAlarmChanged() {
            mChanges++;
        }
    }

    private HostActivity mHost;
    private SetRepeatingAlarmFragment mFragment;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // take the show transaction.
        mHost = Robolectric.buildActivity(HostActivity.class).setup().get();
        mFragment = SetRepeatingAlarmFragment.newInstance(
                new ReminderItem(7, "Log breakfast", 8, 30, "FREQ=DAILY", true));
        mFragment.show(mHost.getSupportFragmentManager(), SetRepeatingAlarmFragment.TAG);
        // show() commits asynchronously, so getView() in the helpers would still be null without
        // this drain.
        idle();
    }

    private static void idle() {
        // Robolectric's paused looper only runs posted work when asked; this runs everything
        // queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) mFragment.getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        mFragment.getView().findViewById(id).performClick();
        idle();
    }

    private boolean dialogOpen() {
        // The fragment can be found by its tag only while it is shown, so a null result means the
        // dialog was dismissed.
        return mHost.getSupportFragmentManager().findFragmentByTag(SetRepeatingAlarmFragment.TAG) != null;
    }

    @Test
    public void opensWithTheReminderTexts() {
        assertEquals("Log breakfast", text(R.id.reminder_title_tv));
        // The time is shown on a 12-hour clock with AM or PM, so hour 8 and minute 30 show as
        // "8:30 AM".
        assertEquals("8:30 AM", text(R.id.alarm_time_tv));
        assertEquals("Every day", text(R.id.repeat_tv));
    }

    @Test
    public void chosenTimeUpdatesTextAndSavedReminder() {
        click(R.id.alarm_time_btn);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time picker opens at the reminder's own hour and minute.
        assertEquals(8, shadowOf(picker).getHourOfDay());
        assertEquals(30, shadowOf(picker).getMinute());
        // 21:05 is past noon, so the expected "9:05 PM" checks the 24-to-12-hour conversion and
        // the zero-padded minute.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("9:05 PM", text(R.id.alarm_time_tv));

        // Storage changes only on save, so the stored hour and minute are read after this click.
        click(R.id.save_text);
        ReminderItem saved = ReminderStorage.get(7);
        assertEquals(21, saved.getHour());
        assertEquals(5, saved.getMinute());
    }

    @Test
    public void chosenRepeatUpdatesTextAndSavedReminder() {
        click(R.id.repeat_btn);
        // The recurrence picker is a separate dialog fragment added under its own tag, and its
        // arguments carry the current rule.
        RecurrencePickerDialog picker = (RecurrencePickerDialog) mHost.getSupportFragmentManager()
                .findFragmentByTag(SetRepeatingAlarmFragment.RECURRENCE_PICKER_TAG);
        assertEquals("FREQ=DAILY", picker.getArguments().getString(RecurrencePickerDialog.BUNDLE_RRULE));
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // Clicking list items 1 and 3 and confirming gives the weekly Monday and Wednesday rule
        // that the assertions below expect.
        shadowOf(dialog).clickOnItem(1);
        shadowOf(dialog).clickOnItem(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Weekly on Mon, Wed", text(R.id.repeat_tv));

        click(R.id.save_text);
        // The rule is saved in iCalendar RRULE form, with the chosen days in BYDAY.
        assertEquals("FREQ=WEEKLY;BYDAY=MO,WE", ReminderStorage.get(7).getRrule());
    }

    @Test
    public void saveSchedulesTheAlarmNotifiesTheHostAndCloses() {
        click(R.id.save_text);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(mHost.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The trigger is the next 8:30 from now, so it has to be later than the current time at
        // whatever hour the test runs.
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(1, mHost.mChanges);
        assertFalse(dialogOpen());
    }

    @Test
    public void closeAfterAChangeAsksBeforeDiscarding() {
        // Calling onRecurrenceSet directly marks the dialog as changed without going through the
        // picker.
        mFragment.onRecurrenceSet("FREQ=WEEKLY;BYDAY=FR");
        click(R.id.close_icon);
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Back while the prompt shows toggles it off.
        mFragment.getDialog().onBackPressed();
        assertFalse(prompt.isShowing());
        // Dismissing the prompt with back leaves the alarm dialog open.
        assertTrue(dialogOpen());

        click(R.id.close_icon);
        prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the prompt closes the dialog without saving, so reminder 7 is still absent
        // and the host count stays 0.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialogOpen());
        assertNull(ReminderStorage.get(7));
        assertEquals(0, mHost.mChanges);
    }

    @Test
    public void closeWithoutChangesCloses() {
        // With no edits, close dismisses the dialog at once and shows no prompt.
        click(R.id.close_icon);
        assertFalse(dialogOpen());
    }
}
