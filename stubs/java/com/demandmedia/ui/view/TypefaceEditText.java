/*
 * Stand-in for the maker's UI library (com.demandmedia.ui): a EditText for layouts that name it.
 */
package com.demandmedia.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class TypefaceEditText extends AppCompatEditText {

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
