// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): its sign-in intent opens
// the stand-in SignInScreenActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInScreenActivity.class)
                .putExtra(SignInScreenActivity.EXTRA_PROVIDER, "google.com")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, options.isIdTokenRequested());
    }

    /** The stand-in keeps no signed-in Google account on the device, so there is none to forget. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
