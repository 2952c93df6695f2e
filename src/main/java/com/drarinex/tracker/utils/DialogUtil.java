package com.drarinex.tracker.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;

public class DialogUtil {

    /** Asks whether to discard unsaved changes; the callback's onPositive means discard. Not shown yet. */
    public static MaterialDialog createDiscardDialog(Context context, MaterialDialog.ButtonCallback callback) {
        return new MaterialDialog.Builder(context)
                .content(R.string.reminder_discard_changes)
                .positiveText(R.string.reminder_discard)
                .negativeText(R.string.reminder_keep_editing)
                .callback(callback)
                .build();
    }
}
