/*
 * Stand-in for Google Play services' SignInButton: a button labelled for Google sign-in.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SignInButton extends AppCompatButton {

    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /**
     * Ignores the size, unlike the real button.
     */
    public void setSize(int size) {
    }
}
