// Stand-in for Firebase Auth's FirebaseUser: an account the FirebaseAuth stand-in keeps on the
// device, read from (and written to) the account's private SharedPreferences file.
package com.google.firebase.auth;

import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final SharedPreferences account;

    FirebaseUser(SharedPreferences account) {
        this.account = account;
    }

    public String getUid() {
        return account.getString("uid", null);
    }

    public String getEmail() {
        return account.getString("email", null);
    }

    public String getDisplayName() {
        return account.getString("name", null);
    }

    public Uri getPhotoUrl() {
        String photo = account.getString("photo", null);
        return photo == null ? null : Uri.parse(photo);
    }

    public boolean isEmailVerified() {
        return account.getBoolean("verified", false);
    }

    public FirebaseUserMetadata getMetadata() {
        return new FirebaseUserMetadata(account.getLong("created", 0), account.getLong("lastSignIn", 0));
    }

    /** No mail leaves the device here, so sending the verification verifies the address. */
    public Task<Void> sendEmailVerification() {
        account.edit().putBoolean("verified", true).apply();
        return Tasks.forResult(null);
    }
}
