/*
 * Picks which layouts to show from the sign and size of timeLeft, in milliseconds, on every run.
 * The countdown phase loads CountdownTicker's fields from timeLeft, delegates, and copies the
 * result back. The play phase counts itself in one-second steps. The final phase posts nothing,
 * which ends the loop.
 */
package com.s2s.playchampnow;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

// The row countdown of the joined/played lists. Before the start it shows the time left as
// CountdownTicker does; then the play layout for the quiz's 10 minutes; then "Contest finished", and it stops.
public class GameCountdown extends CountdownTicker {

    /**
     * Milliseconds until the start: positive before it, from zero down to just above -600000
     * during play, and -600000 or below once finished.
     */
    public long timeLeft;
    public TextView timerText;
    TextView finishText;
    LinearLayout finishLayout, playLayout, startLayout, stopLayout;

    public GameCountdown(Handler handler, TextView timerText, TextView finishText, long time, LinearLayout finishLayout,
                         LinearLayout playLayout, LinearLayout startLayout, LinearLayout stopLayout) {
        super(handler, timerText, time);
        this.timerText = timerText;
        this.finishText = finishText;
        this.finishLayout = finishLayout;
        this.playLayout = playLayout;
        this.startLayout = startLayout;
        this.stopLayout = stopLayout;
        timeLeft = time;
    }

    @Override
    public void run() {
        if (timeLeft > 0) {
            startLayout.setVisibility(View.VISIBLE);
            stopLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.GONE);
            // CountdownTicker shows the time, counts down a second and reposts this
            textView = timerText;
            // The inherited fields are overwritten from timeLeft before each tick and read back
            // afterwards, so timeLeft stays the single value that run checks.
            remainingMillis = timeLeft;
            super.run();
            timeLeft = remainingMillis;
        } else if (timeLeft > -600000) {
            playLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.GONE);
            timeLeft -= 1000;
            handler.postDelayed(this, 1000);
        } else {
            finishText.setText("Contest finished");
            finishLayout.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
            stopLayout.setVisibility(View.GONE);
        }
    }
}
