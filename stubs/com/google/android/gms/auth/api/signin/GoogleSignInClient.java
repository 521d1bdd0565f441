/**
 * Stand-in for Play services' sign-in client (not served): the sign-in intent goes to the Play
 * services package, which answers with the account (see GoogleSignIn for the extras); signOut
 * forgets the last account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /**
     * Sign-out finishes at once here; in Play services it completes asynchronously.
     */
    public Task<Void> signOut() {
        GoogleSignIn.lastAccount = null;
        return new Task<Void>(null, null);
    }
}
