// Stand-in for Firebase Auth's AuthCredential: a provider's token. The stand-in sign-in screen
// (com.google.android.gms.auth.api.signin.SignInScreenActivity) writes the identity typed there into
// the token as a URL query (provider, email, name, photo), which this class reads back.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AuthCredential {
    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** The identity in the token, keyed as its provider's profile; null if it has none of this provider. */
    Map<String, Object> profile() {
        if (token == null) {
            return null;
        }
        Uri identity = new Uri.Builder().encodedQuery(token).build();
        String email = identity.getQueryParameter("email");
        String name = identity.getQueryParameter("name");
        if (!provider.equals(identity.getQueryParameter("provider")) || email == null || name == null) {
            return null;
        }
        boolean google = provider.equals("google.com");
        String[] names = name.split(" ", 2);
        Map<String, Object> profile = new HashMap<>();
        profile.put("email", email);
        profile.put("name", name);
        profile.put("picture", identity.getQueryParameter("photo"));
        profile.put(google ? "given_name" : "first_name", names[0]);
        if (names.length > 1) {
            profile.put(google ? "family_name" : "last_name", names[1]);
        }
        return profile;
    }
}
