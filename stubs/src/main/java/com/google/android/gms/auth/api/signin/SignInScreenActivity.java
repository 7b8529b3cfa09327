// Stand-in for the account screen Google Sign-In and Facebook Login show: the person types the
// account's email and name. OK returns RESULT_OK with the identity as a token (a URL query of
// provider, email, name and photo) in EXTRA_TOKEN; Cancel or Back returns RESULT_CANCELED.
// Views carry tags: "email", "name" (EditText), "ok", "cancel" (Button).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInScreenActivity extends Activity {
    /** The provider signed in to: "google.com" or "facebook.com". */
    public static final String EXTRA_PROVIDER = "provider";
    /** What the caller asks for, shown to the person. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_TOKEN = "token";

    private LinearLayout layout;
    private EditText email;
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        String asks = getIntent().getStringExtra(EXTRA_PERMISSIONS);
        add(new TextView(this), null, "Sign in with " + getIntent().getStringExtra(EXTRA_PROVIDER)
                + (asks == null ? "" : "\nShares: " + asks));
        email = add(new EditText(this), "email", "Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        name = add(new EditText(this), "name", "Name");
        add(new Button(this), "ok", "OK").setOnClickListener(v -> ok());
        add(new Button(this), "cancel", "Cancel").setOnClickListener(v -> finish());
        setContentView(layout);
    }

    private <T extends TextView> T add(T view, String tag, String label) {
        view.setTag(tag);
        if (view instanceof EditText) {
            view.setHint(label);
        } else {
            view.setText(label);
        }
        layout.addView(view);
        return view;
    }

    private void ok() {
        String mail = email.getText().toString().trim();
        String person = name.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            email.setError("Enter a valid email");
        } else if (person.isEmpty()) {
            name.setError("Enter a name");
        } else {
            String token = new Uri.Builder()
                    .appendQueryParameter("provider", getIntent().getStringExtra(EXTRA_PROVIDER))
                    .appendQueryParameter("email", mail)
                    .appendQueryParameter("name", person)
                    // no picture service here: the photo is named after the person
                    .appendQueryParameter("photo", "avatar:" + Uri.encode(person))
                    .build().getEncodedQuery();
            setResult(RESULT_OK, new Intent().putExtras(getIntent()).putExtra(EXTRA_TOKEN, token));
            finish();
        }
    }
}
