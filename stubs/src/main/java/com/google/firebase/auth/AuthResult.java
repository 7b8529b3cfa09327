// Stand-in for Firebase Auth's AuthResult: what a sign-in or account creation returns.
package com.google.firebase.auth;

public class AuthResult {
    private final AdditionalUserInfo info;

    AuthResult(AdditionalUserInfo info) {
        this.info = info;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return info;
    }
}
