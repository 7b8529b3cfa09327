// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: the password or credential is wrong, or the email malformed.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
