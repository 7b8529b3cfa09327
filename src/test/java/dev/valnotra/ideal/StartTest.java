/*
 * Robolectric tests that start MainActivity and walk it through the app's start flow: the terms
 * screen, the consent dialog, sign-up, the home screen and its eight menu sections, sign-out by
 * the device check, and the connectivity toasts. Each step drives the real screens, hands each
 * finished screen's result back to the one that started it, and waits through Host.await where
 * work finishes later. The shared state checked is what AppData stores (token, username, email)
 * and, through profile, the backend account reached at Host.SERVER.
 */
package dev.valnotra.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;

import dev.valnotra.ideal.services.CheckDeviceService;
import dev.valnotra.ideal.utils.AppData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallOpensTheTermsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.next(main) instanceof TermsAndConditions);
    }

    @Test
    public void storedTokenGoesStraightHome() {
        MainActivity main = Host.home("start@example.com");
        // The title is read only once the event tab bar holds more than three tabs, so the home
        // screen has filled in first.
        Host.await(() -> ((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.eventTab)).getTabCount() > 3);
        assertEquals("Home", main.getTitle().toString());
    }

    /** Job 1 (and job 4's sign-up): terms, consent, login by a new account, then home and the device check. */
    @Test
    public void firstStartGoesThroughTermsConsentAndSignUpToHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TermsAndConditions terms = Host.next(main);
        // Continue is pressed only after the accept box is checked; tap finds the button by its
        // text.
        terms.findViewById(R.id.checkBoxAccept).performClick();
        tap(terms, "Continue");
        Host.returnResult(main, terms);
        ConsentActivity consent = Host.next(main);
        // Runs the main thread's pending work so the consent AlertDialog exists before its
        // positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's pending work before the consent screen's result goes back to main.
        shadowOf(Looper.getMainLooper()).idle();
        Host.returnResult(main, consent);
        LoginActivity login = Host.next(main);
        login.findViewById(R.id.link_signup).performClick();
        SignupActivity signup = Host.next(login);
        ((EditText) signup.findViewById(R.id.input_email)).setText("first.start@example.com");
        ((EditText) signup.findViewById(R.id.input_password)).setText("secret1");
        signup.findViewById(R.id.btn_signup).performClick();
        Host.await(signup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signup).getResultCode());
        assertFalse("the progress dialog outlives the sign-up", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("first.start", AppData.getAppData(AppData.USERNAME));
        assertEquals("first.start@example.com", AppData.getAppData(AppData.EMAIL));
        // Results go back one level at a time, from sign-up to login and then from login to main;
        // only after that does main show Home.
        Host.returnResult(login, signup);
        assertTrue(login.isFinishing());
        Host.returnResult(main, login);
        assertEquals("Home", main.getTitle().toString());
        assertEquals(CheckDeviceService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void menuReachesAllEightSectionsEachWithItsTitle() {
        MainActivity main = Host.home("menu1@example.com");
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        assertEquals(8, menu.size());
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Selects each item in menu order, so the titles line up with the item order checked
            // below.
            main.onOptionsItemSelected(menu.getItem(i));
            settle(); // as a person waits for each section to load
            titles.add(main.getTitle().toString());
        }
        assertEquals("[Home, My slips, Ranking, Rewards, My rewards, Profile, FAQ, PROMOTIONS]", titles.toString());
    }

    /** Job 17: the service registers this device; another device's login later signs this one out. */
    @Test
    public void anotherDevicesLoginSendsThisOneBackToLogin() {
        MainActivity main = Host.home("device17@example.com");
        String token = AppData.getAppData(AppData.TOKEN);
        ServiceController<CheckDeviceService> service =
                Robolectric.buildService(CheckDeviceService.class, shadowOf(main).getNextStartedService()).create();
        try {
            Host.await(() -> profile(token, "").contains("\"device_id\":\"this-device\""));
            // A profile request carrying another device_id makes the backend hold that device for
            // the account.
            profile(token, "?device_id=other-device");
            long firstCheck = System.currentTimeMillis() + 10000; // the service first checks 11 s after it starts
            Host.await(() -> System.currentTimeMillis() > firstCheck);
            Host.await(() -> shadowOf(main).peekNextStartedActivity() != null);
            // The device check clears the stored token and opens login.
            assertNull(AppData.getAppData(AppData.TOKEN));
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Destroyed even when an assertion above fails.
            service.destroy();
        }
    }

    /** Job 18. */
    @Test
    public void connectivityChangesShowTheirNotices() {
        MainActivity main = Host.home("connect18@example.com");
        // The broadcast without the extra at 126 reads as no-connectivity false, so it gives the
        // Connected notice.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet Connection Lost", ShadowToast.getTextOfLatestToast());
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet Connected", ShadowToast.getTextOfLatestToast());
    }

    private static void settle() {
        // Waits 1200 ms of wall-clock time.
        long end = System.currentTimeMillis() + 1200;
        Host.await(() -> System.currentTimeMillis() > end);
    }

    private static void tap(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text case-insensitively and also inside longer text; with no
        // match, get(0) throws IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** The account's profile as the backend holds it, after the query (another device's, if any). */
    private static String profile(String token, String query) {
        try {
            // The query is appended directly after "api/profiles/" with no separator.
            HttpURLConnection conn = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + "api/profiles/" + query).openConnection();
            conn.setRequestProperty("Authorization", "Token " + token);
            // The "\\A" delimiter makes next() read the whole body; an empty body throws, and so
            // does an HTTP error status, both becoming the AssertionError below.
            return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
