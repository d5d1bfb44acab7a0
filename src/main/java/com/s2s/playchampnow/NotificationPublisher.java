package com.s2s.playchampnow;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.aa;

public class NotificationPublisher extends BroadcastReceiver {
    public  static String notificationIdExtra="notification-id";
    public static  String notificationExtra="notification";
    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent1=new Intent(context,NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, intent.getExtras().getInt("alarmId"), intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(pendingIntent);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        aa.c builder = new aa.c(context)
                    .a(R.drawable.pf)
                    .a((CharSequence) "Play Quiz")
                    .b("Your next Quiz Contest is about to start within 15 minutes")
                    .a(true);

             Intent intent2 = new Intent(context, Dashboard.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.a(pendingIntent2);

            notificationManager.notify(0 , builder.a());
            SharedPreferences.Editor editor = context.getSharedPreferences("time", Context.MODE_PRIVATE).edit();
            editor.putString("alarm", "yes");
            editor.apply();


    }
}
