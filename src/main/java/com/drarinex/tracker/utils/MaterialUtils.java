/*
 * Wraps a view's background in a RippleDrawable so touches show a ripple.
 */
package com.drarinex.tracker.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public class MaterialUtils {

    /** Puts a grey touch ripple over the view's background. */
    public static void addRipple(View view) {
        // The existing background stays as content, and the opaque white mask only limits the grey
        // ripple to the view's bounds.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(Color.LTGRAY), view.getBackground(),
                new ColorDrawable(Color.WHITE)));
    }

    /** Gives the view a background of the mask colour that ripples in the ripple colour. */
    public static void addRipple(View view, Integer rippleColor, Integer maskColor) {
        // Both colours are colour resource ids resolved through the view's context; with a null
        // mask, the ripple is clipped by the content layer painted in the mask colour.
        view.setBackground(new RippleDrawable(
                ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), rippleColor)),
                new ColorDrawable(ContextCompat.getColor(view.getContext(), maskColor)), null));
    }
}
