// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account has the email given.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
