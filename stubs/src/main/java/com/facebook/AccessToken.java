// Stand-in for Facebook's AccessToken: the token the stand-in sign-in screen returns, carrying the
// identity typed there (see SignInScreenActivity).
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
