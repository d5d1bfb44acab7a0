/*
 * Started service that only shows a toast when created and again on each start command. It returns
 * START_STICKY, so the system restarts it after killing it, and onBind returns null, so it cannot
 * be bound.
 */
package com.s2s.playchampnow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

public class Sending_url extends Service {
    Context serviceContext = this;

    @Override
    public void onCreate() {
        Toast.makeText(this, " MyService Created ", Toast.LENGTH_LONG).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Service Started", Toast.LENGTH_LONG).show();

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
