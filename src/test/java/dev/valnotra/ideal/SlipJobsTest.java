/*
 * Robolectric tests drive the betting slip: picks made on the wheel screen fill event rows and the
 * bottom sheet, and picks can be deleted, cleared and limited. The slip is then submitted through
 * a video ad or survey screen, and the tests check the result dialog, the play counter and the
 * slips the server holds. Each test starts with home, then reaches the wheel or ad screen with
 * open and returns from it with back; every open must be followed by back, so main is paused and
 * resumed in order. The singletons BetCreator, EventMap, AppData and EventsBlacklist carry state
 * between steps, and assertions read them directly.
 */
package dev.valnotra.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lukedeighton.wheelview.WheelView;

import dev.valnotra.ideal.advertising.AdVideoActivity;
import dev.valnotra.ideal.advertising.MonetizationActivity;
import dev.valnotra.ideal.advertising.PollfishActivity;
import dev.valnotra.ideal.advertising.WheelActivity;
import dev.valnotra.ideal.models.Event;
import dev.valnotra.ideal.models.EventMap;
import dev.valnotra.ideal.models.EventsBlacklist;
import dev.valnotra.ideal.utils.AppData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 8 and 9: the slip built on the wheel, then submitted after a video ad or a survey. */
@RunWith(RobolectricTestRunner.class)
public class SlipJobsTest {
    /**
     * Two picks at 3.2 and 1.95 give a sheet of "2/25 6.24", because 3.2 × 1.95 = 6.24. Deleting
     * Milan leaves 1.95, and clearing brings the sheet to zero and blanks the row's bet. A refused
     * token then leaves the wheel's banner with no link, so clicking it keeps the wheel open.
     */
    @Test
    public void wheelPicksFillTheRowsAndTheSheetWhichDeletesAndClears() {
        MainActivity main = home("slip8@example.com");
        pick(main, "Italy Serie A", "Milan", 1); // X at 3.2
        assertEquals("X", text(Host.row(Host.tab(main, "Italy Serie A"), "Milan"), R.id.this_bet));
        pick(main, "Spain Primera Division", "Sevilla", 0); // 1 at 1.95
        assertEquals("1", text(Host.row(Host.tab(main, "Spain Primera Division"), "Sevilla"), R.id.this_bet));
        // The Milan pick is stored under its event id "1004"; the slip lookup below finds Milan by
        // the same id.
        assertEquals("X", BetCreator.getInstance().getBet("1004"));
        assertEquals("2/25 6.24", sheet(main));

        ListView slip = main.findViewById(R.id.bet_preview);
        shadowOf(slip).populateItems();
        // The slip's order isn't assumed: Milan's position is taken from its id, and the other row
        // is the only alternative among the two.
        int milan = ((Event) slip.getItemAtPosition(0)).getId().equals("1004") ? 0 : 1;
        slip.performItemClick(slip.getChildAt(milan), milan, milan);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Milan - Napoli", ((TextView) delete.findViewById(R.id.dialog_events_to_remove)).getText().toString());
        // reload returns only once the pager has a new adapter, so the pages are rebuilt before
        // the sheet is read.
        reload(main, delete.findViewById(R.id.btn_delete));
        assertEquals("1/25 1.95", sheet(main));

        main.findViewById(R.id.bet_clear_button).performClick();
        assertEquals("0/25 0.00", sheet(main));
        assertTrue(BetCreator.getInstance().json2Map("{}").isEmpty()); // an empty slip's JSON
        assertEquals("", text(Host.row(Host.tab(main, "Spain Primera Division"), "Sevilla"), R.id.this_bet));

        AppData.setAppData(AppData.TOKEN, "refused"); // the server answers 401: no banner link
        tap(Host.tab(main, "Italy Serie A"), "Milan");
        WheelActivity wheel = open(main);
        View banner = wheel.findViewById(R.id.ad_image);
        // The banner's listener appears only after work off the click path, so the test waits for
        // it before clicking.
        Host.await(() -> shadowOf(banner).getOnClickListener() != null);
        banner.performClick(); // no link to open: the wheel stays
        assertFalse(wheel.isFinishing());
    }

