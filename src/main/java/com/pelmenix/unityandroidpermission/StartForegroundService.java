/*
 * Runs as a foreground service: onCreate stores the instance in a static field, builds a minimal
 * ongoing notification and calls startForeground with it. On API 26 and later a notification
 * channel is created first, because the builder needs its id. onStartCommand returns START_STICKY
 * so the system recreates the service if it kills it. stopForegroundService removes the foreground
 * state and the notification but does not stop the service itself.
 */
package com.pelmenix.unityandroidpermission;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class StartForegroundService extends Service {

    /**
     * Notification id for startForeground; Android requires it to be nonzero.
     */
    private static final int ID_SERVICE = 101;

    /**
     * Set in onCreate so other code can reach the running service, for example to call
     * stopForegroundService.
     */
    public static StartForegroundService instance;

    /**
     * Binding is not supported; always returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        System.out.println("StartForegroundService onBind()");

        return null;
    }

    /**
     * Called by the system every time a client explicitly starts the service.
     * <p>
     * We want this service to continue running until it is explicitly
     * stopped, so return sticky.
     *
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        System.out.println("StartForegroundService onStartCommand()");


        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.out.println("StartForegroundService onCreate()");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Stays empty below API 26, where notification channels do not exist.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }
        System.out.println("StartForegroundService 00000");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        System.out.println("StartForegroundService 111111");

        // getIdentifier returns 0 when no drawable named app_icon exists in this package.
        int icon=getApplicationContext().getResources().getIdentifier("app_icon", "drawable", getApplicationContext().getPackageName());
        System.out.println("StartForegroundService 222222");

        Notification notification = builder.setOngoing(true)
                .setSmallIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setCategory(Notification.CATEGORY_SERVICE).build();
        System.out.println("StartForegroundService 3333333");

        // On API 26 and later a service started with startForegroundService must call
        // startForeground within a few seconds, so this is done directly in onCreate.
        startForeground(ID_SERVICE, notification);
        System.out.println("StartForegroundService 4444444");

    }

    @TargetApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager) {
        System.out.println("StartForegroundService createNotificationChannel()");


        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        NotificationChannel channel = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        // The importance is lowered before registration, so the channel is created with
        // IMPORTANCE_NONE; once a channel exists the app cannot raise its importance again.
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        // On a secure lock screen the notification's content stays hidden.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;

    }

    public void stopForegroundService() {
        // true also removes the notification; without stopSelf or stopService the service keeps
        // running.
        stopForeground(true);
    }
}
