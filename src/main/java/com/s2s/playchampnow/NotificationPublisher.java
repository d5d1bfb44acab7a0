/*
 * Handles an alarm broadcast. It cancels the alarm registered under the request code in the
 * incoming "alarmId" extra. It then posts a notification saying the next quiz contest starts
 * within 15 minutes, and tapping it opens Dashboard. Finally it records that the alarm fired by
 * setting "alarm" to "yes" in the "time" preferences.
 */
package com.s2s.playchampnow;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

public class NotificationPublisher extends BroadcastReceiver {
    public  static String notificationIdExtra="notification-id";
    public static  String notificationExtra="notification";
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1=new Intent(context,NotificationPublisher.class);
        // Built with this receiver class and the alarmId request code, so AlarmManager.cancel can
        // match an alarm registered the same way. Intent extras play no part in that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intent.getExtras().getInt("alarmId"), intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.pf)
                    .setContentTitle("Play Quiz")
                    .setContentText("Your next Quiz Contest is about to start within 15 minutes")
                    .setAutoCancel(true);

             Intent intent2 = new Intent(context, Dashboard.class);
            // If Dashboard is already in the task, the screens above it are closed and that
            // instance is reused rather than a new one being stacked.
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent2);

            // The fixed id 0 means each new alert replaces the previous one instead of adding
            // another.
            notificationManager.notify(0 , builder.build());
            SharedPreferences.Editor editor = context.getSharedPreferences("time", Context.MODE_PRIVATE).edit();
            editor.putString("alarm", "yes");
            editor.apply();


    }
}
