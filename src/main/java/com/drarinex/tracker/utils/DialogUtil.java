package com.drarinex.tracker.utils;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;

public class DialogUtil {

    public static MaterialDialog createDeleteConfirmationDialog(Context context, MaterialDialog.ButtonCallback callback) {
        return new MaterialDialog.Builder(context).content(R.string.sync_delete_confirmation)
                .positiveText(R.string.sync_delete).negativeText(android.R.string.cancel).callback(callback).build();
    }
}
