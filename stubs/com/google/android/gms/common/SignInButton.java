/**
 * Stand-in for Play services' sign-in button (not served): a plain button with a word on it
 * that GoogleLoginActivity inflates from its layout and sizes.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    /**
     * Ignores the size here; Play services resizes the button.
     */
    public void setSize(int size) {
    }
}
