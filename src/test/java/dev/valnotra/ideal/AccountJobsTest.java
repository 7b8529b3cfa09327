/*
 * Drives the account flows end to end under Robolectric. Each test starts MainActivity and walks
 * the chain of terms, consent, login and sign-up: it takes the activity that was started, acts on
 * its views and hands its result back, which MainActivity.onActivityResult then consumes.
 * Assertions read the shared AppData, GDPR and FirebaseAuth singletons, and each test uses its own
 * email addresses. Helpers at the bottom type into fields by id, tap views by their text, look up
 * error texts and strings by resource name, and idle runs queued main-looper work before each
 * check.
 */
package dev.valnotra.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.gms.auth.api.signin.SignInScreenActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import dev.valnotra.ideal.utils.AppData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 6: terms, consent, sign-up, email login and reset, Google and Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * With no token stored, the first screen MainActivity starts is TermsAndConditions. The
     * country code starts at IT and follows the spinner, with position 2 giving US. Continue
     * without the checkbox only shows a toast, and Back moves the task to the background instead
     * of finishing.
     */
    @Test
    public void termsStayUntilAcceptedAndStoreTheCountryCode() {
        TermsAndConditions terms = Host.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("IT", AppData.getAppData(AppData.COUNTRY));
        tap(terms, "Continue");
        assertEquals(terms.getString(R.string.toast_must_accept_terms), ShadowToast.getTextOfLatestToast());
        assertFalse(terms.isFinishing());
        ((Spinner) terms.findViewById(R.id.country_spinner)).setSelection(2);
        idle();
        assertEquals("US", AppData.getAppData(AppData.COUNTRY));
        terms.onBackPressed();
        assertTrue(shadowOf(terms).isTaskMovedToBack());
        assertFalse(terms.isFinishing());
        terms.findViewById(R.id.checkBoxAccept).performClick();
        tap(terms, "Continue");
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    /**
     * Clicks every clickable span in the terms text and records its word plus the URL loaded into
     * the dialog's WebView. Sorting makes the check independent of span order; the expected string
     * lists the privacy pair first.
     */
    @Test
    public void termsAndPrivacyWordsOpenTheirPages() {
        TermsAndConditions terms = Host.next(Robolectric.buildActivity(MainActivity.class).setup().get());
        TextView text = terms.findViewById(R.id.textView2);
        Spanned spanned = (Spanned) text.getText();
        ArrayList<String> opened = new ArrayList<>();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            link.onClick(text);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            opened.add(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)) + " "
                    + shadowOf((WebView) dialog.findViewById(R.id.terms_web_view)).getLastLoadedUrl());
        }
        opened.sort(null);
        assertEquals("[" + terms.getString(R.string.privacy_string) + " " + terms.getString(R.string.privacy_url) + ", "
                + terms.getString(R.string.terms_string) + " " + terms.getString(R.string.terms_url) + "]", opened.toString());
    }

    /**
     * The first run answers the consent dialog with its negative button, which gives
     * NON_PERSONAL_CONSENT_ONLY. A second start must show no new dialog, so the latest dialog is
     * still the same instance, and ConsentActivity finishes on its own. Its result still leads to
     * LoginActivity, because MainActivity starts login after consent whatever the result code.
     */
    @Test
    public void consentIsAskedOnlyWhileUnknown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConsentActivity consent = acceptTerms(main);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked.isShowing());
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(GDPRConsent.NON_PERSONAL_CONSENT_ONLY, GDPR.getInstance().getConsentState().getConsent());
        assertTrue(consent.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        consent = acceptTerms(again);
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(consent.isFinishing());
        Host.returnResult(again, consent);
        assertTrue(Host.next(again) instanceof LoginActivity);
    }

    /**
     * Menu item 5 is FragmentProfile in MainActivity.SECTIONS. The consent switch starts unchecked
     * and turns on after a positive answer. Clicking it again resets consent to UNKNOWN and asks
     * once more, and a negative answer leaves it off.
     */
    @Test
    public void profileSwitchShowsTheConsentAndAsksAgain() {
        MainActivity main = Host.home("consent3@example.com");
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.getItem(5));
        idle();
        Switch consentSwitch = main.findViewById(R.id.switch_consent);
        assertFalse(consentSwitch.isChecked());
        consentSwitch.performClick();
        ConsentActivity consent = Host.next(main);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Host.returnResult(main, consent);
        assertTrue(consentSwitch.isChecked());
        consentSwitch.performClick();
        assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().getConsent());
        consent = Host.next(main);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Host.returnResult(main, consent);
        assertFalse(consentSwitch.isChecked());
    }

    @Test
    public void signUpErrorsShowOnTheirFieldAndStoreNothing() {
        LoginActivity login = toLogin();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("used4@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        login.findViewById(R.id.link_signup).performClick();
        SignupActivity signup = Host.next(login);
        // Each row holds an email, a password, the id name of the field that must carry the error,
        // and the string name of the expected message. The third address was created and signed
        // out above, so Firebase reports a collision.
        String[][] cases = {{"not-an-address", "secret1", "input_email", "email_error1"},
                {"short4@example.com", "12345", "input_password", "password_error"},
                {"used4@example.com", "secret1", "input_email", "firebase_user_collision"}};
        for (String[] c : cases) {
            type(signup, R.id.input_email, c[0]);
            type(signup, R.id.input_password, c[1]);
            signup.findViewById(R.id.btn_signup).performClick();
            idle();
            // The typed email is the assertion message, so a failure shows which row broke.
            assertEquals(c[0], string(signup, c[3]), error(signup, c[2]));
        }
        assertFalse(signup.isFinishing());
        // No row may store a token or an email, because none of them gets past the Firebase step.
        assertNull(AppData.getAppData(AppData.TOKEN));
        assertNull(AppData.getAppData(AppData.EMAIL));
    }

    @Test
    public void emailLoginShowsEachErrorThenLogsIn() throws Exception {
        // Creates two accounts: one that is never sent a verification mail, and one that is sent
        // the mail and registered on the backend with its uid as password, as SignupActivity does.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("unverified5@example.com", "secret1");
        auth.createUserWithEmailAndPassword("login5@example.com", "secret5");
        auth.getCurrentUser().sendEmailVerification();
        register("login5@example.com", auth.getCurrentUser().getUid());
        auth.signOut();
        LoginActivity login = toLogin();
        // The first attempt fails both field checks. The later attempts fail at Firebase or at
        // verification, and none of them sets a token.
        logIn(login, "not-an-address", "12345");
        assertEquals(string(login, "email_error1"), error(login, "input_email"));
        assertEquals(string(login, "password_error"), error(login, "input_password"));
        logIn(login, "unverified5@example.com", "secret1");
        assertTrue(Host.screen(login).contains(string(login, "please_verification_email")));
        logIn(login, "login5@example.com", "wrong-password");
        assertEquals(string(login, "firebase_invalid_cred"), error(login, "input_password"));
        logIn(login, "nobody5@example.com", "secret5");
        assertEquals(string(login, "firebase_invalid_user"), error(login, "input_email"));
        assertNull(AppData.getAppData(AppData.TOKEN));
        // The stored username is asserted to be the part of the address before the @.
        logIn(login, "login5@example.com", "secret5");
        Host.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(AppData.getAppData(AppData.TOKEN));
        assertEquals("login5", AppData.getAppData(AppData.USERNAME));
        assertEquals("login5@example.com", AppData.getAppData(AppData.EMAIL));
    }

    @Test
    public void resetPasswordTellsEachOutcome() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("reset5@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        LoginActivity login = toLogin();
        // The dialog is opened afresh for each row. An empty address must show email_error2, a
        // known account the success toast, and an unknown one the failure toast.
        String[][] cases = {{"", "email_error2"}, {"reset5@example.com", "reset_pwd_toast"},
                {"nobody5@example.com", "reset_pwd_fail_toast"}};
        for (String[] c : cases) {
            login.findViewById(R.id.forgot).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.edt_reset_email)).setText(c[0]);
            dialog.findViewById(R.id.btn_reset_password).performClick();
            idle();
            assertTrue(c[0], Host.screen(login).contains(string(login, c[1])));
        }
    }

    @Test
    public void googleCancelShowsTheErrorThenItsAccountLogsIn() {
        LoginActivity login = toLogin();
        View google = ((ViewGroup) login.findViewById(R.id.btn_g_login)).getChildAt(0); // the button a person taps
        signInScreen(login, google, "google6@example.com", "cancel");
        assertTrue(Host.screen(login).contains(string(login, "login_error")));
        assertFalse(login.isFinishing());
        signInScreen(login, google, "google6@example.com", "ok");
        assertLoggedIn(login, "google6");
    }

    @Test
    public void facebookCancelLeavesTheScreenThenItsAccountLogsIn() {
        LoginActivity login = toLogin();
        String before = Host.screen(login);
        signInScreen(login, login.findViewById(R.id.btn_fb_login), "face6@example.com", "cancel");
        assertEquals(before, Host.screen(login));
        assertFalse(login.isFinishing());
        signInScreen(login, login.findViewById(R.id.btn_fb_login), "face6@example.com", "ok");
        assertLoggedIn(login, "face6");
    }

    @Test
    public void facebookAccountWithoutPhotoLogsIn() {
        LoginActivity login = toLogin();
        login.findViewById(R.id.btn_fb_login).performClick();
        Activity screen = Host.next(login); // the provider's answer for an account that has no profile photo
        screen.setResult(Activity.RESULT_OK, new Intent().putExtras(screen.getIntent()).putExtra(
                SignInScreenActivity.EXTRA_TOKEN, "provider=facebook.com&email=nophoto6%40example.com&name=Ann%20Lee"));
        Host.returnResult(login, screen);
        assertLoggedIn(login, "nophoto6");
    }

    /**
     * Waits for LoginActivity to finish, then checks for RESULT_OK, a stored token and the
     * expected username.
     */
    private static void assertLoggedIn(LoginActivity login, String username) {
        Host.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(AppData.getAppData(AppData.TOKEN));
        assertEquals(username, AppData.getAppData(AppData.USERNAME));
    }

    /** Taps the button, types the account on the provider's screen and answers with ok or cancel. */
    private static void signInScreen(LoginActivity login, View button, String email, String answer) {
        button.performClick();
        Activity screen = Host.next(login);
        View root = screen.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("email")).setText(email);
        ((EditText) root.findViewWithTag("name")).setText("Ann Lee");
        root.findViewWithTag(answer).performClick();
        Host.returnResult(login, screen);
    }

    /** A fresh start up to the login screen. */
    private static LoginActivity toLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConsentActivity consent = acceptTerms(main);
        // Accepts the consent dialog with its positive button before handing back
        // ConsentActivity's result, so the next activity started is LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Host.returnResult(main, consent);
        return Host.next(main);
    }

    private static ConsentActivity acceptTerms(MainActivity main) {
        TermsAndConditions terms = Host.next(main);
        terms.findViewById(R.id.checkBoxAccept).performClick();
        tap(terms, "Continue");
        Host.returnResult(main, terms);
        ConsentActivity consent = Host.next(main);
        // Idles after the consent screen starts, so its dialog is already showing when the caller
        // inspects it.
        idle();
        return consent;
    }

    private static void logIn(LoginActivity login, String email, String password) {
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        idle();
    }

    /** Registers the account on the backend as the app's sign-up does: its Firebase uid as password. */
    private static void register(String email, String uid) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + "rest-auth/registration").openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.getOutputStream().write(new JSONObject().put("email", email).put("password1", uid).toString()
                .getBytes(StandardCharsets.UTF_8));
        assertEquals(201, conn.getResponseCode());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, String field) {
        // Resolves the field id from its name; the result is null when the field has no error set.
        CharSequence error = ((EditText) activity.findViewById(activity.getResources().getIdentifier(field, "id", activity.getPackageName()))).getError();
        return error == null ? null : error.toString();
    }

    private static String string(Activity activity, String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches; if nothing matches, found.get(0) throws and
        // the test fails.
        found.get(0).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
