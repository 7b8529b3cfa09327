/*
 * Drives MainActivity's home section through Robolectric against the stub backend that Host
 * starts. It checks the status and league tabs, the league-picker dialog, pull-to-refresh and the
 * first-run tutorial. Each test signs a fresh player up through Host.home, then waits in loaded
 * until the tab bar has more than three tabs, which these tests take to mean the events have
 * arrived. Host.tab and Host.row tap a tab, wait for its page's view, and scroll a row into view
 * so its child view exists. The private helpers then read texts, drawable resource ids and
 * showcase titles out of those views. Because the main looper only runs when told to, every step
 * that expects UI work either idles it or goes through Host.await.
 */
package dev.valnotra.ideal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.tabs.TabLayout;

import dev.valnotra.ideal.models.League;
import dev.valnotra.ideal.utils.AppData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: events by status tab and league, the league list, refresh, the home tutorial. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobsTest {
    @Test
    public void homeListsEventsByTabAndLeagueListMovesThePager() {
        MainActivity main = loaded(Host.home("events7@example.com"));
        List<String> titles = titles(main);
        // "Today" is there only while an open match still kicks off before midnight
        assertTrue(titles.indexOf("Today") <= 1);
        // Removing it lets the fixed order below be checked the same way whether or not that tab
        // exists.
        titles.remove("Today");
        // The first seven titles come in a fixed order: three status tabs, then four leagues. The
        // last three are compared as a set, so their relative order does not matter here.
        assertEquals(Arrays.asList("Live", "Tomorrow", "Ended", "Italy Serie A", "Spain Primera Division",
                "England Premier League", "World Champions League"), titles.subList(0, 7));
        assertEquals(new HashSet<>(Arrays.asList("Brazil Serie A", "USA Major League Soccer", "Japan J1 League")),
                new HashSet<>(titles.subList(7, 10)));

        View live = Host.row(Host.tab(main, "Live"), "Roma");
        // A live row shows the elapsed minute as digits followed by an apostrophe, for example
        // 67'.
        assertTrue(text(live, R.id.elapsed_time).matches("\\d+'"));
        assertEquals(R.drawable.ico_ball, icon(live, R.id.ico_status));
        View ended = Host.row(Host.tab(main, "Ended"), "Santos");
        assertEquals("1", text(ended, R.id.home_team_score));
        assertEquals("3", text(ended, R.id.away_team_score));
        // The home side lost 1 to 3, so the home score takes the losing colour and the away score
        // the winning one.
        assertEquals(main.getColor(R.color.colorLoseTeam), ((TextView) ended.findViewById(R.id.home_team_score)).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorWinTeam), ((TextView) ended.findViewById(R.id.away_team_score)).getCurrentTextColor());
        assertEquals("Ended", text(ended, R.id.elapsed_time));
        assertEquals(R.drawable.ico_finished, icon(ended, R.id.ico_status));
        ListView italy = Host.tab(main, "Italy Serie A");
        View postponed = Host.row(italy, "Genoa");
        assertEquals("Postponed", text(postponed, R.id.elapsed_time));
        assertEquals(R.drawable.ico_postponed_b, icon(postponed, R.id.ico_status));
        View open = Host.row(italy, "Milan");
        // A match that has not started shows a dash for the score and an empty status text.
        assertEquals("-", text(open, R.id.home_team_score));
        assertEquals("", text(open, R.id.elapsed_time));

        main.findViewById(R.id.search_league).performClick();
        Dialog leagues = ShadowDialog.getLatestDialog();
        ListView list = leagues.findViewById(R.id.leaguelist);
        // Robolectric does not lay the list out by itself; populateItems creates its child views
        // so that getChildAt below returns rows.
        shadowOf(list).populateItems();
        List<String> sorted = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) sorted.add(((League) list.getItemAtPosition(i)).getStrLeague());
        titles = titles(main);
        // The picker's entries must match the tab titles in order, except that the last three
        // leagues come in alphabetical order rather than in tab order.
        List<String> expected = new ArrayList<>(titles.subList(0, titles.size() - 3));
        expected.addAll(Arrays.asList("Brazil Serie A", "Japan J1 League", "USA Major League Soccer"));
        assertEquals(expected, sorted);
        // The first entry's image is the started-match drawable rather than a flag.
        assertEquals(R.drawable.ico_started, icon(list.getChildAt(0), R.id.img_country));
        int usa = sorted.indexOf("USA Major League Soccer");
        list.setSelection(usa); // scrolled down to it
        // Idling 100 ms lets the list lay out the rows around the new selection before a child is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible row, so subtracting
        // getFirstVisiblePosition gives the tapped league's view; for example, position 9 with row
        // 6 first visible is child 3.
        View league = list.getChildAt(usa - list.getFirstVisiblePosition());
        // The flag image arrives later as a PictureDrawable; waiting for it means the click lands
        // on a fully bound row.
        Host.await(() -> ((ImageView) league.findViewById(R.id.img_country)).getDrawable() instanceof PictureDrawable);
        list.performItemClick(league, usa, usa);
        // A condition that is already true makes await idle the main looper exactly once, which
        // runs the dismissal and page change the click posted.
        Host.await(() -> true);
        assertFalse(leagues.isShowing());
        ViewPager pager = main.findViewById(R.id.eventPager);
        // Choosing a league closes the dialog and moves the pager to the page titled with that
        // league.
        assertEquals("USA Major League Soccer", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void pullingTheListDownReloadsTheEvents() {
        MainActivity main = loaded(Host.home("refresh7@example.com"));
        ListView list = Host.tab(main, "Live");
        // The events list sits directly inside the SwipeRefreshLayout that handles the pull.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        ViewPager pager = main.findViewById(R.id.eventPager);
        // The current adapter is kept so that a reload can be detected as a new adapter instance.
        Object before = pager.getAdapter();
        long t = SystemClock.uptimeMillis();
        // The drag starts at y=10, moves ten times by 60 px to y=610, and ends there: a 600 px
        // pull, which the next assertion requires to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int k = 1; k <= 10; k++) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, 10 + k * 60, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 610, 0));
        assertTrue(swipe.isRefreshing());
        // The host's part: a phone draws the spinner's animation to its end, Robolectric draws nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Calls the spinner view's animation-end callback by reflection, standing in for the
        // animation end that never comes here, so the layout goes on to notify its refresh
        // listener.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
        // Finished once the events were reloaded into a new adapter and the spinner has stopped.
        Host.await(() -> pager.getAdapter() != before && !swipe.isRefreshing());
        assertTrue(titles(main).contains("Italy Serie A"));
    }

    @Test
    public void firstVisitRunsTheTutorialOnceAndANewVersionShowsReleaseNotes() {
        MainActivity main = loaded(Host.home("tutorial7@example.com"));
        // A new player's first home screen shows exactly one showcase, the welcome step.
        assertEquals(Arrays.asList("Welcome!"), showcases(main.getWindow().getDecorView(), new ArrayList<>()));
        // A second launch on the same stored data: what the first tutorial stored keeps the
        // tutorial from showing again.
        MainActivity again = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(Arrays.asList(), showcases(again.getWindow().getDecorView(), new ArrayList<>()));
        AppData.clearField("4.1"); // tutorial done under an older version: this version's marker is not stored
        MainActivity updated = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        // With this version's marker cleared, the next launch shows the release-notes showcase
        // instead of the welcome one.
        assertEquals(Arrays.asList("What's new in version 4.1"), showcases(updated.getWindow().getDecorView(), new ArrayList<>()));
    }

    /**
     * Returns only once the tab bar has more than three tabs, meaning the events were loaded and
     * split into tabs. Host.await fails after 15 s otherwise.
     */
    private static MainActivity loaded(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.eventTab);
        Host.await(() -> tabs.getTabCount() > 3);
        return main;
    }

    private static List<String> titles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.eventTab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, via Robolectric's shadow,
     * so icons can be compared with R.drawable ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Walks the view tree depth first and collects the title of each ShowcaseView that is showing,
     * read by reflection from its text drawer. The same list is passed down and returned, so the
     * recursion appends to one list.
     */
    private static List<String> showcases(View view, List<String> titles) {
        if (view instanceof ShowcaseView && ((ShowcaseView) view).isShowing())
            titles.add(String.valueOf((Object) ReflectionHelpers.getField(ReflectionHelpers.getField(view, "textDrawer"), "titleString")));
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) showcases(((android.view.ViewGroup) view).getChildAt(i), titles);
        return titles;
    }
}
