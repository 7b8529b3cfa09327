/*
 * Signs a user in by email and password or through Google or Facebook, first with Firebase
 * Authentication and then with a LoginTask request to the app's own server. The email path runs
 * login, validate, fireBaseLogin and checkIfEmailVerified, and only a verified account reaches
 * updateUI2, which posts to Names.URL_LOGIN. The Google and Facebook paths turn the provider's
 * token into an AuthCredential and pass it to genericHandle for Firebase sign-in; updateUI then
 * posts the profile to Names.URL_SOCIAL. LoginTask is handed this activity as its LoginInterface,
 * so onLoginTaskCompleted closes every path that reaches the server and finishes with RESULT_OK on
 * success. The shared ProgressDial instance is shown when work starts, and the failure branches
 * dismiss it.
 */
package dev.valnotra.ideal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;

import dev.valnotra.ideal.interfaces.LoginInterface;
import dev.valnotra.ideal.network.LoginTask;
import dev.valnotra.ideal.utils.AppData;
import dev.valnotra.ideal.utils.Names;
import dev.valnotra.ideal.utils.ProgressDial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity
 */
public class LoginActivity extends AppCompatActivity implements LoginInterface {

    private static final String TAG = "LoginActivity";
    /**
     * Request codes that onActivityResult uses to tell the signup screen's result from the Google
     * sign-in result; any other code goes to the Facebook callback manager.
     */
    private static final int REQUEST_SIGNUP = 1;
    private static final int GOOGLE_SIGN_IN = 2;
    /**
     * ButterKnife.bind fills these four fields in onCreate through LoginActivity_ViewBinding, so
     * they are null before that call and must stay non-private.
     */
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_password)
    EditText _passwordText;
    @BindView(R.id.btn_login)
    Button _loginButton;
    @BindView(R.id.link_signup)
    TextView _signupLink;
    private String email;

    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    /**
     * Created once in onCreate and reused each time the reset link is tapped.
     */
    private Dialog resetPassDialog;
    private TextView btnRstPassword;
    private TextView edtEmail;
    private TextView forgot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login);
        // Must run before the listeners below, which use the bound _loginButton and _signupLink.
        ButterKnife.bind(this);

        _loginButton.setOnClickListener(v -> login());
        findViewById(R.id.btn_g_login).setOnClickListener(view -> signIn());//google button
        _signupLink.setOnClickListener(v -> {
            // Start the Signup activity
            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
            // The signup screen's result comes back through onActivityResult with REQUEST_SIGNUP.
            startActivityForResult(intent, REQUEST_SIGNUP);
            //slide effect
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });

        resetPassDialog = new Dialog(this);
        resetPassDialog.setContentView(R.layout.popup_reset_password);
        forgot = findViewById(R.id.forgot);
        forgot.setOnClickListener(view -> openResetPassDialog());

        // The same view that got the Google click listener above, fetched here as a SignInButton
        // only to set its size.
        SignInButton signInButton = findViewById(R.id.btn_g_login);//set google button size
        signInButton.setSize(SignInButton.SIZE_WIDE);
        mAuth = FirebaseAuth.getInstance();
        // Makes Firebase send its emails, such as the password reset mail, in the app's current
        // language.
        mAuth.useAppLanguage();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Registers the Facebook callback. Its result arrives through the last branch of
        // onActivityResult, which needs the mCallbackManager set here.
        fbLogin();
    }

    /**
     * Looks up the dialog's views and sets the click listener again on each opening, replacing the
     * previous listener, then shows the dialog.
     */
    private void openResetPassDialog() {//dialog for reset password
        edtEmail = resetPassDialog.findViewById(R.id.edt_reset_email);
        btnRstPassword = resetPassDialog.findViewById(R.id.btn_reset_password);
        btnRstPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailAddress = edtEmail.getText().toString().trim();

                // An empty address shows a snackbar, sends no request and leaves the dialog open.
                if (TextUtils.isEmpty(emailAddress)) {
                    showSnack(R.string.email_error2,Snackbar.LENGTH_SHORT);
                } else {
                    mAuth.sendPasswordResetEmail(emailAddress)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        showSnack(R.string.reset_pwd_toast,Snackbar.LENGTH_SHORT);
                                    }else{
                                        showSnack(R.string.reset_pwd_fail_toast,Snackbar.LENGTH_SHORT);
                                    }
                                    // The dialog closes whether the reset request succeeded or
                                    // failed.
                                    resetPassDialog.dismiss();
                                }
                            });
                }
            }
        });

        resetPassDialog.show();
    }

    /**
     * Anchors the snackbar on the root view R.id.login_activity; text is a string resource ID, not
     * a literal.
     */
    public void showSnack(int text, int length) {
        Snackbar.make(findViewById(R.id.login_activity), text, length).show();
    }

    public void login() {
        Log.d(TAG, "Login");
        MainActivity.hideKeyboard(this);
        // validate has already set the field errors; onLoginFailed adds an error on the button and
        // re-enables it.
        if (!validate()) {
            onLoginFailed();
            return;
        }
        // Disabled to stop repeat taps while Firebase runs. The failure branches of fireBaseLogin,
        // checkIfEmailVerified, onLoginSuccess and onLoginFailed enable it again.
        _loginButton.setEnabled(false);
        ProgressDial.getInstance(this).setMessage(getString(R.string.toast_authentication));
        ProgressDial.getInstance(this).show();

        email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        //Firebase authentication login started...
        fireBaseLogin(email, password);
        // On complete call either onLoginSuccess or onLoginFailed
    }

    /**
     * This is a callback function,
     * will automatically called when api request returns
     *
     * @param isLoginSuccess whether the login succeeded
     */
    @Override
    public void onLoginTaskCompleted(Boolean isLoginSuccess) {
        // Called when LoginTask finishes; the progress dialog is dismissed whatever the outcome.
        if (isLoginSuccess) onLoginSuccess();
        else onLoginFailed();
        ProgressDial.getInstance(this).dismiss();
    }

    /**
     * Sends the whole task to the background instead of closing this screen, so Back never reveals
     * the activity underneath.
     */
    @Override
    public void onBackPressed() {
        // Disable going back to the MainActivity
        moveTaskToBack(true);
    }

    /**
     * Returns RESULT_OK to the caller and signs out of Google, Firebase and Facebook on the device
     * before finishing, so none of the three provider sessions remain.
     */
    public void onLoginSuccess() {
        _loginButton.setEnabled(true);
        setResult(Activity.RESULT_OK);
        mGoogleSignInClient.signOut();
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        finish();
    }

    /**
     * Keeps the screen open for another try and sets RESULT_CANCELED as the pending result.
     */
    public void onLoginFailed() {
        _loginButton.setEnabled(true);
        _loginButton.setError(getString(R.string.login_error));
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Checks both fields without stopping at the first failure, so both errors can show at once.
     * The password needs at least six characters: abc12 fails and abc123 passes.
     */
    public boolean validate() {
        boolean valid = true;
        email = _emailText.getText().toString();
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

    /**
     * Only registers the callback; the Facebook login itself starts when the user taps the
     * Facebook button. A successful login's token goes to genericHandle as a facebook.com
     * credential, while cancel and error are only logged, with no message to the user.
     */
    public void fbLogin() {

        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.btn_fb_login);
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                genericHandle(credential, "facebook.com");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });

    }

    /**
     * Shows the progress dialog before launching the Google account picker. onActivityResult
     * dismisses it on failure; on success it stays up until LoginTask reports back.
     */
    public void signIn() {
        ProgressDial.getInstance(this).show();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignApi.getSignInIntent(...);
        if (requestCode == GOOGLE_SIGN_IN) {
            // getResult throws ApiException when the user cancels or sign-in fails, which lands in
            // the catch below.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google sign in was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Only the ID token is used; the access token argument is null.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                genericHandle(credential, "google.com");
            } catch (ApiException e) {
                // Google Sign In failed, update UI appropriately
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                showSnack(R.string.login_error, Snackbar.LENGTH_SHORT);
                ProgressDial.getInstance(this).dismiss();
                // With a null user, updateUI does nothing.
                updateUI(null, null, null);
            }
        } else if (requestCode == REQUEST_SIGNUP) {
            // A cancelled signup leaves this screen open and unchanged.
            if (resultCode == RESULT_OK) {
                // After successful signup user should be logged in
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            // Every other request code goes to Facebook's CallbackManager, which then runs the
            // callback registered in fbLogin.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * account is the provider ID, facebook.com or google.com, which updateUI uses to pick the
     * profile field names. The listener is tied to this activity, so it is removed if the activity
     * stops before Firebase answers.
     */
    private void genericHandle(AuthCredential credential, final String account) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success");
                        FirebaseUser user = mAuth.getCurrentUser();

                        Log.w(TAG, "getEmail=" + user.getEmail());
                        Log.w(TAG, "getDisplayName=" + user.getDisplayName());
                        Log.w(TAG, "getPhotoUrl=" + user.getPhotoUrl());
                        Log.w(TAG, "getCreationTimestamp=" + mAuth.getCurrentUser().getMetadata().getCreationTimestamp());
                        Log.w(TAG, "getLastSignInTimestamp=" + mAuth.getCurrentUser().getMetadata().getLastSignInTimestamp());
                        Log.w(TAG, "isnewuser=" + task.getResult().getAdditionalUserInfo().isNewUser());
                        // The task is passed on because the provider profile and the isNewUser
                        // flag come from its AdditionalUserInfo.
                        updateUI(user, task, account);
                    } else {
                        // If sign in fails, display a message to the user.
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        showSnack(R.string.login_error, Snackbar.LENGTH_SHORT);
                        ProgressDial.getInstance(this).dismiss();
                        updateUI(null, null, null);
                    }
                });
    }

    /**
     * Builds the social-login request from the Firebase user and the provider profile, then starts
     * LoginTask against Names.URL_SOCIAL; a null user skips everything. Facebook profile keys are
     * first_name and last_name, Google's are given_name and family_name, and any other account
     * string sends no name fields. A missing photo is sent as an empty string.
     */
    private void updateUI(FirebaseUser user, Task<AuthResult> task, String account) {
        if (user != null) {
            ProgressDial.getInstance(this).show();
            try {
                JSONObject requestData = new JSONObject();
                requestData.put("email", user.getEmail());
                if (account.equals("facebook.com")) {
                    requestData.put("first_name", task.getResult().getAdditionalUserInfo().getProfile().get("first_name"));
                    requestData.put("last_name", task.getResult().getAdditionalUserInfo().getProfile().get("last_name"));
                } else if (account.equals("google.com")) {
                    requestData.put("first_name", task.getResult().getAdditionalUserInfo().getProfile().get("given_name"));
                    requestData.put("last_name", task.getResult().getAdditionalUserInfo().getProfile().get("family_name"));
                }
                requestData.put("picture_url", user.getPhotoUrl() == null ? "" : user.getPhotoUrl().toString());
                requestData.put("provider_id", account);
                requestData.put("is_new_user", task.getResult().getAdditionalUserInfo().isNewUser());
                requestData.put("uid", user.getUid());
                // Country is read from AppData when the request is built.
                requestData.put("country", AppData.getAppData("country"));
                new LoginTask(getApplicationContext(), this, Names.URL_SOCIAL, requestData)
                        .execute(getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On failure, rethrowing task.getException lets the catch blocks sort errors by type.
     * FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException, so its
     * catch must stay first to be reached. Any other exception puts a generic error on the login
     * button.
     */
    public void fireBaseLogin(String email, String password) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            checkIfEmailVerified();
                        } else {
                            try {
                                throw task.getException();
                            } catch (FirebaseAuthInvalidUserException e) {
                                _emailText.setError(getString(R.string.firebase_invalid_user));
                            } catch (FirebaseAuthWeakPasswordException e) {
                                _passwordText.setError(getString(R.string.firebase_weak_password));
                            } catch (FirebaseAuthInvalidCredentialsException e) {
                                _passwordText.setError(getString(R.string.firebase_invalid_cred));
                            } catch (FirebaseAuthUserCollisionException e) {
                                _emailText.setError(getString(R.string.firebase_user_collision));
                            } catch (Exception e) {
                                _loginButton.setError(getString(R.string.generic_invalid_cred));
                                Log.e("TAG", e.getMessage());
                            }
                            // Runs after whichever catch handled the error, so the button and
                            // dialog recover for every failure type.
                            _loginButton.setEnabled(true);
                            ProgressDial.getInstance(LoginActivity.this).dismiss();
                        }
                    }
                });
    }

    /**
     * Runs only after a successful sign-in, so getCurrentUser is non-null here. An unverified
     * account is signed out of Firebase again, so only verified emails reach the server.
     */
    private void checkIfEmailVerified() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user.isEmailVerified()) {
            updateUI2(mAuth.getCurrentUser());
        } else {
            // email is not verified, so log out the user and prompt the message to the user.
            FirebaseAuth.getInstance().signOut();
            showSnack(R.string.please_verification_email, Snackbar.LENGTH_SHORT);
            _loginButton.setEnabled(true);
            ProgressDial.getInstance(this).dismiss();
        }
    }

    /**
     * Posts the verified user's email as both username and email, together with uid and country,
     * to Names.URL_LOGIN through LoginTask, whose result comes back in onLoginTaskCompleted.
     */
    private void updateUI2(FirebaseUser user) {
        if (user != null) {
            ProgressDial.getInstance(this).show();
            try {
                JSONObject requestData = new JSONObject();
                String email = user.getEmail();
                requestData.put("username", email);
                requestData.put("email", email);
                String uid = user.getUid();
                requestData.put("uid", uid);
                requestData.put("password", uid);
                requestData.put("password1", uid);
                requestData.put("password2", uid);
                requestData.put("country", AppData.getAppData("country"));
                new LoginTask(getApplicationContext(), this, Names.URL_LOGIN, requestData)
                        .execute(getApplicationContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
