package com.drarinex.tracker.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

public class MaterialUtils {

    /** Puts a grey touch ripple over the view's background. */
    public static void addRipple(View view) {
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), view.getBackground(),
                new ColorDrawable(Color.WHITE)));
    }
}
