/*
 * Checks the Dashboard hub and the contest reminder: every button opens its screen and finishes
 * the Dashboard, and Practise clears saved quiz state before opening Quiz. Joining a game and
 * opening Joined_Contest stores a start time in the "time" preferences. Returning to Dashboard
 * then schedules one alarm 15 minutes before that time, and its intent drives
 * NotificationPublisher. Also checks that the Sending_url service is declared and shows toasts
 * when it is created and started.
 */
package com.s2s.playchampnow;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Dashboard hub, the contest alarm it schedules, the Sending_url service. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void buttonsOpenEveryScreenAndPractiseStartsAfresh() throws Exception {
        Dashboard d = TestSupport.signIn(TestSupport.newEmail());
        int[] ids = {R.id.btn_contest, R.id.btn_joined, R.id.btn_results, R.id.btn_account, R.id.btn_profile};
        Class<?>[] screens = {Contest.class, Joined_Contest.class, Results.class, Account.class, MyProfile.class};
        for (int i = 0; i < ids.length; i++) {
            // Each click finishes the Dashboard, so every later button is tried on a newly started
            // one.
            if (i > 0) d = TestSupport.start(Dashboard.class);
            TestSupport.click(d, ids[i]);
            assertTrue(d.isFinishing());
            assertEquals(screens[i].getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        }

        SharedPreferences pos = app.getSharedPreferences("pos", Context.MODE_PRIVATE);
        // Seeds a non-zero "posi" and both AppUtils lists, so the test can see Practise reset them
        // to 0 and empty.
        pos.edit().putInt("posi", 4).apply();
        AppUtils.firstItems.add(new Product());
        AppUtils.secondItems.add(new Product());
        d = TestSupport.start(Dashboard.class);
        TestSupport.click(d, R.id.btn_practise);
        assertEquals(0, pos.getInt("posi", -1));
        assertTrue(AppUtils.firstItems.isEmpty() && AppUtils.secondItems.isEmpty());
        Intent quiz = shadowOf(d).getNextStartedActivity();
        assertEquals(Quiz.class.getName(), quiz.getComponent().getClassName());
        assertEquals("practise", quiz.getStringExtra("from"));
    }

    @Test
    public void joinedContestStartSchedulesOneReminderOpeningDashboard() throws Exception {
        String email = TestSupport.newEmail();
        Dashboard d = TestSupport.signIn(email);
        TestSupport.server("joinContest.php?email=" + email + "&game_id=4");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(alarms.getNextScheduledAlarm());

        TestSupport.click(d, R.id.btn_joined);
        Joined_Contest joined = TestSupport.next(d, Joined_Contest.class);
        SharedPreferences time = app.getSharedPreferences("time", Context.MODE_PRIVATE);
        // The "start_time" value is written after Joined_Contest's reply, so the test waits before
        // going back.
        TestSupport.waitUntil(() -> time.getString("start_time", null) != null);
        joined.onBackPressed();
        TestSupport.next(joined, Dashboard.class);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long start = new SimpleDateFormat("dd/M/yyyy hh:mm:ss aa").parse(time.getString("start_time", null)).getTime();
        // The alarm fires 15 × 60 × 1000 = 900000 ms before the stored start time.
        assertEquals(start - 15 * 60 * 1000, alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(1, fired.getIntExtra("alarmId", 0));
        // The intent's target must be declared as a receiver, or the alarm would reach nothing.
        assertNotNull(app.getPackageManager().getReceiverInfo(fired.getComponent(), 0));

        // The publisher is called directly, the same way the fired alarm would call it.
        new NotificationPublisher().onReceive(app, fired);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Your next Quiz Contest is about to start within 15 minutes",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Dashboard.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, "alarm" reads "yes" and no alarm is pending. A new Dashboard is then
        // checked to schedule nothing more.
        assertEquals("yes", time.getString("alarm", null));
        assertNull(alarms.getNextScheduledAlarm());

        TestSupport.start(Dashboard.class);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void sendingUrlIsDeclaredAndToastsOnCreateAndStart() throws Exception {
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, Sending_url.class), 0));
        ServiceController<Sending_url> s = Robolectric.buildService(Sending_url.class).create();
        // The created toast carries leading and trailing spaces, so the match is exact.
        assertEquals(" MyService Created ", ShadowToast.getTextOfLatestToast());
        s.startCommand(0, 1);
        assertEquals("Service Started", ShadowToast.getTextOfLatestToast());
    }
}
