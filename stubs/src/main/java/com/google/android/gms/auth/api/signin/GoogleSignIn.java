// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): reads the stand-in
// SignInScreenActivity's result into a GoogleSignInAccount (served by play-services-base).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    static final String EXTRA_ID_TOKEN = "id_token_requested";
    private static final int SIGN_IN_CANCELLED = 12501; // GoogleSignInStatusCodes.SIGN_IN_CANCELLED

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The account typed on the sign-in screen; fails with an ApiException when it was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String token = data == null ? null : data.getStringExtra(SignInScreenActivity.EXTRA_TOKEN);
        if (token == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign-in cancelled")));
        }
        Uri identity = new Uri.Builder().encodedQuery(token).build();
        String email = identity.getQueryParameter("email");
        // zab is the served class's factory: id, idToken, email, displayName, givenName, familyName,
        // photoUrl, expiry (epoch seconds), obfuscated id (not empty), granted scopes.
        return Tasks.forResult(GoogleSignInAccount.zab(null,
                data.getBooleanExtra(EXTRA_ID_TOKEN, false) ? token : null, email,
                identity.getQueryParameter("name"), null, null, Uri.parse(identity.getQueryParameter("photo")),
                System.currentTimeMillis() / 1000 + 3600, email, new HashSet<>()));
    }
}
