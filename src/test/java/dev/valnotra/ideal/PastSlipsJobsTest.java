/*
 * Checks the past-slips section of MainActivity, reached through menu item 1, against the stub
 * backend. A day spinner filters the slips; each group row shows an outcome icon and the slip's
 * total odds, and expanding a group lists its picks coloured by result. One test logs in a seeded
 * player whose slips the backend already holds; the others sign up a new player via Host.home, and
 * one of them posts a slip through Host.postSlip. choose waits for any running load to end,
 * selects a spinner position, and waits for a fresh adapter, so each assertion reads the list
 * produced by the new choice.
 */
package dev.valnotra.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dev.valnotra.ideal.utils.AppData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 10: past slips by day, with their picks and outcomes. */
@RunWith(RobolectricTestRunner.class)
public class PastSlipsJobsTest {
    /**
     * Drawable ids of the three outcome icons, compared against the ids that outcomes reads from
     * each group's image.
     */
    private static final int WON = R.drawable.bet_success, LOST = R.drawable.bet_fail, WAITING = R.drawable.bet_waiting;

    @Test
    public void spinnerChoicesListSlipsWithTheirOutcomesAndPicks() throws Exception {
        // The seeded player: slips placed 24 h ago (won, lost), 200 and 190 min ago (won, lost), 10 min ago (waiting)
        MainActivity main = seededPlayer("giulia.verdi@example.com", "giulia123");
        // Menu item 1 opens the slips section.
        shadowOf(main).clickMenuItem(1);
        ExpandableListView slips = choose(main, 2); // all
        // Groups run newest first: the waiting slip of 10 min ago, the lost one of 190 min, the
        // won one of 200 min, then the lost and won pair of 24 h ago.
        assertEquals(Arrays.asList(WAITING, LOST, WON, LOST, WON), outcomes(slips));
        // Group 2 is the won slip of 200 min ago; its amount is the product of its two odds,
        // 2.5596, shown with two decimals.
        View group = slips.getExpandableListAdapter().getGroupView(2, false, null, slips);
        assertEquals("2.56", text(group, R.id.group_amount)); // 1.58 x 1.62

        slips.performItemClick(slips.getChildAt(1), 1, 1); // tap the lost slip 190 min ago: it opens
        assertTrue(slips.isGroupExpanded(1));
        ExpandableListAdapter adapter = slips.getExpandableListAdapter();
        // Child rows are requested from the adapter directly rather than read from the laid-out
        // list.
        View home = adapter.getChildView(1, 0, false, null, slips);
        // This pick backed the home side (1) on a 0 to 0 match, so it lost and takes the fail
        // colour below.
        assertEquals(Arrays.asList("Juventus", "0", "Torino", "0", "1", "1.6"), Arrays.asList(text(home, R.id.home_team),
                text(home, R.id.home_team_score), text(home, R.id.away_team), text(home, R.id.away_team_score),
                text(home, R.id.this_bet), text(home, R.id.this_odd)));
        assertEquals(main.getColor(R.color.colorFail), ((TextView) home.findViewById(R.id.this_bet)).getCurrentTextColor());
        View draw = adapter.getChildView(1, 1, false, null, slips);
        // The second pick of the same slip was right and is coloured as a success, while a pick of
        // the waiting slip in group 0 keeps the plain text colour.
        assertEquals(main.getColor(R.color.colorSuccess), ((TextView) draw.findViewById(R.id.this_bet)).getCurrentTextColor());
        View open = adapter.getChildView(0, 0, false, null, slips);
        assertEquals(main.getColor(R.color.colorTextOnBackground), ((TextView) open.findViewById(R.id.this_bet)).getCurrentTextColor());

        slips = choose(main, 1); // yesterday: the two slips of 24 h ago, and those of 200 min ago just after midnight
        // Yesterday's date in the group-title format, from the current time minus 86,400,000 ms
        // (24 h).
        String yesterday = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 86400000L));
        List<Integer> outcomes = outcomes(slips);
        // Only the last two groups are fixed: the slips of 24 h ago. Slips of 200 min ago fall on
        // yesterday only when the test runs shortly after midnight, so the number of groups
        // varies.
        assertEquals(Arrays.asList(LOST, WON), outcomes.subList(outcomes.size() - 2, outcomes.size()));
        for (int i = 0; i < outcomes.size(); i++)
            assertTrue(text(slips.getExpandableListAdapter().getGroupView(i, false, null, slips), R.id.group_title).startsWith(yesterday));

        slips = choose(main, 3); // waiting
        assertEquals(Arrays.asList(WAITING), outcomes(slips));
        // With a slip listed, the empty-state text stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.no_bet_found).getVisibility());
    }

    @Test
    public void aPlayerWithoutSlipsTodaySeesNoBetFound() {
        // A new player has no slips, so the section's default choice, Today, shows the empty text
        // and an adapter with zero groups.
        MainActivity main = Host.home("nobets10@example.com");
        shadowOf(main).clickMenuItem(1); // opens on today's slips
        // The empty view must both exist and be shown, which marks the end of the first load.
        Host.await(() -> main.findViewById(R.id.no_bet_found) != null && main.findViewById(R.id.no_bet_found).isShown());
        assertEquals("Today", ((Spinner) main.findViewById(R.id.bet_spinner)).getSelectedItem().toString());
        assertEquals(0, ((ExpandableListView) main.findViewById(R.id.betlist)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void aSlipShowsTheMinuteItWasPlaced() throws Exception {
        MainActivity main = Host.home("minute10@example.com");
        while (System.currentTimeMillis() % 1000 < 500 || System.currentTimeMillis() % 60000 > 58000) Thread.sleep(5);
        String placed = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault()).format(new Date());
        Host.postSlip();
        shadowOf(main).clickMenuItem(1);
        ExpandableListView slips = choose(main, 2); // all: the one slip
        // Compares only the leading date-and-minute part of the group title.
        assertEquals(placed, text(slips.getExpandableListAdapter().getGroupView(0, false, null, slips), R.id.group_title).substring(0, placed.length()));
    }

    /** Logs the player in on the backend and stores the token as a login would, then starts the app. */
    private static MainActivity seededPlayer(String email, String password) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(Host.SERVER.baseUrl() + "rest-auth/login").openConnection();
        login.setDoOutput(true);
        login.setRequestProperty("Content-Type", "application/json");
        login.getOutputStream().write(new JSONObject().put("email", email).put("password", password).toString().getBytes());
        // Unlike Host.home, this stores only the token before starting the activity.
        String reply = new String(login.getInputStream().readAllBytes());
        AppData.init(RuntimeEnvironment.getApplication());
        AppData.setAppData(AppData.TOKEN, new JSONObject(reply).getString("key"));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Positions used by these tests are 1 for yesterday, 2 for all and 3 for waiting.
     */
    private static ExpandableListView choose(MainActivity main, int choice) {
        Host.await(() -> main.findViewById(R.id.bet_spinner) != null);
        Spinner days = main.findViewById(R.id.bet_spinner);
        SwipeRefreshLayout loading = main.findViewById(R.id.swipe_refresh_profile);
        ExpandableListView slips = main.findViewById(R.id.betlist);
        // Selecting while a load is still running could let that earlier load's adapter satisfy
        // the check below.
        Host.await(() -> !loading.isRefreshing());
        Object before = slips.getExpandableListAdapter();
        days.setSelection(choice);
        // A short idle lets the spinner deliver its selection callback before the wait starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.await(() -> slips.getExpandableListAdapter() != before && !loading.isRefreshing());
        return slips;
    }

    /**
     * Builds one icon id per group, in group order, from each group view's outcome image.
     */
    private static List<Integer> outcomes(ExpandableListView slips) {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < slips.getExpandableListAdapter().getGroupCount(); i++) {
            View group = slips.getExpandableListAdapter().getGroupView(i, false, null, slips);
            icons.add(shadowOf(((ImageView) group.findViewById(R.id.group_outcome)).getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
