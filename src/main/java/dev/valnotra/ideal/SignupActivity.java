/*
 * Runs sign-up in two stages. signup validates the fields, disables the button, shows the progress
 * dialog and asks Firebase to create the account. On success it sends the verification mail, and
 * register posts the account to the server through SignupTask, whose callback
 * onSignupTaskCompleted finishes the screen or reports the error. onSignupFailed undoes the button
 * and dialog state that signup set up, and the Firebase failure branch, the validation failure and
 * the server failure all go through it.
 */
package dev.valnotra.ideal;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;

import dev.valnotra.ideal.interfaces.SignupInterface;
import dev.valnotra.ideal.network.SignupTask;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;
import dev.valnotra.ideal.utils.ProgressDial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signup Activity: creates the Firebase account, sends its verification, then registers the user
 * with the server. LoginActivity starts it for result; RESULT_OK means the user is logged in.
 */
public class SignupActivity extends AppCompatActivity implements SignupInterface {

    private static final String TAG = "SignupActivity";
    private EditText _emailText;
    private EditText _passwordText;
    private Button _signupButton;
    /**
     * Obtained once in onCreate and used both to create the account and to read back the new
     * current user.
     */
    private FirebaseAuth mAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        _emailText = findViewById(R.id.input_email);
        _passwordText = findViewById(R.id.input_password);
        _signupButton = findViewById(R.id.btn_signup);
        TextView loginLink = findViewById(R.id.link_login);

        mAuth = FirebaseAuth.getInstance();
        _signupButton.setOnClickListener(v -> signup());
        // The login link only finishes this screen, so the caller gets the default
        // RESULT_CANCELED.
        loginLink.setOnClickListener(v -> finish());
    }

    public void signup() {
        Log.d(TAG, "Signup");
        MainActivity.hideKeyboard(this);
        // A validation failure also calls onSignupFailed, which re-enables the button and
        // dismisses any dialog left over from an earlier attempt.
        if (!validate()) {
            onSignupFailed();
            return;
        }
        // The button stays disabled until onSignupFailed runs or the screen finishes, so a second
        // tap cannot start a parallel attempt.
        _signupButton.setEnabled(false);
        ProgressDial.getInstance(this).setMessage(getString(R.string.toast_authentication));
        ProgressDial.getInstance(this).show();

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        // The listener is bound to this activity, so Firebase drops it if the activity stops
        // before the answer arrives.
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser user = mAuth.getCurrentUser();
                        // The verification mail is sent without waiting for its result, and
                        // registration goes ahead at once.
                        user.sendEmailVerification();
                        register(user);
                    } else {
                        try {
                            // Rethrowing the stored exception lets the catch clauses sort it by
                            // type. FirebaseAuthWeakPasswordException is a subclass of
                            // FirebaseAuthInvalidCredentialsException, so its clause must stay
                            // above it; Java rejects the reverse order as an unreachable catch.
                            throw task.getException();
                        } catch (FirebaseAuthInvalidUserException e) {
                            _emailText.setError(getString(R.string.firebase_invalid_user));
                        } catch (FirebaseAuthWeakPasswordException e) {
                            _passwordText.setError(getString(R.string.firebase_weak_password));
                        } catch (FirebaseAuthInvalidCredentialsException e) {
                            _emailText.setError(getString(R.string.firebase_invalid_cred));
                        } catch (FirebaseAuthUserCollisionException e) {
                            _emailText.setError(getString(R.string.firebase_user_collision));
                        } catch (Exception e) {
                            // Any other failure is shown on the button itself, which can show an
                            // error because Button is a TextView.
                            _signupButton.setError(getString(R.string.generic_invalid_cred));
                            Log.e(TAG, e.getMessage());
                        }
                        // Runs after whichever catch clause matched, so every Firebase failure
                        // re-enables the button.
                        onSignupFailed();
                    }
                });
    }

    /**
     * Builds the server's registration body. The email serves as both username and email, and the
     * Firebase uid is sent as the uid and as both password fields, so the server password is never
     * the one the user typed.
     */
    private void register(FirebaseUser user) {
        try {
            JSONObject requestData = new JSONObject();
            String email = user.getEmail();
            String uid = user.getUid();
            requestData.put("username", email);
            requestData.put("email", email);
            requestData.put("uid", uid);
            requestData.put("password1", uid);
            requestData.put("password2", uid);
            requestData.put("country", AppData.getAppData("country"));
            // SignupTask reports back through onSignupTaskCompleted, because this activity is
            // passed to it as its SignupInterface.
            new SignupTask(getApplicationContext(), this, Names.URL_SIGNUP, requestData)
                    .execute(getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSignupTaskCompleted(Boolean success) {
        if (success) {
            ProgressDial.getInstance(this).dismiss();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Snackbar.make(findViewById(R.id.signup_activity), R.string.login_error, Snackbar.LENGTH_SHORT).show();
            onSignupFailed();
        }
    }

    public void onSignupFailed() {
        _signupButton.setEnabled(true);
        ProgressDial.getInstance(this).dismiss();
    }

    /**
     * Checks both fields before returning, so both errors can show at once, and clears each error
     * that no longer applies. Example: "not-an-address" with "12345" fails twice, on the address
     * pattern and on the six-character minimum.
     */
    public boolean validate() {
        boolean valid = true;
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            valid = false;
            _emailText.setError(getString(R.string.email_error1));
        } else {
            _emailText.setError(null);
        }

        if (password.isEmpty() || password.length() < 6) {
            valid = false;
            _passwordText.setError(getString(R.string.password_error));
        } else {
            _passwordText.setError(null);
        }
        return valid;
    }
}