    /**
     * Tapping an event that is playing or has ended starts no wheel. A pick made from one tab
     * shows in the other tab that lists the same match, and the wheel's clear button removes it.
     * Once 25 picks fill the slip, a 26th tap shows the limit dialog and opens no screen.
     */
    @Test
    public void startedEventsStayClosedTheWheelCloseRemovesAndA26thPickIsRefused() {
        MainActivity main = home("limits8@example.com");
        ListView italy = Host.tab(main, "Italy Serie A");
        tap(italy, "Roma"); // playing
        tap(italy, "Juventus"); // ended
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        pick(main, "Tomorrow", "Bayern Munich", 4); // X2
        assertEquals("X2", text(Host.row(Host.tab(main, "World Champions League"), "Bayern Munich"), R.id.this_bet));
        // Switching to another tab first makes the Tomorrow list draw its rows anew, so the next
        // check sees a fresh row.
        Host.tab(main, "Italy Serie A");
        assertEquals("X2", text(Host.row(Host.tab(main, "Tomorrow"), "Bayern Munich"), R.id.this_bet)); // drawn again
        tap(Host.tab(main, "Tomorrow"), "Bayern Munich");
        WheelActivity wheel = open(main);
        assertEquals("Bayern Munich", ((TextView) wheel.findViewById(R.id.home_team)).getText().toString());
        wheel.findViewById(R.id.clearButton).performClick();
        back(main, wheel);
        assertEquals("", text(Host.row(Host.tab(main, "World Champions League"), "Bayern Munich"), R.id.this_bet));
        assertEquals("0/25 0.00", sheet(main));

        for (int i = 0; i < 25; i++) {
            // The same event is added 25 times under distinct keys "picked0" to "picked24", so the
            // count reaches the cap without 25 distinct matches.
            Event e = EventMap.getInstance().getEventMap().get("Italy Serie A").get(0);
            BetCreator.getInstance().addBet("picked" + i, e);
        }
        tap(Host.tab(main, "Spain Primera Division"), "Sevilla");
        assertEquals("A slip holds at most 25 matches.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * The result the wheel sends must be applied by the recreated activity, not by the instance
     * that started the wheel.
     */
    @Test
    public void aWheelResultReachesItsRowAfterTheScreenWasRecreated() {
        home("turn8@example.com"); // signs the player up
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        Host.await(() -> ((TabLayout) phone.get().findViewById(R.id.eventTab)).getTabCount() > 3);
        pick(phone.get(), "Italy Serie A", "Milan", 1);
        tap(Host.tab(phone.get(), "Italy Serie A"), "Milan");
        // The request code is read with peek, which leaves the started intent in place for open to
        // take.
        int request = shadowOf(phone.get()).peekNextStartedActivityForResult().requestCode;
        WheelActivity wheel = open(phone.get());
        wheel.findViewById(R.id.clearButton).performClick();
        phone.recreate(); // the phone turned while the wheel was open
        // The result is fed by hand to the new instance with the wheel's own result code and
        // intent, just as the system redelivers it after a rotation.
        shadowOf(phone.get()).callOnActivityResult(request, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
        assertEquals("", text(Host.row(Host.tab(phone.get(), "Italy Serie A"), "Milan"), R.id.this_bet));
    }

    /**
     * One pick is refused with a message and no screen. Two picks open the ad screen, whose close
     * button appears only after the video passes the minimum duration. Two taps and a back press
     * still end in one result and one slip on the server, and dismissing the success dialog
     * empties the slip.
     */
    @Test
    public void aSlipPlaysAfterTheVideoAndTheSuccessDialogStartsANewOne() throws Exception {
        MainActivity main = home("submit9@example.com");
        pick(main, "Italy Serie A", "Milan", 1);
        main.findViewById(R.id.submit_bet).performClick();
        Host.await(() -> true);
        assertTrue(Host.screen(main).contains("Pick at least 2 matches to play a slip."));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        pick(main, "England Premier League", "Liverpool", 0);
        expandSheet(main);
        main.findViewById(R.id.submit_bet).performClick();
        MonetizationActivity ad = open(main);
        VideoView video = ad.findViewById(R.id.videoView);
        Host.await(() -> shadowOf(video).getVideoPath() != null); // no survey: the server's video
        assertTrue(shadowOf(video).getVideoPath().endsWith("/files/video.mp4"));
        assertFalse(ad.findViewById(R.id.closeAd).isShown());
        video.seekTo(5000); // minDuration played
        // Idling 200 ms lets the screen's position check see the seek and show the close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(ad.findViewById(R.id.closeAd).isShown());
        ad.findViewById(R.id.closeAd).performClick();
        ad.findViewById(R.id.closeAd).performClick(); // tapped again, then back, while the post is in flight
        ad.onBackPressed();
        Host.await(ad::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ad).getResultCode());
        back(main, ad);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Your slip is in. Good luck!", text(result.getWindow().getDecorView(), R.id.text_dialog));
        assertEquals(1, AppData.getPlayCounter());
        // One slip despite two close taps and a back press: only one post reached the server.
        assertEquals(1, slipsToday());
        assertTrue(result.findViewById(R.id.button_repeat).isEnabled());

        reload(main, result.findViewById(R.id.button_dismiss));
        assertEquals("0/25 0.00", sheet(main));
        assertEquals(0, BetCreator.getInstance().getBetCounter());
    }

    /**
     * Closing the ad early fails the slip without counting a play. After 35 slips posted outside
     * the app, the 36th is refused, and the sheet then shows the daily limit with submit disabled.
     * With five plays also counted, the daily message still holds after 14 minutes.
     */
    @Test
    public void aCancelledAdOrARefusedPostFailsAndTheDailyLimitStopsPlay() throws Exception {
        MainActivity main = home("refused9@example.com");
        pick(main, "Italy Serie A", "Milan", 0);
        pick(main, "Spain Primera Division", "Real Betis", 0);
        expandSheet(main);
        main.findViewById(R.id.submit_bet).performClick();
        play(main, false); // closed before minDuration
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("Your slip was not played. Please try again.", text(result.getWindow().getDecorView(), R.id.text_dialog));
        // A failed slip leaves the repeat button disabled, so a failure can't be replayed from the
        // dialog.
        assertFalse(result.findViewById(R.id.button_repeat).isEnabled());
        assertEquals(0, AppData.getPlayCounter());
        reload(main, result.findViewById(R.id.button_dismiss));

        for (int i = 0; i < 35; i++) Host.postSlip(); // played meanwhile elsewhere: the server refuses a 36th
        pick(main, "Italy Serie A", "Milan", 0);
        pick(main, "Spain Primera Division", "Real Betis", 0);
        main.findViewById(R.id.submit_bet).performClick();
        play(main, true);
        result = ShadowDialog.getLatestDialog();
        assertEquals("Your slip was not played. Please try again.", text(result.getWindow().getDecorView(), R.id.text_dialog));
        reload(main, result.findViewById(R.id.button_dismiss));
        // The daily counter is refreshed by work that ends after the dialog closes, so the test
        // waits for it to read 35.
        Host.await(() -> EventsBlacklist.getInstance().getDailyBetCounter() == 35);
        expandSheet(main);
        expandSheet(main);
        assertEquals("You played all 35 slips for today.", text(main.getWindow().getDecorView(), R.id.gioca));
        assertFalse(main.findViewById(R.id.submit_bet).isEnabled());

        AppData.setPlayCounter(5); // five plays lock the window too, until it ends
        expandSheet(main);
        expandSheet(main);
        // Fourteen minutes pass the countdown window the repeat test shows (10 to 13 minutes), yet
        // the daily-limit text stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals("You played all 35 slips for today.", text(main.getWindow().getDecorView(), R.id.gioca));
        assertFalse(main.findViewById(R.id.submit_bet).isEnabled());
    }

    /**
     * From play 2 on, the repeat button of the previous result dialog starts the next play. After
     * play n, the counter reads n and repeat stays enabled only while n < 5, so plays 1 to 4 keep
     * it on. The fifth play disables submit and shows a countdown on the sheet.
     */
    @Test
    public void repeatPlaysAgainUntilFivePlaysLockTheButtonWithACountdown() {
        MainActivity main = home("repeat9@example.com");
        pick(main, "Italy Serie A", "Milan", 0);
        pick(main, "Spain Primera Division", "Sevilla", 0);
        expandSheet(main);
        main.findViewById(R.id.submit_bet).performClick();
        Dialog result = null;
        for (int play = 1; play <= 5; play++) {
            if (result != null) result.findViewById(R.id.button_repeat).performClick();
            play(main, true); // the video played to its end
            result = ShadowDialog.getLatestDialog();
            assertEquals("Your slip is in. Good luck!", text(result.getWindow().getDecorView(), R.id.text_dialog));
            assertEquals(play, AppData.getPlayCounter());
            assertEquals(play < 5, result.findViewById(R.id.button_repeat).isEnabled());
        }
        assertFalse(main.findViewById(R.id.submit_bet).isEnabled());
        // Minutes 10 to 13 are all accepted, which allows for the time the test itself spent
        // before reading the label.
        assertTrue(text(main.getWindow().getDecorView(), R.id.gioca).matches("Next play in 1[0-3]:\\d\\d"));
    }

    /**
     * The ad and survey screens are built directly here, not started from main. A video closed
     * early cancels, while a watched video, even after two close taps and a back press, posts
     * exactly one slip. A survey answered with the positive button returns OK; the negative button
     * followed by back cancels.
     */
    @Test
    public void adVideoAndPollfishScreensPostOrCancelTheSlip() throws Exception {
        MainActivity main = home("screens9@example.com");
        pick(main, "Italy Serie A", "Milan", 0);
        pick(main, "World Champions League", "Bayern Munich", 0);

        AdVideoActivity early = Robolectric.buildActivity(AdVideoActivity.class).setup().get();
        Host.await(() -> shadowOf((VideoView) early.findViewById(R.id.videoView)).getVideoPath() != null);
        early.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(early).getResultCode());
        assertTrue(early.isFinishing());
        assertFalse(pollsAfterDestroy(early));
        AdVideoActivity watched = Robolectric.buildActivity(AdVideoActivity.class).setup().get();
        VideoView video = watched.findViewById(R.id.videoView);
        Host.await(() -> shadowOf(video).getVideoPath() != null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // With activity checking on, starting an intent no activity resolves throws, so the touch
        // below exercises the ad link under that condition.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens the ad link
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        watched.findViewById(R.id.closeAd).performClick();
        watched.findViewById(R.id.closeAd).performClick();
        watched.onBackPressed();
        Host.await(watched::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(watched).getResultCode());
        // The post goes to the slip picked at the top of the test, and one slip on the server
        // shows the repeated taps didn't post twice.
        assertEquals(1, slipsToday());

        PollfishActivity answered = Robolectric.buildActivity(PollfishActivity.class).setup().get();
        survey(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.await(answered::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(answered).getResultCode());
        Dialog answeredSurvey = ShadowDialog.getLatestDialog();
        PollfishActivity rejected = Robolectric.buildActivity(PollfishActivity.class).setup().get();
        // The first survey's dialog is passed in, so survey waits for the second screen's dialog
        // and not the one already shown.
        survey(answeredSurvey).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.await(() -> true);
        rejected.onBackPressed();
        assertTrue(rejected.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(rejected).getResultCode());
    }

    /**
     * More than three tabs means the event lists have loaded; every test waits for that before
     * tapping rows.
     */
    private static MainActivity home(String email) {
        MainActivity main = Host.home(email);
        TabLayout tabs = main.findViewById(R.id.eventTab);
        Host.await(() -> tabs.getTabCount() > 3);
        return main;
    }

    private static void tap(ListView list, String home) {
        View row = Host.row(list, home);
        // The click uses the row's adapter position, so the list reports the event that row shows.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        Host.await(() -> true);
    }

    /** Taps the event's row, then the wheel's item (0 = "1", 1 = "X", 2 = "2", clockwise from the top). */
    private static void pick(MainActivity main, String tab, String home, int item) {
        tap(Host.tab(main, tab), home);
        WheelActivity wheel = open(main);
        WheelView view = wheel.findViewById(R.id.wheelview);
        float radius = Math.min(view.getWidth(), view.getHeight()) / 2f;
        double s = Math.sin(Math.PI / 10), angle = Math.toRadians(item * 36 - 90);
        float ring = (float) (radius - radius * s / (1 + s));
        float x = (float) (view.getWidth() / 2f + ring * Math.cos(angle)), y = (float) (view.getHeight() / 2f + ring * Math.sin(angle));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP land on the same point 50 ms apart, a tap and not a drag that could turn the
        // wheel.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        back(main, wheel);
    }

    /** The screen main started comes up over it: main is paused, as on a phone. */
    private static <T extends Activity> T open(MainActivity main) {
        // Robolectric doesn't pause main when it starts another activity, so the pause is done
        // here, and back later resumes it.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        return Host.next(main);
    }

    /** The screen finished: its result goes back to main, which resumes. */
    private static void back(MainActivity main, Activity child) {
        // The result is delivered before the resume, the order Android follows when returning to
        // an activity.
        Host.returnResult(main, child);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        Host.await(() -> true);
    }

    /** The ad screen the submit button started: its video played to the end or closed early. */
    private static void play(MainActivity main, boolean toTheEnd) {
        MonetizationActivity ad = open(main);
        VideoView video = ad.findViewById(R.id.videoView);
        Host.await(() -> shadowOf(video).getVideoPath() != null);
        // Without the completion call the video hasn't reached the minimum duration, so the close
        // button fails the slip.
        if (toTheEnd) shadowOf(video).getOnCompletionListener().onCompletion(null);
        ad.findViewById(R.id.closeAd).performClick();
        Host.await(ad::isFinishing);
        back(main, ad);
        // An early-closed screen must not keep polling once destroyed.
        if (!toTheEnd) assertFalse(pollsAfterDestroy(ad));
    }

    /** The ad screen is destroyed, then its video passes minDuration: true if it still polls. */
    private static boolean pollsAfterDestroy(Activity ad) {
        // The screen is destroyed first and the video is then moved past the minimum duration. A
        // visible close button after 300 ms shows that a check still ran on the destroyed screen.
        ReflectionHelpers.callInstanceMethod(Activity.class, ad, "performDestroy");
        ((VideoView) ad.findViewById(R.id.videoView)).seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ad.findViewById(R.id.closeAd).getVisibility() == View.VISIBLE;
    }

    /** The player's slips of today on the server, once posts still in flight have landed. */
    private static int slipsToday() throws Exception {
        // The half-second wait lets posts still in flight reach the server before it is queried.
        Thread.sleep(500);
        HttpURLConnection get = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + "api/bets/?day=0").openConnection();
        get.setRequestProperty("Authorization", "Token " + AppData.getAppData(AppData.TOKEN));
        // The "\\A" delimiter makes the scanner return the whole body as one token; the slip count
        // is the JSON array's length.
        return new JSONArray(new Scanner(get.getInputStream(), "UTF-8").useDelimiter("\\A").next()).length();
    }

    private static void expandSheet(MainActivity main) {
        main.findViewById(R.id.bottom_sheet_arrow).performClick();
        // One idle second lets the sheet finish its expand animation before views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void reload(MainActivity main, View button) {
        ViewPager pager = main.findViewById(R.id.eventPager);
        // The adapter is captured before the click, so the wait ends only when a different adapter
        // is set.
        Object before = pager.getAdapter();
        button.performClick();
        Host.await(() -> pager.getAdapter() != before);
    }

    private static AlertDialog survey(Dialog previous) {
        // Both conditions are needed: the newest dialog must differ from the one passed in and
        // must be an AlertDialog.
        Host.await(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String sheet(MainActivity main) {
        View root = main.getWindow().getDecorView();
        // The result joins the counter and the total, for example "2/25 6.24" after two picks.
        return text(root, R.id.bet_match_counter) + " " + text(root, R.id.recap_score);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
