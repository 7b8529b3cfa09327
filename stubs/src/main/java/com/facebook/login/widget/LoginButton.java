// Stand-in for Facebook Login's LoginButton: a plain button whose click opens the stand-in sign-in
// screen (SignInScreenActivity) for result from the button's Activity; the Activity forwards the
// result to CallbackManager.onActivityResult, which calls the registered callback.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.SignInScreenActivity;

public class LoginButton extends Button {
    private static final int REQUEST_CODE = 0xface; // the real SDK's login request code, 64206
    private String[] permissions = {};

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Continue with Facebook");
        }
        setOnClickListener(v -> {
            Context activity = getContext();
            while (!(activity instanceof Activity)) {
                activity = ((ContextWrapper) activity).getBaseContext();
            }
            ((Activity) activity).startActivityForResult(new Intent(activity, SignInScreenActivity.class)
                    .putExtra(SignInScreenActivity.EXTRA_PROVIDER, "facebook.com")
                    .putExtra(SignInScreenActivity.EXTRA_PERMISSIONS, String.join(", ", permissions)), REQUEST_CODE);
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }
}
