/**
 * Stand-in for Play services' GoogleSignIn (not served). The sign-in intent's result carries the
 * account as the string extras EXTRA_ID, EXTRA_EMAIL and EXTRA_DISPLAY_NAME; an account read back
 * from it is kept as the last signed-in one until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String EXTRA_ID = "googleSignInAccount.id";
    public static final String EXTRA_EMAIL = "googleSignInAccount.email";
    public static final String EXTRA_DISPLAY_NAME = "googleSignInAccount.displayName";

    static volatile GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The account is kept only in memory here, while Play services keeps the signed-in account on
     * the device across restarts.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null)
            return new Task<GoogleSignInAccount>(null, new Exception("sign-in cancelled"));
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME));
        return new Task<GoogleSignInAccount>(lastAccount, null);
    }
}
