/*
 * The broadcast target of every reminder's daily alarm. It loads the stored reminder by the id in
 * the intent. It stops when the reminder is missing or disabled, or when its BYDAY list leaves out
 * today. Otherwise it posts a notification titled with the reminder's title, keyed by the reminder
 * id.
 */
package com.drarinex.tracker.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.drarinex.tracker.R;
import com.drarinex.tracker.helper.ReminderStorage;
import com.drarinex.tracker.model.ReminderItem;

import java.util.Calendar;
import java.util.List;

/**
 * Target of a reminder's daily alarm: notifies when the stored reminder is enabled and its rule
 * includes today.
 */
public class ReminderReceiver extends BroadcastReceiver {

    public static final String EXTRA_REMINDER_ID = "EXTRA_REMINDER_ID";
    private static final String TAG = ReminderReceiver.class.getSimpleName();
    private static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1. Both that case and a deleted reminder end here with null.
        ReminderItem reminderItem = ReminderStorage.get(intent.getIntExtra(EXTRA_REMINDER_ID, -1));
        if (reminderItem == null || !reminderItem.isEnabled()) {
            return;
        }
        List<Integer> days = reminderItem.getRepeatDays();
        // An empty list means every day. For BYDAY=MO the list is [2], so a Tuesday (3) returns
        // without notifying.
        if (!days.isEmpty() && !days.contains(Calendar.getInstance().get(Calendar.DAY_OF_WEEK))) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on. Creating an existing channel again leaves its user
        // settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // TAG with the reminder id as the key means a later firing replaces that reminder's
        // previous notification.
        manager.notify(TAG, reminderItem.getId(), new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(reminderItem.getTitle())
                .setAutoCancel(true)
                .build());
    }
}
