/*
 * Stand-in for Google sign-in (a sign-in service, not rebuilt here): a plain stand-in. The sign-in
 * intent is the system account chooser, and the account named in its answer is the signed-in one.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignInAccount.ACCOUNT_TYPE},
                null, null, null, null);
    }
}
