/*
 * Exercises the sections MainActivity opens from its options menu: ranking, rewards, the player's
 * own rewards, profile, FAQ and promotions. Runs against the stub backend and compares what the
 * screens show with the backend's own JSON replies. Players come either from Host.home or from
 * enter, which logs in or signs up over HTTP and stores the token, email and country before
 * starting the activity. section selects a menu item by id and waits for that section's list to
 * fill, while api and me fetch the expected values from the same backend using the stored token.
 * pull forces a reload, crashIn catches exceptions that reach the default uncaught handler, and
 * offline cuts the network through the default ProxySelector, which its caller must restore.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import dev.valnotra.ideal.utils.AppData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 11-16: the sections reached from MainActivity's menu, run against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class SectionJobsTest {
    /**
     * Menu item ids passed to onOptionsItemSelected through RoboMenuItem. section treats
     * MY_REWARDS as the one list allowed to stay empty.
     */
    private static final int RANKING = 2, REWARD = 3, MY_REWARDS = 4, PROFILE = 5, FAQ = 6, PROMOTIONS = 7;

    // ---- job 11: ranking ----

    @Test
    public void rankingShowsRowsHeaderPrizesAndPlayerCard() throws Exception {
        MainActivity main = Host.home("rank11@example.com");
        AbsListView list = section(main, RANKING, R.id.rankinglist);
        JSONArray server = api("api/ranking/");
        // The backend's ranking array has one more entry than the list shows; another test reads
        // that last entry as the signed-in player's own rank.
        assertEquals(server.length() - 1, list.getAdapter().getCount());
        // Positions are numbered from 1 in list order, for example child 0 shows 1.
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(String.valueOf(i + 1), text(list.getChildAt(i), R.id.position));
        // The top entry's name is shown masked, while the second is shown as sent.
        assertEquals("lu***i", text(list.getChildAt(0), R.id.user));
        assertEquals("1250.75", text(list.getChildAt(0), R.id.score));
        assertEquals("SofiaR", text(list.getChildAt(1), R.id.user));
        // A new player with no score shows a dash for position and 0 for weekly points.
        assertEquals("-", text(main, R.id.position));
        assertEquals("0", text(main, R.id.weekly));

        main.findViewById(R.id.prize_tv).performClick();
        // Waits until the newest dialog holds the prize list and is showing.
        Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.prizelist) != null && ShadowDialog.getLatestDialog().isShowing());
        AbsListView prizes = ShadowDialog.getLatestDialog().findViewById(R.id.prizelist);
        assertEquals(5, prizes.getAdapter().getCount());
        assertEquals("1", text(prizes.getChildAt(0), R.id.position));
        assertEquals("100", text(prizes.getChildAt(0), R.id.prize));
        // The adapter's item at 4 is the prize text itself, so the fifth prize can be compared as
        // a string.
        assertEquals("10", prizes.getAdapter().getItem(4));

        // Tapping a ranked row opens that player's card with the weekly score and both win
        // percentages.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("lu***i", text(card, R.id.nickname));
        assertEquals("1250.75", text(card, R.id.weekly_score));
        assertEquals("40.0%", text(card, R.id.bet_percent_weekly));
        assertEquals("38.5%", text(card, R.id.bet_percent));

        pull(main, R.id.swipe_refresh_rank); // the loader hands its last list back first
        // After the reload the list still has one row fewer than the backend's array, and the
        // player still has no position.
        assertEquals(server.length() - 1, list.getAdapter().getCount());
        assertEquals("-", text(main, R.id.position));
    }

    @Test
    public void rankingCountsDownToSundayNight() {
        MainActivity main = Host.home("countdown11@example.com");
        // The two timestamps taken around opening the section bracket the moment the countdown was
        // computed.
        ZonedDateTime before = ZonedDateTime.now();
        section(main, RANKING, R.id.rankinglist);
        ZonedDateTime after = ZonedDateTime.now();
        Matcher m = Pattern.compile("(\\d+)d, (\\d\\d):(\\d\\d):(\\d\\d)").matcher(text(main, R.id.countdown));
        assertTrue(text(main, R.id.countdown), m.matches());
        // Converts d, hh:mm:ss to seconds; for example 2d, 03:04:05 gives ((2*24+3)*60+4)*60+5 =
        // 183845.
        long shown = ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
        // seconds from a moment to that week's Sunday 23:59:59; either moment may be taken near a week's end
        java.util.function.ToLongFunction<ZonedDateTime> left = t -> Duration.between(t,
                t.with(TemporalAdjusters.nextOrSame(java.time.DayOfWeek.SUNDAY)).with(LocalTime.of(23, 59, 59))).getSeconds();
        // The 60 s tolerance covers the time between the two moments and the screen's update.
        assertTrue("shown " + shown, Math.abs(left.applyAsLong(before) - shown) < 60 || Math.abs(left.applyAsLong(after) - shown) < 60);

        TextView countdown = main.findViewById(R.id.countdown);
        // Switching to another section must stop the countdown. The old TextView is kept and
        // checked again after 2 s of looper time.
        section(main, FAQ, R.id.faq_list_view);
        String stopped = countdown.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(stopped, countdown.getText().toString()); // its timer ended with the section
    }

    @Test
    public void rankedPlayerSeesOwnPositionAndTheTutorialRunsOnce() throws Exception {
        // A seeded player who already has a rank, so position and weekly score come from the
        // ranking array's last element.
        MainActivity main = enter("rest-auth/login", new JSONObject().put("email", "giulia.verdi@example.com").put("password", "giulia123"));
        Host.await(() -> showcases(main) > 0); // the home section's tutorial
        // Counts the showcases already present, so that the ranking tutorial can be checked as
        // exactly one more.
        int showcases = showcases(main);
        section(main, RANKING, R.id.rankinglist);
        JSONObject me = api("api/ranking/").getJSONObject(api("api/ranking/").length() - 1);
        assertEquals(me.getString("weekly_rank"), text(main, R.id.position));
        assertEquals(me.getString("weekly_score"), text(main, R.id.weekly));
        // The first visit to ranking adds one showcase, and opening it again adds none.
        assertEquals(showcases + 1, showcases(main));
        section(main, RANKING, R.id.rankinglist);
        assertEquals(showcases + 1, showcases(main));
    }

    // ---- job 12: rewards ----

    @Test
    public void rewardAskedForAndRefusedWithoutPoints() {
        MainActivity main = Host.home("reward12@example.com");
        AbsListView grid = section(main, REWARD, R.id.grid_reward);
        // The balance is filled separately from the grid, so the test waits for it before reading
        // it.
        Host.await(() -> text(main, R.id.balance).length() > 0);
        assertEquals("0", text(main, R.id.balance));
        // The grid shows four rewards; the first costs 5000 points.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("Amazon", text(grid.getChildAt(0), R.id.text_supplier));
        assertEquals("Value: EUR 5", text(grid.getChildAt(0), R.id.text_value));
        assertEquals("5000", text(grid.getChildAt(0), R.id.text_price));

        // A player with 0 points confirms the first reward, and the result dialog shows the
        // refusal text and the fail icon.
        Dialog confirm = tapReward(grid, 0);
        assertEquals("Get a EUR 5 gift card with your points?", text(confirm, R.id.text_reward_popup));
        assertEquals(main.getString(R.string.amazon_notes_it), text(confirm, R.id.text_notes));
        Dialog result = confirm(confirm);
        assertEquals(main.getString(R.string.reward_code_1), text(result, R.id.text_reward_popup));
        assertEquals(R.drawable.bet_fail_classic, symbol(result));
        View spinner = ((ViewGroup) main.findViewById(R.id.swipe_refresh_reward)).getChildAt(1);
        // A scale of 0 after 1 s of looper time shows that the view has finished shrinking away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the spinner scales down to nothing
        assertEquals(0f, spinner.getScaleX(), 0f);
    }

    @Test
    public void redeemedRewardShowsSuccessOffersReviewAndCostsItsPrice() throws Exception {
        // A seeded player with enough points, so the claim below succeeds.
        MainActivity main = enter("rest-auth/login", new JSONObject().put("email", "giulia.verdi@example.com").put("password", "giulia123"));
        AbsListView grid = section(main, REWARD, R.id.grid_reward);
        Host.await(() -> text(main, R.id.balance).length() > 0);
        double balance = Double.parseDouble(text(main, R.id.balance));
        // Counts the player's codes before the claim, so that the redeemed one shows up as exactly
        // one more.
        int codes = api("api/myrewards/").length();

        Dialog result = confirm(tapReward(grid, 0));
        assertEquals(main.getString(R.string.reward_code_3), text(result, R.id.text_reward_popup));
        assertEquals(R.drawable.bet_success_classic, symbol(result));
        ImageView symbol = result.findViewById(R.id.dialog_symbol);
        // The symbol's background is a plain colour drawable set to the success colour.
        assertEquals(main.getColor(R.color.colorSuccess), ((ColorDrawable) symbol.getBackground()).getColor());
        result.findViewById(R.id.button_ok).performClick();
        idle(); // the review stand-in completes its request and flow on the main looper
        assertFalse(result.isShowing());
        // The backend now holds one more code for this player.
        assertEquals(codes + 1, api("api/myrewards/").length());

        // Reopening the section reloads the balance, which must be 5000 points lower, within 0.001
        // to allow for double rounding.
        section(main, REWARD, R.id.grid_reward);
        Host.await(() -> text(main, R.id.balance).length() > 0);
        assertEquals(balance - 5000, Double.parseDouble(text(main, R.id.balance)), 0.001);
    }

    @Test
    public void confirmationTextFollowsSupplierAndCountry() throws Exception {
        // Host.home registers country IT; for that player the third reward's confirmation has no
        // notes.
        MainActivity it = Host.home("confirm12@example.com");
        Dialog q8 = tapReward(section(it, REWARD, R.id.grid_reward), 2);
        assertEquals("Get EUR 20 from Q8 with your points?", text(q8, R.id.text_reward_popup));
        assertEquals(View.GONE, q8.findViewById(R.id.text_notes).getVisibility());

        // A player registered with country ES sees different values: the second reward is worth
        // 10, and its notes use the ES string.
        MainActivity es = enter("rest-auth/registration", new JSONObject().put("email", "spain12@example.com")
                .put("password1", "spain12").put("country", "ES"));
        AbsListView grid = section(es, REWARD, R.id.grid_reward);
        assertEquals("Value: EUR 10", text(grid.getChildAt(1), R.id.text_value));
        Dialog amazon = tapReward(grid, 1);
        assertEquals("Get a EUR 10 gift card with your points?", text(amazon, R.id.text_reward_popup));
        assertEquals(es.getString(R.string.amazon_notes_es), text(amazon, R.id.text_notes));
    }

    @Test
    public void offlineAClaimSaysItFailedAndRefreshesCrashNothing() {
        MainActivity main = Host.home("offline12@example.com");
        Dialog confirm = tapReward(section(main, REWARD, R.id.grid_reward), 0);
        // From here every HTTP connection goes through the proxy set by offline. The finally block
        // puts the previous selector back so that later tests keep their network.
        ProxySelector online = offline();
        try {
            Dialog result = confirm(confirm);
            // The claim fails with the connection-error text.
            assertEquals(main.getString(R.string.reward_code_0), text(result, R.id.text_reward_popup));
            // Refreshing rewards, then opening my rewards and refreshing it, all while offline,
            // must leave no uncaught exception during the 1.5 s that crashIn waits.
            assertNull(crashIn(() -> {
                SwipeRefreshLayout rewards = pull(main, R.id.swipe_refresh_reward);
                Host.await(() -> !rewards.isRefreshing());
                main.onOptionsItemSelected(new RoboMenuItem(MY_REWARDS));
                idle();
                pull(main, R.id.swipe_refresh_myreward);
            }));
        } finally {
            ProxySelector.setDefault(online);
        }
    }

    @Test
    public void leavingBeforeTheRepliesArriveCrashesNothing() {
        MainActivity main = Host.home("leave12@example.com");
        Dialog confirm = tapReward(section(main, REWARD, R.id.grid_reward), 0);
        assertNull(crashIn(() -> {
            // OK is tapped and two other sections are opened before the main looper is idled, so
            // the claim's reply arrives after its screen is gone.
            confirm.findViewById(R.id.button_ok).performClick();
            for (int item : new int[] {MY_REWARDS, FAQ}) main.onOptionsItemSelected(new RoboMenuItem(item));
        }));
    }

    // ---- job 13: my rewards ----

    @Test
    public void myRewardsShowCodeOnlyWhenSwitchedOn() throws Exception {
        MainActivity main = enter("rest-auth/login", new JSONObject().put("email", "giulia.verdi@example.com").put("password", "giulia123"));
        AbsListView list = section(main, MY_REWARDS, R.id.myreward_listview);
        // The first row is expected to match the first code in the backend's reply.
        JSONObject newest = api("api/myrewards/").getJSONObject(0);
        View row = list.getChildAt(0);
        assertEquals(View.GONE, main.findViewById(R.id.no_reward).getVisibility());
        assertEquals("Amazon", text(row, R.id.supplier));
        assertEquals("EUR 5", text(row, R.id.value));
        // The expiry is the backend's timestamp parsed as yyyy-MM-dd'T'HH:mm:ss and shown as day,
        // month and year in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(newest.getString("expireDate"))), text(row, R.id.expire));
        String code = newest.getString("codeReward");
        // While masked, the drawn text does not contain even the code's first four characters;
        // each tap on the switch toggles between masked and plain.
        assertFalse(shown(row.findViewById(R.id.code)).contains(code.substring(0, 4)));
        row.findViewById(R.id.switch_password).performClick();
        assertEquals(code, shown(row.findViewById(R.id.code)));
        row.findViewById(R.id.switch_password).performClick();
        assertFalse(shown(row.findViewById(R.id.code)).contains(code.substring(0, 4)));
    }

    @Test
    public void noRewardsShowsTheEmptyText() {
        MainActivity main = Host.home("none13@example.com");
        AbsListView list = section(main, MY_REWARDS, R.id.myreward_listview);
        // A new player has no codes: the adapter is empty and the empty text is visible. section
        // allows the empty list only for MY_REWARDS.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_reward).getVisibility());
    }

    // ---- job 14: profile ----

    @Test
    public void profileShowsTheServersStats() {
        MainActivity main = profile(Host.home("profile14@example.com"));
        // Host.home uses the address as both nickname and email, so both fields show it.
        assertEquals("profile14@example.com", text(main, R.id.username));
        assertEquals("profile14@example.com", text(main, R.id.email));
        assertEquals("IT", text(main, R.id.country));
        assertEquals("0", text(main, R.id.balance));
        assertEquals("0", text(main, R.id.bet_tot));
        // Invitations are shown as used out of 10; profile waits on that /10 suffix.
        assertEquals("0/10", text(main, R.id.invitation_counter));
        // With no settled slips, the win percentage stays empty.
        assertEquals("", text(main, R.id.bet_percent));
        assertTrue(((Switch) main.findViewById(R.id.switch_email)).isChecked());
    }

    @Test
    public void settledSlipsGiveTheWinPercentage() throws Exception {
        MainActivity main = profile(enter("rest-auth/login", new JSONObject().put("email", "giulia.verdi@example.com").put("password", "giulia123")));
        JSONObject p = me();
        assertEquals(p.getString("nickname"), text(main, R.id.username));
        assertEquals(p.getString("weekly_score"), text(main, R.id.weekly_score));
        assertEquals(p.getString("bet_won"), text(main, R.id.bet_won));
        assertEquals(p.getString("best_bet_ever"), text(main, R.id.best_bet_ever));
        assertEquals(p.getString("best_bet_weekly"), text(main, R.id.best_week_bet));
        double won = p.getInt("bet_won"), lost = p.getInt("bet_lost");
        assertTrue(won + lost > 0);
        // The win percentage is won*100/(won+lost) with one decimal and an English dot; for
        // example, 5 won and 8 lost gives 38.5%.
        assertEquals(String.format(Locale.ENGLISH, "%.1f%%", won * 100 / (won + lost)), text(main, R.id.bet_percent));
    }

    @Test
    public void nicknameRefusesAtSavesEachNewNameAndReportsOneInUse() throws Exception {
        MainActivity main = profile(Host.home("nick14@example.com"));
        // A name containing @ is refused inside the dialog, which stays open showing the help
        // text.
        Dialog dialog = nickname(main, "nick@home");
        assertTrue(dialog.isShowing());
        assertEquals("Invalid character: @", text(dialog, R.id.help_text));

        // Each valid name is saved on the backend and shown. The second rename checks that a later
        // edit is saved too.
        nickname(main, "First14");
        Host.await(() -> text(main, R.id.username).equals("First14"));
        assertFalse(dialog.isShowing());
        nickname(main, "Second14");
        Host.await(() -> text(main, R.id.username).equals("Second14"));
        assertEquals("Second14", me().getString("nickname"));

        // A name the backend already holds is refused: the screen shows the in-use message and the
        // stored name stays unchanged.
        nickname(main, "Marco88");
        Host.await(() -> Host.screen(main).contains("Nickname gia in uso"));
        assertEquals("Second14", me().getString("nickname"));
    }

    @Test
    public void emailAndPushSwitchesKeepTheServersState() {
        MainActivity main = profile(Host.home("switch14@example.com"));
        // Both switches start on. Turning them off must reach the backend before the profile is
        // reopened.
        main.findViewById(R.id.switch_email).performClick();
        main.findViewById(R.id.switch_push).performClick();
        Host.await(() -> !me().optBoolean("email_enabled") && !me().optBoolean("push_enabled"));
        // Reopening the profile reads the switch states back from the backend.
        profile(main);
        assertFalse(((Switch) main.findViewById(R.id.switch_email)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switch_push)).isChecked());
        // Turning only email back on leaves push off.
        main.findViewById(R.id.switch_email).performClick();
        Host.await(() -> me().optBoolean("email_enabled"));
        profile(main);
        assertTrue(((Switch) main.findViewById(R.id.switch_email)).isChecked());
        assertFalse(((Switch) main.findViewById(R.id.switch_push)).isChecked());
    }

    @Test
    public void inviteConsentAndLogout() {
        MainActivity main = profile(Host.home("invite14@example.com"));
        main.findViewById(R.id.invite_friend).performClick();
        idle();
        // Inviting starts a chooser that wraps a send intent; its text carries the share link with
        // the player's address URL-encoded inside.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://links.example/?link="
                + android.net.Uri.encode("https://play.google.com/store/apps/details?id=dev.valnotra.ideal&invitedby=invite14@example.com")));

        Switch consent = main.findViewById(R.id.switch_consent);
        // The switch must end opposite to its start, so the button chosen depends on it: negative
        // when it was on, positive when it was off.
        boolean was = consent.isChecked();
        consent.performClick();
        // Host.next builds the ConsentActivity the switch started, from a parcelled copy of its
        // intent.
        Activity ask = Host.next(main);
        assertTrue(ask instanceof ConsentActivity);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(was ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The consent screen's result goes back to main, which then updates the switch.
        Host.returnResult(main, ask);
        assertEquals(!was, consent.isChecked());

        // Logout clears the stored token and email, resets the consent state to unknown, and
        // starts the terms screen.
        main.findViewById(R.id.logout_txt).performClick();
        assertNull(AppData.getAppData(AppData.TOKEN));
        assertNull(AppData.getAppData(AppData.EMAIL));
        assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().getConsent());
        assertTrue(Host.next(main) instanceof TermsAndConditions);
    }

    // ---- jobs 15 and 16: FAQ, promotions ----

    @Test
    public void faqTapShowsThatQuestionsAnswer() {
        MainActivity main = Host.home("faq15@example.com");
        AbsListView list = section(main, FAQ, R.id.faq_list_view);
        String[] questions = main.getResources().getStringArray(R.array.faq_array);
        // The FAQ list shows the question array. Tapping row 3 opens an alert titled with that
        // question, holding the answer at the same index of the answer array.
        assertEquals(questions.length, list.getAdapter().getCount());
        assertEquals(questions[3], ((TextView) list.getChildAt(3)).getText().toString());
        list.performItemClick(list.getChildAt(3), 3, 3);
        idle();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(questions[3], shadowOf(answer).getTitle().toString());
        assertEquals(main.getResources().getStringArray(R.array.answer_array)[3], text(answer, android.R.id.message));
    }

    @Test
    public void promotionsGridShowsTheFourSnippets() {
        MainActivity main = Host.home("promo16@example.com");
        AbsListView grid = section(main, PROMOTIONS, R.id.promotion_grid);
        assertEquals("PROMOTIONS", main.getTitle().toString());
        // The promotions grid holds four WebViews, each loaded with an HTML snippet; the check
        // looks only for a word in the loaded data.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            String html = shadowOf((WebView) grid.getChildAt(i)).getLastLoadData().data;
            assertTrue(html, html.contains("amazon"));
        }
    }

    // ---- helpers ----

    /** Logs in or signs up on the backend (as LoginTask or SignupTask would store it), then starts MainActivity. */
    private static MainActivity enter(String path, JSONObject body) throws Exception {
        // Posts the JSON body and reads key and user_profile from the reply. AppData.init runs
        // before the values are written.
        HttpURLConnection conn = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + path).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
        JSONObject reply = new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
        AppData.init(RuntimeEnvironment.getApplication());
        AppData.setAppData(AppData.TOKEN, reply.getString("key"));
        AppData.setAppData(AppData.EMAIL, reply.getJSONObject("user_profile").getString("email"));
        AppData.setAppData(AppData.COUNTRY, reply.getJSONObject("user_profile").getString("country"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The backend's reply for the stored token. */
    private static JSONArray api(String path) {
        // Any failure, including an HTTP error status (which makes getInputStream throw), becomes
        // an AssertionError, so the caller fails at once. The reply must be a JSON array.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + path).openConnection();
            conn.setRequestProperty("Authorization", "Token " + AppData.getAppData(AppData.TOKEN));
            return new JSONArray(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject me() {
        // The profile endpoint returns an array; its first element is the player's profile, or
        // null if the array is empty.
        return api("api/profiles/").optJSONObject(0);
    }

    /** Picks a menu item and waits for the section's list to fill. */
    private static AbsListView section(MainActivity main, int item, int listId) {
        main.onOptionsItemSelected(new RoboMenuItem(item));
        idle();
        AbsListView list = main.findViewById(listId);
        // The list can exist before its adapter and rows. Waiting on both means the caller sees a
        // filled list, except for MY_REWARDS, which may stay empty.
        Host.await(() -> list.getAdapter() != null && (list.getChildCount() > 0 || item == MY_REWARDS));
        return list;
    }

    /** A pull on the section's list: its spinner turns and the section asks again. */
    private static SwipeRefreshLayout pull(MainActivity main, int id) {
        SwipeRefreshLayout swipe = main.findViewById(id);
        // setRefreshing(true) shows the spinner without calling the listener, so the listener is
        // fetched by reflection and invoked as a user's pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        return swipe;
    }

    /** Runs the steps and the main looper 1.5 s more; returns what ended a thread meanwhile (on a phone, the app). */
    private static Throwable crashIn(Runnable steps) {
        AtomicReference<Throwable> died = new AtomicReference<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Swapping the default handler records the last exception that reaches it from any thread;
        // only the last one is kept.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.set(e));
        try {
            steps.run();
            long end = System.currentTimeMillis() + 1500;
            // The condition stays false until 1.5 s have passed, so await keeps idling the looper
            // every 20 ms for that long and stays under its 15 s limit.
            Host.await(() -> System.currentTimeMillis() > end);
        } finally {
            // Restored in finally, so a step that throws does not leave the recording handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        return died.get();
    }

    /** No network: every connection goes to a proxy that is not there. Returns the way back. */
    private static ProxySelector offline() {
        ProxySelector online = ProxySelector.getDefault();
        // select answers every URI with the same single proxy, so connections are never tried
        // directly, and connectFailed ignores the failures. The caller must pass the returned
        // selector back to ProxySelector.setDefault.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        return online;
    }

    private static MainActivity profile(MainActivity main) {
        main.onOptionsItemSelected(new RoboMenuItem(PROFILE));
        // Waits until the invitation counter ends in /10, taken as the sign that the profile reply
        // has been shown.
        Host.await(() -> text(main, R.id.invitation_counter).endsWith("/10"));
        return main;
    }

    private static Dialog nickname(MainActivity main, String name) {
        // Opens the edit dialog, types the name and applies it. The dialog is returned so callers
        // can check whether it stayed open.
        main.findViewById(R.id.ico_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_nickname)).setText(name);
        dialog.findViewById(R.id.btn_apply).performClick();
        return dialog;
    }

    private static Dialog tapReward(AbsListView grid, int position) {
        // The grid child at the position is the tapped view, so that reward must already be laid
        // out; idling lets the confirmation dialog open.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps OK on the confirmation and returns the result dialog. */
    private static Dialog confirm(Dialog confirmation) {
        confirmation.findViewById(R.id.button_ok).performClick();
        // Finished once a different dialog is the newest and showing, which is the claim's result.
        Host.await(() -> ShadowDialog.getLatestDialog() != confirmation && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static int symbol(Dialog dialog) {
        return shadowOf(((ImageView) dialog.findViewById(R.id.dialog_symbol)).getDrawable()).getCreatedFromResId();
    }

    private static int showcases(Activity activity) {
        // Counts ShowcaseViews among the content view's direct children only, not deeper ones.
        ViewGroup decor = activity.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < decor.getChildCount(); i++) if (decor.getChildAt(i) instanceof ShowcaseView) n++;
        return n;
    }

    /** What the text view draws, after its transformation (masked codes show dots). */
    private static String shown(TextView view) {
        // With a transformation method such as a password mask, the transformed text is returned,
        // which is what the user sees.
        return view.getTransformationMethod() == null ? view.getText().toString()
                : view.getTransformationMethod().getTransformation(view.getText(), view).toString();
    }

    /**
     * The three text overloads read a TextView by id from an activity, a view or a dialog.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs the tasks that are due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
