/*
 * Drives a GameCountdown runnable on the main looper under Robolectric's paused clock. The
 * runnable is posted once, and after that the test only advances the clock, so every check shows
 * how the countdown reposts itself. The checks cover the time text and the four layouts as the
 * clock passes the start and then the end of the play window. The final check proves the runnable
 * stops rescheduling once the row is finished.
 */
package com.s2s.playchampnow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The joined list's countdown rule: a joined game's row counts down, then offers play for 10 minutes, then is finished. */
@RunWith(RobolectricTestRunner.class)
public class GameCountdownTest {

    @Test
    public void countsDownThenOffersPlayThenFinishesAndStops() {
        Context context = RuntimeEnvironment.getApplication();
        TextView time = new TextView(context), finish = new TextView(context);
        LinearLayout finishLayout = new LinearLayout(context), playLayout = new LinearLayout(context),
                startLayout = new LinearLayout(context), stopLayout = new LinearLayout(context);
        Handler handler = new Handler(Looper.getMainLooper());
        // 62000 ms is the time left until the start, and the first tick must render it as "1m 2s".
        GameCountdown countdown = new GameCountdown(handler, time, finish, 62000, finishLayout, playLayout,
                startLayout, stopLayout);
        handler.post(countdown);
        // idle runs only the tasks due at the current clock time, so only the first tick has run
        // at this point.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1m 2s", time.getText().toString());
        assertEquals(View.VISIBLE, startLayout.getVisibility());
        assertEquals(View.GONE, playLayout.getVisibility());

        // After 61 s the remaining 1000 ms shows as "1s". One more second reaches zero and swaps
        // the start layout for the play layout.
        later(Duration.ofSeconds(61));
        assertEquals("1s", time.getText().toString());
        later(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, playLayout.getVisibility());
        assertEquals(View.GONE, startLayout.getVisibility());
        assertEquals(View.GONE, stopLayout.getVisibility());

        // The play window lasts 10 minutes from the start. One second before its end, play is
        // still offered. At the end, the row switches to the finished text and layout.
        later(Duration.ofMinutes(10).minusSeconds(1));
        assertEquals(View.VISIBLE, playLayout.getVisibility());
        later(Duration.ofSeconds(1));
        assertEquals("Contest finished", finish.getText().toString());
        assertEquals(View.VISIBLE, finishLayout.getVisibility());
        assertEquals(View.GONE, playLayout.getVisibility());
        // An empty queue for this runnable means it stopped reposting itself after finishing.
        assertFalse(handler.hasCallbacks(countdown));
    }

    private void later(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
