// Stand-in for Firebase Auth's FirebaseAuth. Accounts are kept on the device in private
// SharedPreferences: the file "firebase_auth" maps each email to its account's uid (and "current"
// to the signed-in uid); each account lives in the file "firebase_auth_<uid>".
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final String CURRENT = "current"; // has no '@', so is never an email

    /**
     * Firebase Auth's getInstance throws IllegalStateException when no default FirebaseApp was
     * initialized; this stub needs no FirebaseApp and always returns the same instance.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** No mail leaves the device here, so there is no language to set for it. */
    public void useAppLanguage() {
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Firebase Auth throws IllegalArgumentException at once for an empty email or password;
        // here an empty email instead fails the pattern and comes back as a failed task.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("The password must be 6 characters long or more."));
        }
        if (find(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        SharedPreferences account = create(email);
        account.edit().putString("password", hash(account, password)).apply();
        // Every task this stub returns is already complete when the call returns, while Firebase
        // Auth's tasks complete later, after a server round trip.
        return signIn(account, true, Collections.emptyMap());
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        SharedPreferences account = find(email);
        if (account == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no account with this email."));
        }
        if (!hash(account, password).equals(account.getString("password", null))) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the account has none."));
        }
        return signIn(account, false, Collections.emptyMap());
    }

    /** Signs in the identity the credential carries, creating its account the first time. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        Map<String, Object> profile = credential.profile();
        if (profile == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The credential carries no identity of its provider."));
        }
        String email = (String) profile.get("email");
        SharedPreferences account = find(email);
        boolean isNew = account == null;
        if (isNew) {
            account = create(email);
        }
        account.edit().putString("name", (String) profile.get("name"))
                .putString("photo", (String) profile.get("picture")).apply();
        return signIn(account, isNew, profile);
    }

    /** Checks the account exists; no mail leaves the device here. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (find(email) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no account with this email."));
        }
        return Tasks.forResult(null);
    }

    public FirebaseUser getCurrentUser() {
        String uid = file("firebase_auth").getString(CURRENT, null);
        return uid == null ? null : new FirebaseUser(file("firebase_auth_" + uid));
    }

    public void signOut() {
        file("firebase_auth").edit().remove(CURRENT).apply();
    }

    private Task<AuthResult> signIn(SharedPreferences account, boolean isNew, Map<String, Object> profile) {
        account.edit().putLong("lastSignIn", System.currentTimeMillis()).apply();
        file("firebase_auth").edit().putString(CURRENT, account.getString("uid", null)).apply();
        return Tasks.forResult(new AuthResult(new AdditionalUserInfo(isNew, profile)));
    }

    private static SharedPreferences find(String email) {
        String uid = file("firebase_auth").getString(email.toLowerCase(Locale.ROOT), null);
        return uid == null ? null : file("firebase_auth_" + uid);
    }

    private static SharedPreferences create(String email) {
        String uid = UUID.randomUUID().toString().replace("-", "");
        email = email.toLowerCase(Locale.ROOT);
        file("firebase_auth").edit().putString(email, uid).apply();
        SharedPreferences account = file("firebase_auth_" + uid);
        account.edit().putString("uid", uid).putString("email", email)
                .putLong("created", System.currentTimeMillis()).apply();
        return account;
    }

    /** The password's SHA-256, salted with the account's uid. */
    private static String hash(SharedPreferences account, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((account.getString("uid", "") + ':' + password).getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private SharedPreferences file of the running application (getInstance takes no Context). */
    private static SharedPreferences file(String name) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to keep the accounts in", e);
        }
    }
}
