/*
 * Shows the user's name and wallet from the "user" preferences, wires six buttons to other
 * screens, and arms a reminder broadcast before a contest start time stored in the "time"
 * preferences. Every navigation calls startActivity and then finish, so the dashboard leaves the
 * back stack; the other screens return here by starting it again. The practice button also resets
 * the shared quiz lists and the stored question position before it opens Quiz.
 */
package com.s2s.playchampnow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// The hub screen: opens every other screen and schedules NotificationPublisher.
public class Dashboard extends AppCompatActivity {
    Button contestButton,joinedButton,resultsButton,accountButton,profileButton,practiseButton;
    TextView nameText,walletText;
    /**
     * Used both as the PendingIntent request code and as an extra for NotificationPublisher.
     * Because it is fixed, each new schedule replaces the pending alarm instead of adding a second
     * one.
     */
    int alarmId=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("user", Context.MODE_PRIVATE);
        nameText=(TextView)findViewById(R.id.text_name);
        walletText=(TextView)findViewById(R.id.text_wallet);
        // Missing keys fall back to empty text rather than null.
        nameText.setText(preferences.getString("name", ""));
        walletText.setText(preferences.getString("wallet", ""));
        contestButton=(Button)findViewById(R.id.btn_contest);
        joinedButton=(Button)findViewById(R.id.btn_joined);
        resultsButton=(Button)findViewById(R.id.btn_results);
        accountButton=(Button)findViewById(R.id.btn_account);
        profileButton=(Button)findViewById(R.id.btn_profile);
        practiseButton=(Button)findViewById(R.id.btn_practise);
        // Runs every time the screen is created; scheduleAlarm itself decides whether anything
        // gets armed.
        scheduleAlarm();

        contestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(Contest.class);
            }
        });
        joinedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(Joined_Contest.class);
            }
        });
        resultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(Results.class);
            }
        });
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(Account.class);
            }
        });
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(MyProfile.class);
            }
        });
        practiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences1 = getSharedPreferences("pos", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = preferences1.edit();
                // The first clear and apply remove every key in "pos". The second apply then
                // stores only posi = 0, so the quiz starts at the first question.
                editor2.clear();
                editor2.apply();
                editor2.putInt("posi", 0);
                editor2.apply();

                // Cleared so that Quiz gets empty lists instead of questions left over from an
                // earlier run.
                AppUtils.firstItems.clear();
                AppUtils.secondItems.clear();

                Intent intent = new Intent(Dashboard.this, Quiz.class);
                Bundle bundle = new Bundle();
                // Quiz receives from = practise to mark this as a practice run.
                bundle.putString("from", "practise");
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Shared by five buttons: opens the given activity and finishes this one.
     */
    public void open(Class<?> screen)
    {
        Intent intent=new Intent(Dashboard.this,screen);
        startActivity(intent);
        finish();
    }

    public void scheduleAlarm()
    {
        SharedPreferences preferences = getSharedPreferences("time", Context.MODE_PRIVATE);
        String start=preferences.getString("start_time", null);
        // Returns early when the "alarm" flag is already "yes" or no start time is stored. This
        // method never sets that flag itself.
        if ("yes".equals(preferences.getString("alarm", null)) || start == null) {
            return;
        }
        // start_time must match this pattern: day/month/year, then a 12-hour clock with an AM/PM
        // marker. hh only becomes a full hour together with aa. A string that does not match
        // throws ParseException and returns without an alarm.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa", Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        // The alarm fires fifteen minutes before the start: 15 * 60 * 1000 = 900000 ms. For a
        // start at 10:00:00 PM, the alarm is set for 9:45:00 PM.
        long alarmTime = date.getTime() - 15 * 60 * 1000;
        Log.i("***", "alarm=" + alarmTime);
        // Times already in the past are skipped, so a contest starting in under fifteen minutes
        // gets no alarm.
        if (alarmTime > System.currentTimeMillis()) {
            Intent intent = new Intent(this, NotificationPublisher.class);
            intent.putExtra("alarmId", alarmId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts in wall-clock time and wakes the device. On Android 4.4 and later,
            // set may deliver the alarm somewhat late.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Only closes this screen; nothing is started in its place.
        finish();
    }
}
