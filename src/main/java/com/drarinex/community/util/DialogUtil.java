/*
 * Builds a two-button MaterialDialog with a title and an optional body, with one callback for both
 * buttons.
 */
package com.drarinex.community.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class DialogUtil {

    /** A dialog with a title, optional content and two buttons; show() it. */
    public static MaterialDialog createGenericDialog(Context context, String title, String content, String positive,
                                                     String negative, MaterialDialog.ButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context).title(title)
                .positiveText(positive).negativeText(negative).callback(callback);
        // A null content leaves the body unset.
        if (content != null) {
            builder.content(content);
        }
        return builder.build();
    }
}
