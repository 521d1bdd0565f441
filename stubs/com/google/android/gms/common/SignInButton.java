package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Play services' sign-in button (not served): a plain view that GoogleLoginActivity
 * inflates from its layout and sizes.
 */
public class SignInButton extends View {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
    }
}
