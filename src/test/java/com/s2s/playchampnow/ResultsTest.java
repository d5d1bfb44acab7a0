/*
 * Registers several users and posts their results for game 4 straight to the server, so the
 * screens under test only read. It checks that Results lists the played game and that tapping its
 * row opens Winner_details with those users ranked. The second test covers the empty and failing
 * states: no games played, a game without results, no network and a down server. That test ends
 * with a retry that recovers the list.
 */
package com.s2s.playchampnow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Results lists the games played; a tap opens Winner_details with the server's ranking. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void resultsListPlayedGameAndTapShowsItsRanking() throws Exception {
        // The usernames share a prefix unique to this run, so only this run's rows are picked out
        // of the shared ranking.
        String name = "w" + System.nanoTime() % 100000000, me = user(name + "a");
        // most answers right first, then least time
        played(me, 9, 30);
        played(user(name + "b"), 9, 20);
        played(user(name + "c"), 10, 50);
        Dashboard dashboard = TestSupport.signIn(me);
        TestSupport.click(dashboard, R.id.btn_results);
        Results results = TestSupport.next(dashboard, Results.class);
        RecyclerView list = shown(results);
        // This user played only game 4, so exactly one row is listed.
        assertEquals(1, list.getChildCount());
        assertEquals("Movie Buff Mega Contest", TestSupport.text(results, R.id.text_game));
        results.loadResults(); // a refresh: the rows keep their data until its reply
        View row = list.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // A down and an up at the row's centre, 50 ms apart, form a tap that the list handles as
        // an item click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Winner_details winners = TestSupport.next(results, Winner_details.class);
        // selectedGame carries the tapped game's id to Winner_details.
        assertEquals("4", Results.selectedGame);
        list = shown(winners);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            String line = text(r, R.id.text_name) + " " + text(r, R.id.text_correct) + " " + text(r, R.id.text_time);
            // Rows left for game 4 by other runs are dropped by the prefix filter.
            if (line.startsWith(name)) rows.add(line);
        }
        // c leads with 10 right despite taking the longest. b and a both have 9 right, and b's 20
        // s beats a's 30 s.
        assertEquals("[" + name + "c 10 50 s, " + name + "b 9 20 s, " + name + "a 9 30 s]", rows.toString());
        winners.onBackPressed();
        TestSupport.next(winners, Results.class);
    }

    @Test
    public void noGamesPlayedGameWithoutResultsAndOfflineOrServerDownRetry() throws Exception {
        String email = TestSupport.newEmail();
        Dashboard dashboard = TestSupport.signIn(email);
        TestSupport.click(dashboard, R.id.btn_results);
        Results results = TestSupport.next(dashboard, Results.class);
        View none = results.findViewById(R.id.layout_no_contest);
        TestSupport.waitUntil(() -> none.getVisibility() == View.VISIBLE);
        TestSupport.click(results, R.id.btn_back);
        TestSupport.next(results, Dashboard.class);

        // Game 5 has no results here, so Winner_details shows its empty text and hides the list.
        Results.selectedGame = "5";
        Winner_details winners = TestSupport.start(Winner_details.class);
        View noResults = winners.findViewById(R.id.text_no_results);
        TestSupport.waitUntil(() -> noResults.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, winners.findViewById(R.id.listview).getVisibility());

        // This user now has a played game, so the later successful load lists it.
        played(email, 5, 40);
        ConnectivityManager cm = (ConnectivityManager) results.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        results = TestSupport.start(Results.class);
        // With no network, the no-internet layout shows straight away and the progress layout
        // stays hidden.
        assertEquals(View.VISIBLE, results.findViewById(R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.layout_progress).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back but the server down, Retry ends on the no-internet layout again.
        TestSupport.serverDown();
        TestSupport.click(results, R.id.btn_retry);
        View offline = results.findViewById(R.id.layout_no_internet);
        TestSupport.waitUntil(() -> offline.getVisibility() == View.VISIBLE);
        TestSupport.serverUp();
        TestSupport.click(results, R.id.btn_retry);
        shown(results);
        assertEquals("Movie Buff Mega Contest", TestSupport.text(results, R.id.text_game));
    }

    private static String user(String username) throws Exception {
        String email = TestSupport.newEmail();
        TestSupport.server("register.php?username=" + username + "&fullname=W&email=" + email
                + "&password=Secret123&mobilenumber=9876543210&country_code=91");
        return email;
    }

    private static void played(String email, int right, int seconds) throws Exception {
        // Wrong answers are 10 minus right, and all 10 questions count as attempted with none
        // skipped. For example, right 9 gives wrong_answers 1.
        TestSupport.server("game_result.php?emailid=" + email + "&game_id=4&total_questions=10&attempted_questions=10"
                + "&skipped_questions=0&correct_answers=" + right + "&wrong_answers=" + (10 - right) + "&time_taken=" + seconds);
    }

    private static RecyclerView shown(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.listview);
        // Waits until the list is visible and has laid out at least one row.
        TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
