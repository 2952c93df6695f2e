package com.drarinex.tracker.utils;

import android.app.Activity;

import com.drarinex.tracker.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {

    public static void showNoInternetSnackBar(Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), R.string.no_internet_snackbar,
                Snackbar.LENGTH_LONG).show();
    }
}
