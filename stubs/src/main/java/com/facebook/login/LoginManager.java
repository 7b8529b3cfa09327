// Stand-in for Facebook Login's LoginManager.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in keeps no Facebook session (the token goes straight to the callback): none to end. */
    public void logOut() {
    }
}
