package com.drarinex.tracker.utils;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarinex.tracker.R;

public class DialogUtil {

    /** Shows the COPPA notice, which blocks the app, while the COPPA_REQUIRED setting is on. */
    public static boolean showCOPPADialogIfRequired(Activity activity) {
        if (!Utils.getPref("COPPA_REQUIRED", false)) {
            return false;
        }
        new MaterialDialog.Builder(activity).title(R.string.auth_coppa_title)
                .content(R.string.auth_coppa_message).cancelable(false).show();
        return true;
    }

    public static MaterialDialog createLoginUsingLSAccountDialog(Activity activity, String email,
            MaterialDialog.SingleButtonCallback callback) {
        return new MaterialDialog.Builder(activity).title(R.string.auth_email_taken_title)
                .content(activity.getString(R.string.auth_email_taken_message, email))
                .positiveText(R.string.auth_ok).onPositive(callback).show();
    }

    public static MaterialDialog createNoEmailFromProviderDialog(Activity activity) {
        return new MaterialDialog.Builder(activity).title(R.string.auth_no_email_title)
                .content(R.string.auth_no_email_message).positiveText(R.string.auth_ok).show();
    }

    public static MaterialDialog createSocialLogInProgress(Activity activity) {
        return new MaterialDialog.Builder(activity).content(R.string.auth_logging_in)
                .progress(true, 0).cancelable(false).build();
    }
}
