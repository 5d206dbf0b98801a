/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here): a plain stand-in. The sign-in
 * intent is the system account chooser, and the account named in its answer is the signed-in one.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) return Tasks.forException(new Exception("Sign-in gave no account"));
        return Tasks.forResult(new GoogleSignInAccount(name));
    }
}
