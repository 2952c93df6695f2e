/*
 * Builds the app's MaterialDialog prompts: discard, delete, COPPA, login and permission messages.
 * Methods whose builder chain ends in show() display the dialog at once and return it. Those
 * ending in build() return it unshown, so the caller must call show() and, for the progress
 * dialog, later dismiss it. Both discard prompts share one private builder and differ only in
 * their text.
 */
package com.drarinex.tracker.utils;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;

public class DialogUtil {

    /** Asks whether to discard unsaved changes; the callback's onPositive means discard. Not shown yet. */
    public static MaterialDialog createDiscardDialog(Context context, MaterialDialog.ButtonCallback callback) {
        return discardDialog(context, R.string.reminder_discard_changes, callback);
    }

    /** Shows the COPPA notice, which blocks the app, while the COPPA_REQUIRED setting is on. */
    public static boolean showCOPPADialogIfRequired(Activity activity) {
        // Reads the boolean preference with a default of false, so nothing is shown until the
        // setting has been turned on.
        if (!Utils.getPref("COPPA_REQUIRED", false)) {
            return false;
        }
        // The dialog has no buttons and is built with cancelable(false), so neither back nor an
        // outside tap closes it; a true result tells the caller the dialog is up.
        new MaterialDialog.Builder(activity).title(R.string.auth_coppa_title)
                .content(R.string.auth_coppa_message).cancelable(false).show();
        return true;
    }

    public static MaterialDialog createLoginUsingLSAccountDialog(Activity activity, String email,
            MaterialDialog.SingleButtonCallback callback) {
        // The email is formatted into the message string; the dialog is shown at once and its OK
        // button runs the callback.
        return new MaterialDialog.Builder(activity).title(R.string.auth_email_taken_title)
                .content(activity.getString(R.string.auth_email_taken_message, email))
                .positiveText(R.string.auth_ok).onPositive(callback).show();
    }

    public static MaterialDialog createNoEmailFromProviderDialog(Activity activity) {
        return new MaterialDialog.Builder(activity).title(R.string.auth_no_email_title)
                .content(R.string.auth_no_email_message).positiveText(R.string.auth_ok).show();
    }

    public static MaterialDialog createSocialLogInProgress(Activity activity) {
        // Indeterminate progress (progress(true, 0)) that the user cannot cancel; it is returned
        // unshown, so the caller shows it and dismisses it when login ends.
        return new MaterialDialog.Builder(activity).content(R.string.auth_logging_in)
                .progress(true, 0).cancelable(false).build();
    }

    public static MaterialDialog createDeleteConfirmationDialog(Context context, MaterialDialog.ButtonCallback callback) {
        // The callback's onPositive is the Delete button and Cancel goes to onNegative; the dialog
        // is returned unshown.
        return new MaterialDialog.Builder(context).content(R.string.sync_delete_confirmation)
                .positiveText(R.string.button_delete).negativeText(android.R.string.cancel).callback(callback).build();
    }

    /** The same question for the profile's weight. */
    public static MaterialDialog createDiscardChangesDialog(Context context, MaterialDialog.ButtonCallback callback) {
        return discardDialog(context, R.string.profile_discard_changes, callback);
    }

    private static MaterialDialog discardDialog(Context context, int content, MaterialDialog.ButtonCallback callback) {
        // Positive discards and negative keeps editing; content is a string resource id.
        return new MaterialDialog.Builder(context).content(content)
                .positiveText(R.string.reminder_discard).negativeText(R.string.reminder_keep_editing)
                .callback(callback).build();
    }

    /** Tells which permissions the user refused; the positive button opens the app's settings. */
    public static MaterialDialog createPermissionRequiredDialog(final Activity activity, String message) {
        return new MaterialDialog.Builder(activity).content(message).positiveText(R.string.account_settings)
                .negativeText(android.R.string.cancel).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opens the system details screen of this app, addressed by a package: URI
                        // built from its own package name, where the user can grant the refused
                        // permissions.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                }).show();
    }
}
