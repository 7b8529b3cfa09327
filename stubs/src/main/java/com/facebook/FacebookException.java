// Stand-in for Facebook's FacebookException: a login that went wrong.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
