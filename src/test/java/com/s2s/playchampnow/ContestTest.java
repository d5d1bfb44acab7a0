/*
 * Tests joining contests from the Contest list and the Joined_Contest screen, whose container
 * switches between an upcoming list and a played list. Each test signs in a fresh user and joins
 * games through the UI or straight through server requests. Rows are located with row(), which
 * keeps idling the main looper and forcing the RecyclerView to lay out until the wanted row is
 * bound. Countdowns, fragment switches and network replies all run on the looper, so checks idle
 * it or poll instead of asserting at once. Being offline is simulated by clearing the shadow
 * ConnectivityManager's active network.
 */
package com.s2s.playchampnow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining contests, Joined_Contest and its upcoming and played lists. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own fresh address.
     */
    String email = TestSupport.newEmail();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    @Config(qualifiers = "ko") // AM/PM is 오전/오후 here, but the server writes AM/PM
    public void joinLowersWalletOpensJoinedAndTwiceIsRefused() throws Exception {
        Contest contest = openContest();
        View science = row(contest, "Science Quick Quiz");
        // The row found before the refresh must still respond to its join button.
        contest.fetchGames(); // a refresh: rows keep their data until its reply
        science.findViewById(R.id.btn_join).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows a wallet of 100 and a fee of 25. Confirming leaves 100 - 25 = 75 in the
        // preferences.
        assertEquals("100", ((TextView) dialog.findViewById(R.id.text_wallet)).getText().toString());
        assertEquals("25", ((TextView) dialog.findViewById(R.id.text_contest)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        TestSupport.waitForToast("Successfully joined the contest");
        assertEquals("75", contest.getSharedPreferences("user", Activity.MODE_PRIVATE).getString("wallet", null));
        TestSupport.next(contest, Joined_Contest.class);

        contest = TestSupport.start(Contest.class);
        // A second join of the same contest is refused by the server with a toast.
        join(contest, "Science Quick Quiz").findViewById(R.id.btn_ok).performClick();
        TestSupport.waitForToast("You have already joined the contest");
    }

    @Test
    public void feeAboveWalletOffersUpdateAndFullContestIsRefused() throws Exception {
        Contest contest = openContest();
        Dialog dialog = join(contest, "Movie Buff Mega Contest");
        // This contest's fee is more than the 100 wallet, so the dialog hides the OK layout and
        // offers an update button that leads to Account.
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_ok).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_update).getVisibility());
        dialog.findViewById(R.id.btn_update).performClick();
        TestSupport.next(contest, Account.class);

        contest = TestSupport.start(Contest.class);
        View full = row(contest, "Full House Challenge");
        // texts joins the five fields with single spaces, so one string covers the whole row.
        assertEquals("300 2 11 10 Members 0 spots left", texts(full, R.id.text_total, R.id.text_win, R.id.text_fee,
                R.id.text_members, R.id.text_spots));
        assertEquals(10, ((SeekBar) full.findViewById(R.id.seek)).getProgress());
        String left = texts(full, R.id.text_time);
        // The time left reads as "1h", then minutes, then seconds.
        assertTrue(left, left.matches("1h \\d+m \\d+s"));
        shadowOf(contest.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Idling the looper one second must change the text, which shows that the countdown is
        // ticking.
        assertNotEquals(left, texts(full, R.id.text_time));
        full.findViewById(R.id.btn_join).performClick();
        // A full contest shows a toast and no join dialog.
        assertEquals("Contest is full please join another contest", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinedContestSwitchesListsAndBackOpensDashboard() throws Exception {
        Joined_Contest joined = openJoined();
        assertTrue(fragment(joined) instanceof JoinedContestsFragment);
        TestSupport.click(joined, R.id.btn_played);
        // The fragment swap commits on the main looper, so it is idled before the container is
        // read.
        shadowOf(joined.getMainLooper()).idle();
        assertTrue(fragment(joined) instanceof PlayedFragment);
        TestSupport.click(joined, R.id.btn_upcoming);
        shadowOf(joined.getMainLooper()).idle();
        assertTrue(fragment(joined) instanceof JoinedContestsFragment);
        TestSupport.click(joined, R.id.btn_back);
        TestSupport.next(joined, Dashboard.class);
    }

    @Test
    @Config(qualifiers = "ko")
    public void upcomingCountsDownThenPlaysAndPlayedListsTheGame() throws Exception {
        Dashboard dashboard = TestSupport.signIn(email);
        // The balances go 100 - 11 = 89, 89 - 50 = 39 and 39 - 11 = 28, one join per game.
        TestSupport.server("joinContest.php?email=" + email + "&game_id=1&wallet_balance=89&amount=11");
        TestSupport.server("joinContest.php?email=" + email + "&game_id=3&wallet_balance=39&amount=50");
        TestSupport.server("joinContest.php?email=" + email + "&game_id=6&wallet_balance=28&amount=11"); // 40 days on
        TestSupport.click(dashboard, R.id.btn_joined);
        Joined_Contest joined = TestSupport.next(dashboard, Joined_Contest.class);
        View later = row(joined, "Cricket Trivia Cup"), begun = row(joined, "General Knowledge Sprint");
        // The later game shows its countdown in minutes and seconds, and no play button. The game
        // that has begun hides its start layout.
        assertEquals(View.VISIBLE, later.findViewById(R.id.layout_start).getVisibility());
        assertTrue(texts(later, R.id.text_time).matches("\\d+m \\d+s"));
        assertEquals(View.GONE, later.findViewById(R.id.layout_play).getVisibility());
        assertEquals(View.GONE, begun.findViewById(R.id.layout_start).getVisibility());

        ((JoinedContestsFragment) fragment(joined)).loadJoinedContests(); // a refresh: rows keep their data until its reply
        play(joined, begun);
        // Pressing play stores game "1" in JoinedContestsFragment.currentGameId. The server's
        // chart entry for that game then shows game_stts "1".
        assertEquals("1", JoinedContestsFragment.currentGameId);
        TestSupport.waitUntil(() -> status("1").contains("\"game_stts\":\"1\""));

        joined = TestSupport.start(Joined_Contest.class);
        TestSupport.click(joined, R.id.btn_played);
        // The same game is now listed under played, and play works from there too, even after a
        // refresh.
        View played = row(joined, "General Knowledge Sprint");
        ((PlayedFragment) fragment(joined)).fetchJoinedContests();
        play(joined, played);
    }

    void play(Activity screen, View row) {
        // The play layout must be visible. The click opens Quiz with "from" set to "play" and
        // finishes the current screen.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_play).getVisibility());
        row.findViewById(R.id.btn_play).performClick();
        Intent quiz = shadowOf(screen).getNextStartedActivity();
        assertEquals(Quiz.class.getName(), quiz.getComponent().getClassName());
        assertEquals("play", quiz.getStringExtra("from"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineListsRetryAndEmptyListJoinOpensContest() throws Exception {
        Dashboard dashboard = TestSupport.signIn(email);
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.click(dashboard, R.id.btn_joined);
        Joined_Contest joined = TestSupport.next(dashboard, Joined_Contest.class);
        // With no active network the list shows layout_no_internet at once.
        assertEquals(View.VISIBLE, joined.findViewById(R.id.layout_no_internet).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        TestSupport.click(joined, R.id.btn_retry);
        assertEquals(View.GONE, joined.findViewById(R.id.layout_no_internet).getVisibility());
        // The empty-list layout is looked up again after each tab switch, because each fragment
        // has its own views.
        View none = joined.findViewById(R.id.layout_no_contest);
        TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);

        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.click(joined, R.id.btn_played);
        shadowOf(joined.getMainLooper()).idle();
        assertEquals(View.VISIBLE, joined.findViewById(R.id.layout_no_internet).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        TestSupport.click(joined, R.id.btn_retry);
        View nonePlayed = joined.findViewById(R.id.layout_no_contest);
        TestSupport.waitUntil(() -> nonePlayed.getVisibility() == View.VISIBLE);
        TestSupport.click(joined, R.id.btn_upcoming);
        shadowOf(joined.getMainLooper()).idle();
        // The join button on the empty upcoming list leads to Contest.
        TestSupport.click(joined, R.id.btn_join);
        TestSupport.next(joined, Contest.class);
    }

    @Test
    public void serverDownEndsEachListLoad() throws Exception {
        Dashboard dashboard = TestSupport.signIn(email);
        TestSupport.serverDown();
        TestSupport.click(dashboard, R.id.btn_contest);
        TestSupport.next(dashboard, Contest.class);
        // Contest reports the failure with a toast. Both Joined_Contest lists end on
        // layout_no_internet with the progress layout gone.
        TestSupport.failsWith("Please try again later");

        Joined_Contest joined = TestSupport.start(Joined_Contest.class);
        TestSupport.waitUntil(() -> joined.findViewById(R.id.layout_no_internet).getVisibility() == View.VISIBLE);
        TestSupport.click(joined, R.id.btn_played);
        shadowOf(joined.getMainLooper()).idle();
        TestSupport.waitUntil(() -> joined.findViewById(R.id.layout_no_internet).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, joined.findViewById(R.id.layout_progress).getVisibility());
        TestSupport.oneRequestQueue();
    }

    Contest openContest() throws Exception {
        Dashboard dashboard = TestSupport.signIn(email);
        TestSupport.click(dashboard, R.id.btn_contest);
        return TestSupport.next(dashboard, Contest.class);
    }

    Joined_Contest openJoined() throws Exception {
        Dashboard dashboard = TestSupport.signIn(email);
        TestSupport.click(dashboard, R.id.btn_joined);
        return TestSupport.next(dashboard, Joined_Contest.class);
    }

    Object fragment(Joined_Contest joined) {
        return joined.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    String status(String game) {
        try {
            String all = TestSupport.server("gameChart.php");
            // Takes the text from this game's slno key up to the next closing brace, which is that
            // game's record in the chart reply.
            int at = all.indexOf("\"slno\":\"" + game + "\"");
            return all.substring(at, all.indexOf('}', at));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The list's row showing name, once the list has loaded and the row's countdown has run (after 100 ms). */
    static View row(Activity screen, String name) {
        // A one-element array lets the polling lambda hand back the row, because a lambda can only
        // use effectively final locals.
        View[] found = new View[1];
        TestSupport.waitUntil(() -> {
            shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = screen.findViewById(R.id.listview);
            for (int i = 0; found[0] == null && i < list.getAdapter().getItemCount(); i++) {
                // Scrolling alone binds no holder in a test. An exact measure and a layout at the
                // list's current size make the RecyclerView create the holder at position i.
                list.scrollToPosition(i);
                list.measure(exactly(list.getWidth()), exactly(list.getHeight()));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                if (row != null && name.equals(texts(row.itemView, R.id.text_name))) found[0] = row.itemView;
            }
            return found[0] != null;
        });
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(100));
        return found[0];
    }

    static String texts(View row, int... ids) {
        StringBuilder all = new StringBuilder();
        // Puts a space only between texts, so texts(row, id) returns a single text unchanged.
        for (int id : ids) all.append(all.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        return all.toString();
    }

    static int exactly(int size) {
        // The row is measured at exactly the given size, so the list keeps its current bounds.
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    Dialog join(Contest contest, String name) {
        // Returns whatever dialog was shown last. When the click shows only a toast, this may be
        // an older dialog.
        row(contest, name).findViewById(R.id.btn_join).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
