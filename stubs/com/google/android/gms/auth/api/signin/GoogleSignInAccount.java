/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here): a plain stand-in. The sign-in
 * intent is the system account chooser, and the account named in its answer is the signed-in one.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    static final String ACCOUNT_TYPE = "com.google";
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public Account getAccount() {
        return new Account(email, ACCOUNT_TYPE);
    }
}
