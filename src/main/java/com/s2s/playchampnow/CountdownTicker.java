/*
 * Runnable that shows remainingMillis as a countdown in a TextView and reposts itself on the given
 * Handler every second, taking 1000 ms off after each display. The constructor's time replaces the
 * 40000 default.
 */
package com.s2s.playchampnow;

import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

public class CountdownTicker implements Runnable {

    public long remainingMillis = 40000;
    Handler handler;
    public TextView textView;


    public CountdownTicker(Handler handler, TextView textView, long time) {
        this.handler = handler;
        this.textView = textView;
        remainingMillis = time;
    }

    @Override
    public void run() {

        // Whole units come from integer division, and each shown unit is taken modulo the next one
        // up; e.g. 3725000 ms gives sec 3725, min 62, hrs 1, days 0, so the hours branch shows "1h
        // 2m 5s".
        long sec = remainingMillis / 1000;
        long min = sec / 60;
        long hrs = min / 60;
        long days = hrs / 24;

        String time = days +" days :"+ hrs % 24 +":"+ min % 60 +":"+ sec % 60;
        Log.i("***","time=="+time);
        if (days>0){
            textView.setText(days + "d " + hrs % 24 + "h " + min % 60 + "m " + sec % 60 + "s");
        }
        else {
            textView.setText(hrs % 24 + "h " + min % 60 + "m " + sec % 60 + "s");
            if (hrs<=0){
                textView.setText(min % 60 + "m " + sec % 60 + "s");
                if (min<=0){
                    textView.setText(sec % 60 + "s");
                    if (sec>0){
                        textView.setText( sec % 60 + "s");
                    }
                }
                else {
                    textView.setText(min % 60 + "m " + sec % 60 + "s");
                }

            }
            else {
                textView.setText(hrs % 24 + "h " + min % 60 + "m " + sec % 60 + "s");
            }

        }




        // Tick once per second
        remainingMillis -= 1000;
        handler.postDelayed(this, 1000);
    }
}
