// Stand-in for Firebase Auth's AdditionalUserInfo: whether the sign-in created the account, and the
// provider's profile of the identity (empty for email and password).
package com.google.firebase.auth;

import java.util.Map;

public class AdditionalUserInfo {
    private final boolean isNewUser;
    private final Map<String, Object> profile;

    AdditionalUserInfo(boolean isNewUser, Map<String, Object> profile) {
        this.isNewUser = isNewUser;
        this.profile = profile;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public Map<String, Object> getProfile() {
        return profile;
    }
}
