/*
 * Stand-in for the maker's UI library (com.demandmedia.ui): a Button for layouts that name it.
 */
package com.demandmedia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
