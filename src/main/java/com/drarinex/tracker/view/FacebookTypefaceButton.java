/*
 * A TypefaceButton subtype with only the attribute-set constructor, so it can be inflated from
 * layouts but not built in code from a context alone.
 */
package com.drarinex.tracker.view;

import android.content.Context;
import android.util.AttributeSet;

import com.demandmedia.ui.view.TypefaceButton;

/** The welcome screen's Facebook login button. */
public class FacebookTypefaceButton extends TypefaceButton {

    public FacebookTypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
