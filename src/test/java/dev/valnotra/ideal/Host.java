package dev.valnotra.ideal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import dev.valnotra.ideal.adapters.EventPagerAdapter;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.utils.AppData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.server.StubServer;

/**
 * The host's part for tests and the launcher: the stub backend on this machine, the app pointed
 * at it, the paused main looper run, and the screens the app starts created.
 */
public final class Host {
    public static final StubServer SERVER = StubServer.start(0);

    static {
        System.setProperty("ideal.url.base", SERVER.baseUrl());
    }

    private Host() {}

    /**
     * Signs a new player up on the backend and stores its token as a login would, then starts
     * MainActivity, which goes straight to the home section.
     */
    public static MainActivity home(String email) {
        try {
            JSONObject body = new JSONObject().put("username", email).put("email", email).put("uid", email)
                    .put("password1", email).put("password2", email).put("country", "IT");
            HttpURLConnection conn = (HttpURLConnection) new URL(SERVER.baseUrl() + "rest-auth/registration").openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            String reply = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            AppData.init(RuntimeEnvironment.getApplication());
            AppData.setAppData(AppData.TOKEN, new JSONObject(reply).getString("key"));
            AppData.setAppData(AppData.EMAIL, email);
            AppData.setAppData(AppData.COUNTRY, "IT");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Posts a one-pick slip for the stored player straight to the backend. */
    public static void postSlip() throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/bets/").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Token " + AppData.getAppData(AppData.TOKEN));
        post.getOutputStream().write("{\"bet\": \"{\\\"1007\\\": \\\"1\\\"}\"}".getBytes());
        if (post.getResponseCode() != 201) fail("slip refused: " + post.getResponseCode());
    }

    /** Runs the main looper until the condition holds; work on other threads gets 15 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates the activity that from started, as the phone would: from a parcelled copy of its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (started == null) fail("no activity started");
        try {
            Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
            Parcel parcel = Parcel.obtain();
            started.intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return Robolectric.buildActivity(type, copy).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result back to the activity that started it. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the home section's tab of that title and returns its list of events. */
    public static ListView tab(MainActivity main, String title) {
        TabLayout tabs = main.findViewById(R.id.eventTab);
        int i = 0;
        while (!tabs.getTabAt(i).getText().toString().equals(title)) i++;
        tabs.getTabAt(i).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        EventPagerAdapter pages = (EventPagerAdapter) ((ViewPager) main.findViewById(R.id.eventPager)).getAdapter();
        int page = i;
        await(() -> pages.getItem(page).getView() != null);
        return pages.getItem(page).getView().findViewById(R.id.gameslist);
    }

    /** Scrolls the list to the event of that home team and returns its row. */
    public static View row(ListView list, String home) {
        for (int i = 0; i < list.getCount(); i++) {
            if (!((Event) list.getItemAtPosition(i)).getHome_team().equals(home)) continue;
            list.setSelection(i); // scrolls the row into view
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getChildAt(i - list.getFirstVisiblePosition());
        }
        throw new AssertionError(home);
    }

    /** The title and the texts a person sees on the activity's window. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getTitle() + "]");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("\n").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
